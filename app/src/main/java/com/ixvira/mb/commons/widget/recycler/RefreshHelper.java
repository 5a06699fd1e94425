/*
 * Wires a RecyclerView for paged loading. It wraps the caller's RecyclerAdapter in a header and
 * footer adapter, hooks pull-to-refresh and scroll-to-bottom to loadNextPage, and drives an
 * optional loading footer and refresh spinner. loadNextPage sets loading and calls the inner
 * adapter's loadData. The caller must then call endLoading when the load finishes, because until
 * then any further loadNextPage call returns at once.
 */
package com.ixvira.mb.commons.widget.recycler;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.ixvira.mb.commons.widget.AbsLoadingFooter;

/**
 * Recyclerview adapter 控制
 * <p/>
 * 1：添加加载底部layout
 * <p/>
 * 2：下拉刷新
 * <p/>
 * 3：滚动到底部自动刷新
 * <p/>
 * 4：添加数据
 */
public class RefreshHelper {

    /**
     * Apart from the past-last-page branch in loadNextPage, only endLoading clears this flag.
     */
    protected volatile boolean loading;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private View footerView;
    private View headerView;
    private HeaderAndFooterRecyclerViewAdapter adapter;
    public AbsLoadingFooter loadingFooter;
    private RecyclerAdapter<?> innerAdapter;
    private RecyclerView.OnScrollListener scrollListener;

    public static class Builder {
        private RecyclerView recyclerView;
        private SwipeRefreshLayout refreshLayout;
        private View footerView;
        private View headerView;
        private RecyclerAdapter<?> adapter;
        private AbsLoadingFooter loadingFooter;
        private RecyclerView.OnScrollListener scrollListener;

        public Builder(RecyclerView recyclerView, RecyclerAdapter<?> adapter) {
            this.recyclerView = recyclerView;
            this.adapter = adapter;
        }

        public Builder setRefreshLayout(SwipeRefreshLayout refreshLayout) {
            this.refreshLayout = refreshLayout;
            return this;
        }

        public Builder setHeaderView(View headerView) {
            this.headerView = headerView;
            return this;
        }

        public Builder setScrollListener(RecyclerView.OnScrollListener scrollListener){
            this.scrollListener = scrollListener;
            return this;
        }

        public Builder setFooterView(View footerView) {
            this.footerView = footerView;
            return this;
        }

        public Builder setLoadingFooter(AbsLoadingFooter loadingFooter) {
            this.loadingFooter = loadingFooter;
            return this;
        }

        /**
         * Fields are copied before init runs, because init reads all of them to build the adapter
         * and attach listeners.
         */
        public RefreshHelper build() {
            RefreshHelper helper = new RefreshHelper(recyclerView, adapter);
            helper.refreshLayout = this.refreshLayout;
            helper.loadingFooter = this.loadingFooter;
            helper.headerView = this.headerView;
            helper.footerView = footerView;
            helper.loadingFooter = loadingFooter;
            helper.scrollListener = scrollListener;
            helper.init();
            return helper;
        }


    }

    private RefreshHelper(RecyclerView recyclerView, RecyclerAdapter<?> adapter) {
        this.recyclerView = recyclerView;
        this.innerAdapter = adapter;
    }

    public void init() {
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadNextPage(true);
                }
            });
            SwipeLayoutUtils.setColor(refreshLayout);
        }
        // The inner adapter is wrapped here, and the wrapper is what the RecyclerView shows.
        // Headers and footers go onto the wrapper, not into the data list.
        adapter = new HeaderAndFooterRecyclerViewAdapter(innerAdapter);
        recyclerView.setAdapter(adapter);
        if (headerView != null) {
            adapter.addHeaderView(headerView);
        }
        // A loading footer's view replaces any footer view set directly, so at most one footer is
        // added.
        if (loadingFooter != null)
            footerView = loadingFooter.getFooterView();
        if (footerView != null)
            adapter.addFooterView(footerView);


        // A custom scroll listener replaces the default one, so scrolling to the end no longer
        // calls loadNextPage unless that listener does.
        if (scrollListener == null)
            scrollListener = new RecyclerScrollListener() {

                @Override
                public void loadData() {
                    loadNextPage(false);
                }
            };

        recyclerView.addOnScrollListener(scrollListener);

        // Passes the header count so RecyclerAdapter can subtract it from layout positions.
        innerAdapter.setHeaderViewCounter(adapter.getHeaderViewsCount());

    }


    /**
     * A refresh resets page to 1 and shows the spinner, and any other call moves to the next page.
     */
    public void loadNextPage(boolean isRefresh) {
        if (loading) return;
            loading = true;
        if (isRefresh) {
            innerAdapter.page = 1;
            if (refreshLayout != null)
                refreshLayout.setRefreshing(true);
        }else {
            innerAdapter.page++;
        }

        // With page 3 and totalPage 3, scrolling raises page to 4, which is past the end, so page
        // goes back to 3 and loading is cleared with no load. A totalPage of 0 disables this
        // limit, and page 1 always loads.
        if (innerAdapter.page != 1 && innerAdapter.totalPage != 0
                && innerAdapter.page > innerAdapter.totalPage) {
            loading =  false;
            innerAdapter.page--;
        } else {
            startLoading();
            innerAdapter.loadData();
        }
    }


    /** 开始加载--显示底部加载视图 **/
    public void startLoading() {
        if (loadingFooter != null)
            loadingFooter.startLoading();
    }

    /** 刷新完成或异常完成 **/
    public void endLoading() {
        if (loading) {
            loading = false;

            if (loadingFooter != null)
                loadingFooter.endLoading();

            if (refreshLayout != null)
                refreshLayout.setRefreshing(false);
        }
    }


    /**
     * The adapter type RefreshHelper needs. Subclasses implement loadData to fetch the current
     * page, and rows are bound by their position minus the header rows.
     */
    public static abstract class RecyclerAdapter<T> extends BaseRecyclerAdapter<T> {

        int headerViewCounter;

        public RecyclerAdapter(LayoutInflater layoutInflater, int itemLayoutId) {
            super(layoutInflater, itemLayoutId);
        }

        public abstract void loadData();


        @Override
        public void onBindViewHolder(RecyclerHolder<T> holder, int position) {
            holder.setData(getItem(getItemPosition(holder)));
        }

        public void setHeaderViewCounter(int headerViewCounter) {
            this.headerViewCounter = headerViewCounter;
        }

        @Override
        public int getItemPosition(RecyclerHolder<T> holder) {
            // With one header, layout position 1 maps to data index 0.
            return headerViewCounter > 0 ? holder.getLayoutPosition()
                    - headerViewCounter : holder.getLayoutPosition();
        }

        public void clear() {
            data.clear();
            notifyDataSetChanged();
        }

        /**
         * pos is a data index and is passed to notifyItemRemoved unchanged.
         */
        public void remove(int pos) {
            data.remove(pos);
            notifyItemRemoved(pos);
        }
    }

}
