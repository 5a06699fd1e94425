package com.ixvira.ec.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixvira.ec.Host;
import com.ixvira.ec.MainActivity;
import com.ixvira.ec.R;

import java.util.ArrayList;
import java.util.List;

/** What the user-area tests share: following screens, finding list rows, the mine tab. */
class Screens {

    /** Clicks a view of the activity and returns the started screen of the given type. */
    static Intent click(Activity activity, View view, Class<?> type) {
        view.performClick();
        Host.waitFor(type.getSimpleName() + " started", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return Host.next(activity, type);
    }

    /** The rows of a list, laid out tall enough to show a page. */
    static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /** Whether a row of the list shows the text. */
    static boolean shows(RecyclerView list, String text) {
        for (View row : rows(list)) if (Host.texts(row).contains(text)) return true;
        return false;
    }

    /** The first row of a list that shows the text, once the list has it. */
    static View row(RecyclerView list, String text) {
        Host.waitFor("a row with " + text, () -> shows(list, text));
        for (View row : rows(list)) if (Host.texts(row).contains(text)) return row;
        return null;
    }

    /** The main screen on its mine tab, once the tab has run its first show. */
    static MainActivity mineTab() {
        MainActivity main = Host.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        main.changeTab(3);
        Host.waitFor("the mine tab", () -> main.mineFragment.isVisible() && main.findViewById(R.id.user_nick) != null);
        return main;
    }
}
