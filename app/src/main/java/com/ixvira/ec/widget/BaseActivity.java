/*
 * Adds toolbar handling on top of BaseActivityWithoutToolbar. onCreate caches the application,
 * resources, inflater and intent extras, and initToolbar binds the view with id toolbar as the
 * support action bar. showBackInTitle sets showTitle and runs initToolbar, which wires the
 * navigation button to onBackPressed; showLogo also runs initToolbar and then clears the title
 * text. changeTitleTheme, hideLogo, hideTitle and showTitle use actionBar directly, so initToolbar
 * must have run first.
 */
package com.ixvira.ec.widget;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;

import com.ixvira.ec.ECApplication;
import com.ixvira.ec.R;

public class BaseActivity extends BaseActivityWithoutToolbar{
	/**
	 * These fields hide the same-named ones in BaseActivityWithoutToolbar, which is why onCreate
	 * assigns them again after super.onCreate.
	 */
	protected Resources mResources;
	protected Toolbar actionBar;
	protected LayoutInflater mLayoutInflater;
	protected ECApplication mContext;
	protected Bundle mExtras;
	protected View.OnClickListener onBackClick;
	protected static final String PAGE_TYPE = "activity";
	protected static final int BACK_STYLE_BASE = 0;
	protected static final int BACK_STYLE_MENTOR = 1;
	protected boolean showTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		mResources = getResources();
		mLayoutInflater = getLayoutInflater();
		mExtras = getIntent().getExtras();
	}


	protected void initToolbar(){
		// A subclass may assign actionBar beforehand; otherwise setContentView must already have
		// run so that the toolbar id can be found.
		if ( actionBar == null){
			actionBar = (Toolbar) findViewById(R.id.toolbar);
		}
		setSupportActionBar(actionBar);
		if ( showTitle){
			// The listener is built once and then reused, and a subclass may supply its own before
			// this runs.
			if ( onBackClick == null){
				onBackClick = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				};
			}
			actionBar.setNavigationOnClickListener(onBackClick);
		} else {
			// Without showTitle the navigation icon is removed, so no back arrow is drawn.
			actionBar.setNavigationIcon(null);
		}
	}

	protected void showBackInTitle(){
		showBackInTitle(BACK_STYLE_BASE);
	}
	protected void showBackInTitle(int style){
		showTitle = true;
		initToolbar();
	}

	protected void changeTitleTheme(boolean isBase){
		if ( isBase){
			actionBar.setBackgroundColor(mResources.getColor(R.color.gray_f9f9f9));
			actionBar.setTitleTextColor(mResources.getColor(R.color.bar_title_color));
		} else {
			actionBar.setBackgroundColor(mResources.getColor(R.color.white));
			actionBar.setTitleTextColor(mResources.getColor(R.color.gray_333333));
		}
	}

	protected void showLogo(){
		initToolbar();
		actionBar.setTitle(null);
	}

	protected void hideLogo(){
		actionBar.setLogo(null);
	}


	public void hideTitle(){
		actionBar.setVisibility(View.GONE);
	}

	public void showTitle(){
		actionBar.setVisibility(View.VISIBLE);
	}

}
