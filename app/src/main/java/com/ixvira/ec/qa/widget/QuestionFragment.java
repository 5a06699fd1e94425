/*
 * A fragment that shows two paged question lists, list 0 (answered, filled by loadAnswered) and
 * list 1 (awaiting an answer, filled by loadUnAnswered), each with its own SwipeRefreshLayout,
 * RecyclerView, RefreshHelper, footer, adapter and QuestionObserver. init runs once on the first
 * onResume, after onCreateView has inflated the layout, and wires every pair together before
 * requesting the first page of list 0. The two lists share one empty view, which the observers and
 * changeList toggle. setNowChoose swaps which list is visible, loading the other list's first page
 * only when it has no items.
 */
package com.ixvira.ec.qa.widget;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvira.ec.R;
import com.ixvira.ec.UserConstant;
import com.ixvira.ec.expert.widget.ExpertAnswerActivity;
import com.ixvira.ec.qa.model.QuestionModel;
import com.ixvira.ec.qa.service.QuestionService;
import com.ixvira.ec.widget.BaseActivityWithoutToolbar;
import com.ixvira.ec.widget.BaseFragment;
import com.ixvira.ec.widget.LoadingFooterView;
import com.ixvira.mb.commons.http.RetrofitHelper;
import com.ixvira.mb.commons.widget.recycler.RecyclerHolder;
import com.ixvira.mb.commons.widget.recycler.RefreshHelper;
import com.ixvira.mb.commons.widget.recycler.RefreshHelper.RecyclerAdapter;

/**
 * T is the hosting activity type; init casts getActivity() to it when mActivity is not yet set.
 */
public abstract class QuestionFragment<T extends BaseActivityWithoutToolbar> extends BaseFragment<T> {
    protected View emptyView;
    protected SwipeRefreshLayout reLayout0, reLayout1;
    protected RecyclerView rcView0, rcView1;
    protected RefreshHelper rHelper0, rHelper1;
    protected LoadingFooterView footerView0, footerView1;
    protected RecyclerAdapter<QuestionModel> page0Adapter, page1Adapter;
    protected QuestionObserver qObserver0, qObserver1;
    /**
     * Index of the visible list: 0 for answered, 1 for awaiting an answer; changeList handles only
     * these two values.
     */
    protected int nowChoose = 0;
    /**
     * Footer text used when a list's adapter is null or has no items.
     */
    protected String noRecordString = "暂无记录";
    /**
     * Footer text once the last page is loaded; when empty, the footer text is blank instead.
     */
    protected String allDownString = "";
    /**
     * Adapter position of the last tapped row in either list, written just before a screen is
     * started for REQ_QA_DETAIL.
     */
    protected int nowClickPos;

    protected QuestionService qService = RetrofitHelper.instance().create(QuestionService.class);

    public QuestionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onResume() {
        super.onResume();
        // The isFirstInit flag keeps init from rebuilding adapters, helpers and observers on later
        // resumes.
        if (isFirstInit) {
            init();
            isFirstInit = false;
        }
    }

    @Override
    public void init() {
        if (mActivity == null) {
            mActivity = (T) getActivity();
            mLayoutInflater = mActivity.getLayoutInflater();
        }
        reLayout0 = (SwipeRefreshLayout) findViewById(R.id.srl_0);
        reLayout1 = (SwipeRefreshLayout) findViewById(R.id.srl_1);
        emptyView = findViewById(R.id.empty_layout);
        rcView0 = (RecyclerView) findViewById(R.id.swipe_list_0);
        rcView0.setLayoutManager(new LinearLayoutManager(mActivity));
        rcView1 = (RecyclerView) findViewById(R.id.swipe_list_1);
        rcView1.setLayoutManager(new LinearLayoutManager(mActivity));
        // Must run before the RefreshHelper builders and observers below, which capture
        // page0Adapter and page1Adapter.
        initAdapter();
        footerView0 = new LoadingFooterView(mActivity, reLayout0) {
            @Override
            public void endLoading() {
                super.endLoading();
                // Chooses the footer text after each load: no items gives noRecordString; page 3
                // of totalPage 3 gives allDownString or blank; page 2 of 3 gives the pull-up
                // prompt.
                if (page0Adapter == null || page0Adapter.getItemCount() < 1) {
                    setNoMoreText(noRecordString);
                } else if (page0Adapter.page == page0Adapter.totalPage) {
                    if (!TextUtils.isEmpty(allDownString))
                        setNoMoreText(allDownString);
                    else
                        setNoMoreText("");
                } else {
                    setNoMoreText("上拉加载");
                }
            }
        };
        rHelper0 = new RefreshHelper.Builder(rcView0, page0Adapter)
                .setRefreshLayout(reLayout0).setLoadingFooter(footerView0).build();
        // Same footer rules as list 0, applied to page1Adapter.
        footerView1 = new LoadingFooterView(mActivity, reLayout1) {
            @Override
            public void endLoading() {
                super.endLoading();
                if (page1Adapter == null || page1Adapter.getItemCount() < 1) {
                    setNoMoreText(noRecordString);
                } else if (page1Adapter.page == page1Adapter.totalPage) {
                    if (!TextUtils.isEmpty(allDownString))
                        setNoMoreText(allDownString);
                    else
                        setNoMoreText("");
                } else {
                    setNoMoreText("上拉加载");
                }
            }
        };
        rHelper1 = new RefreshHelper.Builder(rcView1, page1Adapter)
                .setRefreshLayout(reLayout1).setLoadingFooter(footerView1).build();
        // After the base class ends loading, a completed first page decides whether list 0 or the
        // shared empty view is shown; later pages never touch visibility.
        qObserver0 = new QuestionObserver(rHelper0, page0Adapter) {
            @Override
            public void onCompleted() {
                super.onCompleted();
                if (page0Adapter.page == 1) {
                    if (adapter.getItemCount() == 0) {
                        rcView0.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        rcView0.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }
                }
            }
        };
        // Same visibility rule for list 1; adapter here is the page1Adapter passed in.
        qObserver1 = new QuestionObserver(rHelper1, page1Adapter) {
            @Override
            public void onCompleted() {
                super.onCompleted();
                if (page1Adapter.page == 1) {
                    if (adapter.getItemCount() == 0) {
                        rcView1.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        rcView1.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }
                }
            }
        };
        // Only list 0 loads at start; list 1 stays hidden and is first fetched when changeList
        // switches to it.
        reLayout0.setVisibility(View.VISIBLE);
        reLayout1.setVisibility(View.GONE);
        rHelper0.loadNextPage(true);
    }

