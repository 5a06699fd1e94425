/*
 * Shows the signed-in user's questions as a paged list with pull-to-refresh and load-more, and
 * opens the right follow-up screen for each question. The adapter's loadData requests page `page`
 * from MineService and hands the reply to quesObserver, a QuestionObserver that feeds quesHelper
 * and quesAdapter and switches between the list and the empty view. The setup order matters: the
 * adapter must exist before the RefreshHelper is built, and quesObserver must be assigned before
 * the first loadNextPage, because loadData reads that field when it runs. Tapping a row records
 * its position and starts ChooseAnswerActivity or QuestionDetailActivity. Only a successful
 * choose-answer result patches that row's status in place.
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
import com.ixvira.ec.UserConstant;
import com.ixvira.ec.qa.model.QuestionModel;
import com.ixvira.ec.qa.widget.ChooseAnswerActivity;
import com.ixvira.ec.qa.widget.QuestionDetailActivity;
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

public class MineQuestionsActivity extends BaseActivity {

    private TextView emptyTips;
    private View emptyView;

    SwipeRefreshLayout quesRefresh;
    RecyclerView quesRecycler;

    RefreshHelper quesHelper;
    private RefreshHelper.RecyclerAdapter<QuestionModel> quesAdapter;
    private QuestionObserver quesObserver;
    private PreloadDialog preloadDialog;
    private MineService mineService;
    /**
     * Position of the row last tapped, set in QuestionHolder.onClick and read in onActivityResult
     * to find the row to update; it stays -1 until a row has been tapped.
     */
    private int lastClickPos = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_swipe_list_activity);
        showBackInTitle();
        // The service must be created before initViews, because initViews starts the first load
        // and loadData calls mineService.
        mineService = RetrofitHelper.instance().create(MineService.class);
        initViews();
    }

    private void initViews() {
        preloadDialog = new PreloadDialog(this, false);
        quesRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        quesRecycler = (RecyclerView) findViewById(R.id.swipe_list);
        emptyView = findViewById(R.id.empty_layout);
        emptyTips = (TextView) findViewById(R.id.empty_desc);
        emptyTips.setText(R.string.empty_question);
        quesRecycler.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is built first because the RefreshHelper.Builder below takes quesAdapter as
        // an argument.
        initAdapter();
        quesHelper = new RefreshHelper.Builder(quesRecycler, quesAdapter)
                .setRefreshLayout(quesRefresh)
                .setLoadingFooter(new LoadingFooterView(this, quesRefresh) {
                    // Sets the footer text after each load. It is blank when the adapter is on the
                    // last page, for example page 3 of totalPage 3. It is "上拉加载" when more pages
                    // remain, for example page 1 of 3, and "暂无记录" when the adapter holds no items.
                    @Override
                    public void endLoading() {
                        super.endLoading();
                        if (quesAdapter != null && quesAdapter.getItemCount() >= 1) {
                            if (quesAdapter.page == quesAdapter.totalPage) {
                                setNoMoreText("");
                            } else {
                                setNoMoreText("上拉加载");
                            }
                        } else {
                            setNoMoreText("暂无记录");
                        }
                    }
                })
                .build();
        // Created after quesHelper because its constructor takes it; the onCompleted override
        // closes the dialog shown for the first load or an empty-view retry.
        quesObserver = new QuestionObserver(quesHelper, quesAdapter) {
            @Override
            public void onCompleted() {
                super.onCompleted();
                // Refresh and load-more also complete through this observer without the dialog
                // being shown, so it is dismissed only when it is actually showing.
                if (preloadDialog.isShowing()) {
                    preloadDialog.dismiss();
                }
            }

            @Override
            public void hideEmptyView() {
                emptyView.setVisibility(View.GONE);
                quesRefresh.setVisibility(View.VISIBLE);
            }

            @Override
            public void showEmptyView() {
                // The empty view replaces the whole swipe layout, so tapping it (see the listener
                // below) is the only way to retry from this state.
                emptyView.setVisibility(View.VISIBLE);
                quesRefresh.setVisibility(View.GONE);
            }
        };
        preloadDialog.show();
        // Shows the dialog and requests the first page; later pages are requested through
        // quesHelper's refresh and load-more.
        quesHelper.loadNextPage(true);
        // Retries with the same dialog-plus-first-page sequence as the initial load.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preloadDialog.show();
                quesHelper.loadNextPage(true);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQ_CHOOSE_ANSWER is used only for ChooseAnswerActivity. With no data, status
        // defaults to 1, which shows "已回答". With data but no "status" extra, it becomes 0.
        if (requestCode == UserConstant.REQ_CHOOSE_ANSWER && resultCode == RESULT_OK) {
            // Result arrives when the user returns from ChooseAnswerActivity; the row to change is
            // the one recorded in lastClickPos.
            int status = 1;
            if (data != null) {
                status = data.getIntExtra("status", 0);
            }
            //更新列表中的状态
            QuestionModel model = quesAdapter.getItem(lastClickPos);
            model.status = status;
            // Clearing answerStatus matters because setData's status-0 case branches on it: with
            // answerStatus 1 the row would show "待采纳", with 0 it shows "待回答".
            if (status == 0) {
                model.answerStatus = 0;
            }
            quesAdapter.notifyItemChanged(lastClickPos);
        }
    }

    private void initAdapter() {
        quesAdapter = new RefreshHelper.RecyclerAdapter<QuestionModel>(mLayoutInflater, R.layout.mine_question_item) {
            @Override
            public void loadData() {
                // `page` is the adapter's current page counter; the request runs on the io
                // scheduler and its result is delivered on the main thread to quesObserver.
                mineService.questions(page).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(quesObserver);
            }

            @Override
            public RecyclerHolder<QuestionModel> getHolder(View itemView) {
                return new QuestionHolder(itemView);
            }

            @Override
            public void onBindViewHolder(RecyclerHolder<QuestionModel> holder, int position) {
                super.onBindViewHolder(holder, position);
            }
        };
    }

    /**
     * Row view for one question: shows the title, creation time and a status badge, and keeps the
     * bound model so the click handler acts on the current row.
     */
    class QuestionHolder extends RecyclerHolder<QuestionModel> implements View.OnClickListener {

        TextView queNameView;
        TextView timeView;
        TextView statusView;
        QuestionModel questionModel;

        public QuestionHolder(View itemView) {
            super(itemView);
            // The listener is registered once per holder; since setData replaces questionModel on
            // every bind, a recycled holder opens the question it currently shows.
            itemView.setOnClickListener(this);
        }

        @Override
        public void injectViews() {
            queNameView = (TextView) findViewById(R.id.que_name);
            timeView = (TextView) findViewById(R.id.create_time);
            statusView = (TextView) findViewById(R.id.status);
        }

        @Override
        public void setData(QuestionModel data) {
            questionModel = data;
            queNameView.setText(data.title);
            timeView.setText(data.createTime);
            // Status 1 gets the blue badge; statuses 2, 4 and -4 share the dark badge; statuses 0
            // and 3 get orange badges. A status 0 row with answerStatus 1 looks the same as a
            // status 3 row.
            switch (data.status) {
                case 1:
                    statusView.setText("已回答");
                    statusView.setBackgroundResource(R.drawable.bg_blue_0c_c);
                    break;
                case 4:
                    statusView.setText("已关闭");
                    statusView.setBackgroundResource(R.drawable.bg_black_56_c);
                    break;
                case 2:
                    statusView.setText("已过期");
                    statusView.setBackgroundResource(R.drawable.bg_black_56_c);
                    break;
                case -4:
                    statusView.setText("已拒绝");
                    statusView.setBackgroundResource(R.drawable.bg_black_56_c);
                    break;
                case 0:
                    if (data.answerStatus == 1) {
                        statusView.setText("待采纳");
                        statusView.setBackgroundResource(R.drawable.bg_orange_f9_c);
                    } else {
                        statusView.setText("待回答");
                        statusView.setBackgroundResource(R.drawable.bg_orange_f6_c);
                    }
                    break;
                case 3:
                    statusView.setText("待采纳");
                    statusView.setBackgroundResource(R.drawable.bg_orange_f9_c);
                    break;
            }
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            intent.putExtra("id", questionModel.id);
            // The position is saved before launching, so the later result can be applied to this
            // row.
            lastClickPos = getAdapterPosition();
            // Only the two pending statuses (0 and 3) go to ChooseAnswerActivity; every other
            // status opens the detail screen.
            if (questionModel.status == 0
                    || questionModel.status == 3) {
                intent.setClass(mContext, ChooseAnswerActivity.class);
                // Only this request code's result updates the row; REQ_QA_DETAIL results are not
                // handled in onActivityResult.
                startActivityForResult(intent, UserConstant.REQ_CHOOSE_ANSWER);
            } else {
                intent.setClass(mContext, QuestionDetailActivity.class);
                startActivityForResult(intent, UserConstant.REQ_QA_DETAIL);
            }
        }
    }
}
