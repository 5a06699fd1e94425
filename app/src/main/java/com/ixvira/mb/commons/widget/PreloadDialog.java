/*
 * A dialog with the light_dialog style that shows the preload_tips_dialog layout and can replace
 * its tip text. Each constructor stores the host activity in one of two fields and then calls
 * init. onBackPressed later reads those fields to decide which activity to finish.
 */
package com.ixvira.mb.commons.widget;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.TextView;

import com.ixvira.mb.commons_lib.R;

public class PreloadDialog extends Dialog {
    private TextView titleView;
    private Activity mActivity;
    private FragmentActivity mFragmentActivity;

    private String title;
    private boolean canFinish;

    public PreloadDialog(Activity context) {
        this(context, true);
    }

    public PreloadDialog(Activity context, boolean canFinish) {
        this(context, canFinish, null);
    }

    /**
     * Only mFragmentActivity is set here, and mActivity stays null, so onBackPressed checks
     * mFragmentActivity first.
     */
    public PreloadDialog(FragmentActivity context, boolean canFinish, String title) {
        super(context, R.style.light_dialog);
        this.mFragmentActivity = context;
        this.title = title;
        this.canFinish = canFinish;
        init();

    }

    public PreloadDialog(Activity context, boolean canFinish, String title) {
        super(context, R.style.light_dialog);
        this.mActivity = context;
        this.canFinish = canFinish;
        this.title = title;
        init();

    }

    /**
     * Requires title to be assigned before it runs, which is why both constructors call it last.
     */
    private void init() {
        this.setContentView(R.layout.preload_tips_dialog);
        titleView = (TextView) findViewById(R.id.tv_preload_tips);

        Window window = this.getWindow();
        window.setBackgroundDrawableResource(R.drawable.bg_pink_with_trans);
        // A null or empty title keeps whatever text the layout defines for tv_preload_tips.
        if (!TextUtils.isEmpty(title))
            titleView.setText(title);

    }

    /**
     * Returning false skips Dialog's own touch handling, which is where a touch outside the window
     * would cancel the dialog, so such touches never dismiss it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * Back dismisses the dialog. With canFinish it also finishes the host, which is mFragmentActivity if
     * the FragmentActivity constructor was used and mActivity otherwise.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (canFinish) {
            if (mFragmentActivity != null)
                mFragmentActivity.finish();
            else
                mActivity.finish();
        }

    }

    /**
     * Replaces the text on the same view the title used, and it can be called after init at any
     * time.
     */
    public void setMessage(String msg) {
        titleView.setText(msg);

    }
}