    private void initAdapter() {
        // Rows of list 0 use question_item; loadData forwards paging requests to the subclass's
        // loadAnswered.
        page0Adapter = new RecyclerAdapter<QuestionModel>(mLayoutInflater, R.layout.question_item) {
            @Override
            public void loadData() {
                loadAnswered();
            }

            @Override
            public RecyclerHolder<QuestionModel> getHolder(View v) {
                return new QuestionHolder(v, mActivity.getResources()) {
                    @Override
                    public void onClick(View v) {
                        // Records the row before starting QuestionDetailActivity with the question
                        // id as the "id" extra.
                        nowClickPos = getAdapterPosition();
                        Intent intent = new Intent(QuestionFragment.this.mContext, QuestionDetailActivity.class);
                        intent.putExtra("id", qaModel.id);
                        QuestionFragment.this.startActivityForResult(intent, UserConstant.REQ_QA_DETAIL);
                    }
                };
            }
        };

        // Rows of list 1 use question_wait_item; loadData forwards to loadUnAnswered.
        page1Adapter = new RecyclerAdapter<QuestionModel>(mLayoutInflater, R.layout.question_wait_item) {
            @Override
            public void loadData() {
                loadUnAnswered();
            }

            @Override
            public RecyclerHolder<QuestionModel> getHolder(View v) {
                return new WaitAnswerHolder(v, mActivity.getResources()) {
                    @Override
                    public void onClick(View v) {
                        nowClickPos = getAdapterPosition();
                        Intent intent = new Intent();
                        // Routing order matters: the question's author always gets
                        // ChooseAnswerActivity, even if also an expert; otherwise an expert whose
                        // status is 1 gets ExpertAnswerActivity; everyone else gets the detail
                        // screen.
                        if (QuestionFragment.this.mContext.userMeta.userId == qaModel.authorId) {
                            intent.setClass(QuestionFragment.this.mContext, ChooseAnswerActivity.class);
                        } else if (QuestionFragment.this.mContext.expert != null
                                && QuestionFragment.this.mContext.expert.status == 1) {
                            intent.setClass(QuestionFragment.this.mContext, ExpertAnswerActivity.class);
                        } else {
                            intent.setClass(QuestionFragment.this.mContext, QuestionDetailActivity.class);
                        }
                        intent.putExtra("id", qaModel.id);
                        QuestionFragment.this.startActivityForResult(intent, UserConstant.REQ_QA_DETAIL);
                    }
                };
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // Inflate the layout for this fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // main_fragment holds both lists and the empty view that init looks up by id.
        mView = inflater.inflate(R.layout.main_fragment, container, false);
        return mView;
    }

    public int getNowChoose() {
        return nowChoose;
    }

    /**
     * Has an effect only when the index differs from the current one, and must be called after
     * init, since changeList uses the adapters and helpers init creates.
     */
    public void setNowChoose(int nowChoose) {
        if (this.nowChoose != nowChoose) {
            changeList(nowChoose);
        }
    }

    private void changeList(int nowChoose) {
        this.nowChoose = nowChoose;
        switch (nowChoose) {
            case 0:
                // An empty list requests its first page, whose observer then sets the empty view;
                // a filled list hides the empty view, which may still be showing from the other
                // list.
                if (page0Adapter.getItemCount() == 0) {
                    rHelper0.loadNextPage(true);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                reLayout0.setVisibility(View.VISIBLE);
                reLayout1.setVisibility(View.GONE);
                break;
            case 1:
                reLayout1.setVisibility(View.VISIBLE);
                reLayout0.setVisibility(View.GONE);
                // Same lazy first load for list 1.
                if (page1Adapter.getItemCount() == 0) {
                    rHelper1.loadNextPage(true);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Supplies list 0's data; called through page0Adapter.loadData.
     */
    public abstract void loadAnswered();

    public abstract void loadUnAnswered();

}
