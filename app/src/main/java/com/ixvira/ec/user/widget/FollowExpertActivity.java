/*
 * Shows a paged list of the experts the user follows, with pull-to-refresh and a loading footer.
 * initViews builds the adapter, then the RefreshHelper from it, then the ExpertObserver from both,
 * and only then starts the first load. Each load asks MineService for the adapter's current page
 * and hands the reply to expertObserver, whose overrides swap the list and the empty layout.
 * Tapping a row records its position in clickPos and opens the expert's detail screen. When that
 * screen reports an unfollow, the row at clickPos is dropped.
 */
package com.ixvira.ec.user.widget;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixvira.ec.R;
import com.ixvira.ec.UserConstant;
import com.ixvira.ec.expert.ChangeListener;
import com.ixvira.ec.expert.ExpertHolder;
import com.ixvira.ec.expert.ExpertObserver;
import com.ixvira.ec.expert.model.ExpertModel;
import com.ixvira.ec.expert.widget.ExpertDetailActivity;
import com.ixvira.ec.user.service.MineService;
import com.ixvira.ec.widget.BaseActivity;
import com.ixvira.ec.widget.LoadingFooterView;
import com.ixvira.mb.commons.http.RetrofitHelper;
import com.ixvira.mb.commons.widget.recycler.RecyclerHolder;
import com.ixvira.mb.commons.widget.recycler.RefreshHelper;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FollowExpertActivity extends BaseActivity {

    SwipeRefreshLayout expertRefresh;
    RecyclerView expertRecycler;
    RefreshHelper expertHelper;
    private RefreshHelper.RecyclerAdapter<ExpertModel> expertAdapter;
    private ExpertObserver expertObserver;
    private MineService mineService;
    private View emptyView;
    /**
     * Adapter position of the last tapped row, written by the holder's onClick and read in
     * onActivityResult. It holds one value, so it always refers to the most recent tap.
     */
    private int clickPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_swipe_list_activity);
        showBackInTitle();
        mineService = RetrofitHelper.instance().create(MineService.class);
        initViews();
    }

    private void initViews() {
        expertRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        expertRecycler = (RecyclerView) findViewById(R.id.swipe_list);
        emptyView = findViewById(R.id.empty_layout);

        expertRecycler.setLayoutManager(new LinearLayoutManager(this));
        // The adapter must exist before the builder below takes it.
        initAdapter();
        // The helper links the recycler, adapter, swipe layout and a footer whose endLoading picks
        // the footer text from the adapter's paging state.
        expertHelper = new RefreshHelper.Builder(expertRecycler, expertAdapter).setRefreshLayout(expertRefresh)
                .setLoadingFooter(new LoadingFooterView(this, expertRefresh) {
                    @Override
                    public void endLoading() {
                        super.endLoading();
                        // With at least one item, reaching the last page blanks the text. For
                        // example, page 3 of 3 gives "" while page 1 of 3 gives the pull-up
                        // prompt. A null or empty adapter shows "暂无记录" instead.
                        if (expertAdapter != null && expertAdapter.getItemCount() >= 1) {
                            if (expertAdapter.page == expertAdapter.totalPage) {
                                setNoMoreText("");
                            } else {
                                setNoMoreText("上拉加载");
                            }
                        } else {
                            setNoMoreText("暂无记录");
                        }
                    }
                }).build();

        // Created after expertHelper because it takes the helper. loadData reads this field when
        // called, so loadNextPage must come after this assignment.
        expertObserver = new ExpertObserver(expertHelper, expertAdapter) {
            @Override
            public void showEmptyView() {
                // Hides the whole swipe layout, not just the list, so pull-to-refresh is
                // unreachable while the empty layout shows.
                emptyView.setVisibility(View.VISIBLE);
                expertRefresh.setVisibility(View.GONE);
            }

            @Override
            protected void hideEmptyView() {
                // Acts only when the empty layout is visible, so repeated calls after a normal
                // load change nothing.
                if (emptyView.getVisibility() == View.VISIBLE) {
                    emptyView.setVisibility(View.GONE);
                    expertRefresh.setVisibility(View.VISIBLE);
                }
            }
        };
        // This is the first load. It can only run here, once helper, adapter and observer all
        // exist.
        expertHelper.loadNextPage(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The row remembered in clickPos is removed only when the detail screen opened with
        // REQ_PRO_DETAIL returns RES_EXP_UNFOLLOW.
        if (requestCode == UserConstant.REQ_PRO_DETAIL && resultCode == UserConstant.RES_EXP_UNFOLLOW) {
            expertAdapter.remove(clickPos);
        }
    }

    private void initAdapter() {
        expertAdapter = new RefreshHelper.RecyclerAdapter<ExpertModel>(mLayoutInflater, R.layout.expert_item) {
            @Override
            public void loadData() {
                // Requests the adapter's current page of followed experts.
                mineService.followExperts(this.page).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(expertObserver);
            }

            @Override
            public RecyclerHolder<ExpertModel> getHolder(View itemView) {
                ExpertHolder holder = new ExpertHolder(itemView, FollowExpertActivity.this.mContext, null) {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, ExpertDetailActivity.class);
                        // The detail screen receives the expert's userId under the "id" key.
                        intent.putExtra("id", expertModel.userId);
                        // Remembers the row so onActivityResult can remove it later.
                        clickPos = getAdapterPosition();
                        FollowExpertActivity.this.startActivityForResult(intent, UserConstant.REQ_PRO_DETAIL);
                    }
                };
                holder.setChangeListener(new ChangeListener() {
                    @Override
                    public void updateAfterChange(Object obj, int position) {
                        // Replaces the model at the holder's bound position and redraws only that
                        // row. The position comes from setItemPosition in onBindViewHolder.
                        expertAdapter.getData().set(position, (ExpertModel) obj);
                        expertAdapter.notifyItemChanged(position);
                    }

                    @Override
                    public void noLogin() {
                        // The login result comes back to onActivityResult, which acts only on
                        // REQ_PRO_DETAIL, so no reload follows a login here.
                        FollowExpertActivity.this.startActivity(WXLoginActivity.class, UserConstant.REQ_CODE_LOGIN);
                    }

                    @Override
                    public void onClick(View view, Object obj, int position) {

                    }
                });
                return holder;
            }

            @Override
            public void onBindViewHolder(RecyclerHolder<ExpertModel> holder, int position) {
                // Hands the bound position to the holder after the superclass binding.
                super.onBindViewHolder(holder, position);
                ((ExpertHolder) holder).setItemPosition(position);
            }
        };
    }
}
