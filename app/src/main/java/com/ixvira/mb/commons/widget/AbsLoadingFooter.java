/*
 * Wraps a footer View and guards its loading animation with one flag, so startLoading runs
 * startAnimation only when idle and endLoading runs stopAnimation only while loading; repeated
 * calls of either method do nothing.
 */
package com.ixvira.mb.commons.widget;

import android.view.View;

/**
 * 底部加载组件
 */
public abstract class AbsLoadingFooter {

	/** 该组件的视图 **/
	protected View footerView;

	/** 是否正在加载数据 **/
	private boolean isLoading;

	/** 开始启动底部加载视图的动画 **/
	protected abstract void startAnimation();

	/** 停止加载--底部视图的动画消失 **/
	protected abstract void stopAnimation();

	/** 构造函数 **/
	public AbsLoadingFooter(View footerView) {
		this.footerView = footerView;
	}

	public View findViewById(int id){
		return footerView.findViewById(id);
	}

	public View getFooterView() {
		return footerView;
	}


	/** 启动加载 **/
	public void startLoading() {
		if (!isLoading) {
			isLoading = true;
			startAnimation();
		}
	}

	/** 加载完成 **/
	public void endLoading() {
		if (isLoading) {
			stopAnimation();
			isLoading = false;

		}
	}

}
