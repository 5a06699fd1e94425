/*
 * Shows the user's "listen" list of questions in a swipe-to-refresh RecyclerView, paged from
 * MineService.listen. RefreshHelper drives paging and calls the adapter's loadData, which
 * subscribes the shared QuestionObserver. That observer dismisses the preload dialog and toggles
 * between the empty view and the list. The footer hint depends on whether the last page has been
 * reached. Tapping an item opens its detail screen, and tapping the empty view reloads.
 */
package com.ixvira.ec.user.widget;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixvira.ec.R;
import com.ixvira.ec.qa.model.QuestionModel;
import com.ixvira.ec.qa.widget.QuestionDetailActivity;
import com.ixvira.ec.qa.widget.QuestionHolder;
import com.ixvira.ec.qa.widget.QuestionObserver;
import com.ixvira.ec.user.service.MineService;
import com.ixvira.ec.widget.BaseActivity;
import com.ixvira.ec.widget.LoadingFooterView;
import com.ixvira.mb.commons.http.RetrofitHelper;
import com.ixvira.mb.commons.widget.PreloadDialog;
import com.ixvira.mb.commons.widget.recycler.RecyclerHolder;
import com.ixvira.mb.commons.widget.recycler.RefreshHelper;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MineListenActivity extends BaseActivity {

    RecyclerView recycler;
    SwipeRefreshLayout refresh;

    private RefreshHelper.RecyclerAdapter<QuestionModel> adapter;
    RefreshHelper refreshHelper;
    private MineService mineService;
    private QuestionObserver observer;
    private PreloadDialog preloadDialog;
    private View emptyView;
    private TextView emptyTips;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_swipe_list_activity);
        showBackInTitle();
        mineService = RetrofitHelper.instance().create(MineService.class);
        initViews();
    }

    /**
     * The order matters: the adapter must exist before the builder takes it, and observer is
     * assigned before the first loadNextPage, because loadData subscribes whatever observer holds
     * at call time.
     */
    private void initViews() {
        recycler = (RecyclerView) findViewById(R.id.swipe_list);
        preloadDialog = new PreloadDialog(this, false);
        refresh = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        emptyView = findViewById(R.id.empty_layout);
        emptyTips = (TextView) findViewById(R.id.empty_desc);
        emptyTips.setText(R.string.empty_listen);
        recycler.setLayoutManager(new LinearLayoutManager(this));

        initAdapter();
        refreshHelper = new RefreshHelper.Builder(recycler, adapter)
         .setRefreshLayout(refresh)
         .setLoadingFooter(new LoadingFooterView(this, refresh){
            @Override
            public void endLoading() {
                super.endLoading();
                // On the last page (page equal to totalPage) the footer shows no hint; on any
                // other page it shows the pull-up-to-load text.
                if (adapter.page == adapter.totalPage) {
                    setNoMoreText("");
                } else {
                    setNoMoreText("上拉加载");
                }
            }
        })
        .build();
        // Receives each page's results; its empty-view hooks swap visibility between emptyView and
        // the refresh layout.
        observer = new QuestionObserver(refreshHelper, adapter){
            @Override
            public void onCompleted() {
                super.onCompleted();
                preloadDialog.dismiss();
            }

            @Override
            public void showEmptyView() {
                emptyView.setVisibility(View.VISIBLE);
                refresh.setVisibility(View.GONE);
            }

            @Override
            public void hideEmptyView() {
                emptyView.setVisibility(View.GONE);
                refresh.setVisibility(View.VISIBLE);
            }
        };
        preloadDialog.show();
        // The first load is a refresh, with the dialog shown until the observer's onCompleted.
        refreshHelper.loadNextPage(true);
        // Tapping the empty view retries from the first page.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preloadDialog.show();
                refreshHelper.loadNextPage(true);
            }
        });
    }

    private void initAdapter() {

        adapter = new RefreshHelper.RecyclerAdapter<QuestionModel>(mLayoutInflater, R.layout.question_item) {

            @Override
            public void loadData() {
                // page here is the adapter's own field, which RefreshHelper advances before
                // calling loadData.
                mineService.listen(page)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(observer);
            }

            @Override
            public RecyclerHolder<QuestionModel> getHolder(View itemView) {
                return new QuestionHolder(itemView, mResources) {
                    @Override
                    public void onClick(View v) {
                        // Opens the question detail, passing the model's id under the key "id".
                        Intent intent = new Intent(mContext, QuestionDetailActivity.class);
                        intent.putExtra("id", qaModel.id);
                        startActivity(intent);
                    }
                };
            }
        };
    }
}
