/*
 * Sets a five-colour spinner scheme on a SwipeRefreshLayout: the app's primary colour, then four
 * holo colours. RefreshHelper.init calls it on any refresh layout it wires.
 */
package com.ixvira.mb.commons.widget.recycler;

import android.support.v4.widget.SwipeRefreshLayout;

import com.ixvira.mb.commons_lib.R;

public class SwipeLayoutUtils {

    public static void setColor(SwipeRefreshLayout swipeRefreshLayout) {
        swipeRefreshLayout.setColorSchemeResources(R.color.primary
                , android.R.color.holo_blue_bright , android.R.color.holo_orange_light , android.R.color.holo_purple ,android.R.color.holo_red_light);
    }
}
