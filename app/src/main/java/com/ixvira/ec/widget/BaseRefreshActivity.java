/*
 * Base for list screens with pull to refresh. onCreate sets the layout from getContentView, shows
 * the back button, finds the list, refresh and empty views, and then asks the subclass for its
 * adapter. Only after that does it hand the recycler and the adapter to a RefreshHelper with a
 * loading footer. initHelper reads the adapter field as it is at that moment, so initAdapter must
 * assign it first.
 */
package com.ixvira.ec.widget;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixvira.ec.R;
import com.ixvira.ec.expert.ExpertService;
import com.ixvira.mb.commons.http.ErrorObserver;
import com.ixvira.mb.commons.http.FFResponse;
import com.ixvira.mb.commons.http.PageResponse;
import com.ixvira.mb.commons.widget.recycler.RefreshHelper;

public abstract class BaseRefreshActivity<T> extends BaseActivity {
	protected RecyclerView recyclerView;
	protected SwipeRefreshLayout refreshLayout;
	protected RefreshHelper.RecyclerAdapter<T> adapter;
	protected RefreshHelper helper;
	protected TextView emptyTxt;
	protected View emptyView;
	protected ExpertService expertService;
	protected ErrorObserver<FFResponse<PageResponse<T>>> observer;
	LoadingFooterView footerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A layout returned by an override of getContentView must still contain the toolbar and
		// the ids looked up in initView.
		setContentView(getContentView());
		showBackInTitle();
		initView();
		initAdapter();
		initHelper();
	}

	private void initView() {
		recyclerView = (RecyclerView) findViewById(R.id.swipe_list);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
		emptyTxt = (TextView) findViewById(R.id.empty_desc);
		emptyView = findViewById(R.id.empty_layout);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
	}

	protected void initHelper() {
		footerView = new LoadingFooterView(this, recyclerView);
		helper = new RefreshHelper.Builder(recyclerView, adapter)
				.setRefreshLayout(refreshLayout)
				.setLoadingFooter(footerView)
				.build();
	}

	protected abstract void initAdapter();

	protected void setEmptyDesc(String text) {
		emptyTxt.setText(text);
	}

	protected int getContentView() {
		return R.layout.base_swipe_list_activity;
	}
}
