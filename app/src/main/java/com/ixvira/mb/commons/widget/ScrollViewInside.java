/*
 * A ScrollView meant to sit inside another scrolling parent, deciding on every touch event whether
 * the parent may intercept it. It measures its position against its first child's height: at
 * either end the parent may take the gesture, and in between the inner view keeps it. It then
 * always passes the event to the normal ScrollView handling.
 */
package com.ixvira.mb.commons.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ScrollView;

public class ScrollViewInside extends ScrollView {


    public ScrollViewInside(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
    }


    public ScrollViewInside(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public ScrollViewInside(Context context) {
        super(context);
    }

    /**
     * Calls the base click handling but always reports the click as handled.
     */
    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // getChildAt(0) must return a child, so the view needs its content before any touch
        // arrives.
        View child = this.getChildAt(0);

        // 滑到的最顶部的时候这里为0
        int scrollY = this.getScrollY();
        // 整个scrollview滑动的范围
        int scrollRange = child.getHeight() - this.getHeight();
        ViewParent parent = this.getParent();

        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN:

                // With a child height of 1500 and a view height of 500, scrollRange is 1000. At
                // scrollY 0 or 1000 the parent may intercept, and at 400 the inner view keeps the
                // touch.
                if (scrollRange == scrollY || 0 == scrollY) {
                    parent.requestDisallowInterceptTouchEvent(false);
                } else {
                    parent.requestDisallowInterceptTouchEvent(true);
                }

                break;


            case MotionEvent.ACTION_UP:

                // Unlike DOWN and MOVE, only the bottom edge releases the parent here, so a lift
                // at the top still blocks interception.
                if (scrollRange == scrollY) {
                    parent.requestDisallowInterceptTouchEvent(false);
                } else {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;

            case MotionEvent.ACTION_MOVE:

                if (scrollRange == scrollY || 0 == scrollY) {
                    parent.requestDisallowInterceptTouchEvent(false);
                } else {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;

            // Any other action, such as a cancel, blocks parent interception.
            default:// ACTION_CANCEL,ACTION_OUTSIDE
                parent.requestDisallowInterceptTouchEvent(true);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

}
