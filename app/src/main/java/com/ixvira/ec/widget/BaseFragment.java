/*
 * Generic fragment base tied to a host activity of type T. onActivityCreated caches the root view,
 * the host, an inflater and the application; findViewById and the startActivity overloads depend
 * on those cached values. The abstract init runs lazily, the first time onHiddenChanged reports
 * the fragment as shown, which suits fragments switched with show and hide. One PreloadDialog is
 * created on first use and reused after that.
 */
package com.ixvira.ec.widget;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.ixvira.ec.ECApplication;
import com.ixvira.mb.commons.widget.PreloadDialog;

import java.util.HashSet;

public abstract class BaseFragment<T extends BaseActivityWithoutToolbar> extends Fragment {
    /**
     * This flag is cleared on the first onHiddenChanged(false), so init runs only once from this
     * class.
     */
    public volatile boolean isFirstInit = true;
    public T mActivity;
    protected View mView;
    protected LayoutInflater mLayoutInflater;
    protected ECApplication mContext;
    protected String pageName;
    protected HashSet<Object> logCache = new HashSet<Object>();
    protected PreloadDialog preLoadDialog;
    public BaseFragment() {
    }

	public void showPreloadDialog(String msg){
		if (preLoadDialog == null){
			// The dialog is built on mActivity, so this needs onActivityCreated or onResume to
			// have set the host first.
			preLoadDialog = new PreloadDialog(mActivity);
		}
		// A null message leaves whatever text the dialog already shows.
		if ( msg != null)
		preLoadDialog.setMessage(msg);
		if ( !preLoadDialog.isShowing()){
			preLoadDialog.show();
		}
	}

	public void showPreloadDialog(){
		showPreloadDialog(null);
	}

	public void closePreloadDialog(){
		if ( preLoadDialog != null && preLoadDialog.isShowing()){
			preLoadDialog.dismiss();
		}
	}

	/**
     * Fragment首次显示时做初始化工作
     */
    public abstract void init();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mView = getView();
        mActivity = (T) getActivity();
        mLayoutInflater = LayoutInflater.from(mActivity);
        mContext = (ECApplication) mActivity.getApplicationContext();
    }

    public View findViewById(int id) {
        return mView.findViewById(id);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This covers a resume that happens before the host was cached.
        if (mActivity == null) {
            mActivity = (T) getActivity();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {

            // In this class, init is reached only through this branch; a fragment that is never
            // shown via hide and show never gets here.
            if (isFirstInit) {
                isFirstInit = false;
                if (mActivity == null) {
                    mActivity = (T) getActivity();
                }
                init();
            }

        } else {
            // Each hide empties logCache, so entries collected while the fragment was visible
            // start fresh next time.
            logCache.clear();
        }

    }

	public String getPageName() {
        return pageName;
    }

	public void startActivity(Class<? extends BaseActivityWithoutToolbar> act){
		// This uses mContext, which is set only in onActivityCreated.
		startActivity(new Intent(mContext, act));
	}

	public void startActivity(Class<?> act , int reqCode){
		startActivityForResult(new Intent(mContext, act),reqCode);
	}
}
