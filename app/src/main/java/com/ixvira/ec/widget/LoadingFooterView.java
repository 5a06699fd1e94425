/*
 * A list footer shows a sliding loading indicator while a page loads and, once loading stops,
 * either hides itself or shows a no-more tip. The superclass calls startAnimation and
 * stopAnimation, which go through showFooter and hideFooter. noMoreTip, set only in the
 * constructor, decides whether hideFooter reveals the tip.
 */
package com.ixvira.ec.widget;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.ixvira.ec.R;
import com.ixvira.mb.commons.widget.AbsLoadingFooter;

public class LoadingFooterView extends AbsLoadingFooter {

    private View moveView;
    private View loadMore;
    private View noMore;
    private TextView noMoreText;
    String noMoreTip;

    /**
     * Uses the default layout and no tip, so hideFooter never shows the no-more view.
     */
    public LoadingFooterView(Activity mActivity, ViewGroup root) {
        this(mActivity, root, null,R.layout.loading_footer);
    }
    public LoadingFooterView(Activity mActivity, ViewGroup root,int viewId) {
        this(mActivity, root, null,viewId);
    }
    public LoadingFooterView(Activity mActivity, ViewGroup root, String text,int viewId) {
        // A viewId of 0 or less falls back to the default layout; whichever layout is used must
        // contain all four ids looked up below.
        super(LayoutInflater.from(mActivity).inflate(viewId <= 0 ? R.layout.loading_footer : viewId, root, false));
        moveView = findViewById(R.id.loading_img);
        loadMore = findViewById(R.id.loading_more_tips);
        noMore = findViewById(R.id.no_more_tips);
        noMoreText = (TextView) findViewById(R.id.no_more_text);
        noMoreText.setText(text);
        // Only this text decides whether hideFooter shows the no-more tip; null or empty keeps
        // the tip hidden.
        noMoreTip = text;
    }


    @Override
    protected void startAnimation() {
        showFooter();
        // Slides the image left by its own width and back again, one second each way, repeating
        // without end until clearAnimation.
        TranslateAnimation moving = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        moving.setDuration(1000);
        moving.setRepeatMode(Animation.REVERSE);
        moving.setRepeatCount(-1);
        moveView.startAnimation(moving);
    }

    @Override
    protected void stopAnimation() {
        hideFooter();
        moveView.clearAnimation();
    }

    public void hideFooter() {
        moveView.clearAnimation();
        loadMore.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(noMoreTip)) {
            noMore.setVisibility(View.VISIBLE);
        }
    }

    public void showFooter() {
        noMore.setVisibility(View.GONE);
        loadMore.setVisibility(View.VISIBLE);
    }

    /**
     * Shows or hides the tip right away but leaves noMoreTip unchanged, so a later hideFooter
     * still follows the constructor text.
     */
    public void setNoMoreText(String noMoretxt) {
        if(!TextUtils.isEmpty(noMoretxt)){
            noMore.setVisibility(View.VISIBLE);
            noMoreText.setText(noMoretxt);
        }else{
            noMore.setVisibility(View.GONE);
        }
    }
}
