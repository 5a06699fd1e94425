package com.ixvira.mb.commons.widget.tagview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The tag list's place in a layout. It holds no tags: they go into the rows beside it.
 */
public class TagListView extends FrameLayout {

    public TagListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
