/*
 * Shows the expert's pending questions page by page in a RecyclerView and lets the expert answer,
 * open or refuse each one. The adapter's loadData fetches a page from ExpertService and hands the
 * reply to a QuestionObserver, which fills the adapter through the RefreshHelper and switches
 * between the list and the empty view. Each row holder records its position in nowClickPos before
 * opening another screen, and onActivityResult reads it back to drop the handled row. The footer
 * buttons either share the expert's profile or close this screen with a result code for the screen
 * that started it.
 */
package com.ixvira.ec.expert.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvira.ec.R;
import com.ixvira.ec.UserConstant;
import com.ixvira.ec.expert.ExpertService;
import com.ixvira.ec.expert.model.ExpertModel;
import com.ixvira.ec.qa.model.QuestionModel;
import com.ixvira.ec.qa.service.QuestionService;
import com.ixvira.ec.qa.widget.QuestionDetailActivity;
import com.ixvira.ec.qa.widget.QuestionObserver;
import com.ixvira.ec.umengapi.ShareHelper;
import com.ixvira.ec.utils.ImageHelper;
import com.ixvira.ec.widget.BaseActivity;
import com.ixvira.ec.widget.LoadingFooterView;
import com.ixvira.mb.commons.http.ErrorObserver;
import com.ixvira.mb.commons.http.FFResponse;
import com.ixvira.mb.commons.http.RetrofitHelper;
import com.ixvira.mb.commons.utils.CacheHelper;
import com.ixvira.mb.commons.widget.recycler.RecyclerHolder;
import com.ixvira.mb.commons.widget.recycler.RefreshHelper;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Lists questions waiting for this expert. Tapping a row or its answer button opens a screen with
 * request code REQ_QA_ANSWER, and a RESULT_OK reply removes that row from the list.
 */
public class NewQuestionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key under which the starting screen passes the ExpertModel that onCreate reads
     * and the share button later uses.
     */
    public static String KEY_EXPERT_INFO = "expert_info";
    private ExpertService expertService;
    private RefreshHelper.RecyclerAdapter<QuestionModel> adapter;
    private QuestionService questionService;

    private RefreshHelper refreshHelper;
    private QuestionObserver observer;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private View emptyView;
    private ExpertModel info;

    /**
     * Adapter position of the row whose answer or detail screen was opened last; -1 means none has
     * been opened yet, and onActivityResult then removes nothing.
     */
    private int nowClickPos = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expert_ask_activity);
        showBackInTitle();
        // mExtras comes from BaseActivity; info stays null if the extra is missing, and only the
        // share button uses it.
        info = (ExpertModel) mExtras.get(KEY_EXPERT_INFO);
        expertService  = RetrofitHelper.instance().create(ExpertService.class);
        questionService = RetrofitHelper.instance().create(QuestionService.class);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A share made here is this screen's own: no later screen takes it.
        CacheHelper.instance.removeShare();
    }

    private void initView() {

        emptyView = findViewById(R.id.empty_layout);
        recyclerView = (RecyclerView) findViewById(R.id.swipe_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        // Page loading, row removal and holder creation are overridden here; every row uses the
        // my_answer_item layout.
        adapter = new RefreshHelper.RecyclerAdapter<QuestionModel>(mLayoutInflater,R.layout.my_answer_item) {
            @Override
            public void loadData() {
                // Requests the adapter's current page with 0 as the first argument. The reply goes
                // to observer, which is assigned further down in initView, so no load may run
                // before that assignment.
                expertService.answers(0, page).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(observer);
            }

            @Override
            public void remove(int pos) {
                super.remove(pos);
                // Removing the last row, by refusing or by answering, switches to the empty view
                // the same way the observer's showEmptyView does.
                if(getItemCount() == 0){
                    refreshLayout.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public RecyclerHolder<QuestionModel> getHolder(View view) {
                return new NewQuestionHolder(view);
            }
        };

        // Built before observer, because the QuestionObserver constructor takes this helper.
        refreshHelper = new RefreshHelper.Builder(recyclerView, adapter)
                .setRefreshLayout(refreshLayout)
                .setLoadingFooter(new LoadingFooterView(this,recyclerView))
                .build();

        observer = new QuestionObserver(refreshHelper,adapter){

            @Override
            public void showEmptyView() {
                refreshLayout.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void hideEmptyView() {
                refreshLayout.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        };

        // The first load starts only here, after observer exists, since loadData subscribes it.
        refreshHelper.loadNextPage(true);
        findViewById(R.id.go_answer_other).setOnClickListener(this);
        findViewById(R.id.share_circle).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the row tap and the answer button use REQ_QA_ANSWER. Another request code, or a
        // cancelled screen, leaves the list unchanged.
        if (requestCode == UserConstant.REQ_QA_ANSWER && resultCode == Activity.RESULT_OK) {
            if(nowClickPos > -1) adapter.remove(nowClickPos);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.share_circle:
                ShareHelper.shareExpert(this,info);
                break;
            case R.id.go_answer_other:
                // RES_TO_ANSWER sends the screen that started this one to the questions to answer.
                setResult(UserConstant.RES_TO_ANSWER);
                this.finish();
                break;
        }
    }

    class NewQuestionHolder extends RecyclerHolder<QuestionModel> implements View.OnClickListener{

        TextView authorName,priceName,lstCountView,askCountView,qName,createTime,statusView;
        SimpleDraweeView avatar;

        QuestionModel itemModel;
        View answerLayout;
        public NewQuestionHolder(View itemView) {
            super(itemView);
            // A row tap picks the screen by status: 0 opens the answer screen, any other value
            // opens the question detail. The listener reads itemModel at click time, so a recycled
            // holder acts on the item last bound by setData.
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent();
                    if (itemModel.status == 0) {
                        intent.setClass(mContext, ExpertAnswerActivity.class);
                    } else {
                        intent.setClass(mContext, QuestionDetailActivity.class);
                    }
                    intent.putExtra("id", itemModel.id);
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the row is not
                    // laid out, and onActivityResult then skips removal.
                    nowClickPos = getAdapterPosition();
                    startActivityForResult(intent, UserConstant.REQ_QA_ANSWER);
                }
            });
        }

        @Override
        public void injectViews() {
            authorName = (TextView) findViewById(R.id.author_name);
            priceName = (TextView) findViewById(R.id.price);
            lstCountView = (TextView) findViewById(R.id.listen_count);
            avatar = (SimpleDraweeView) findViewById(R.id.author_avatar);
            askCountView = (TextView) findViewById(R.id.ask_count);
            qName = (TextView) findViewById(R.id.main_title);
            createTime = (TextView) findViewById(R.id.create_time);
            answerLayout = findViewById(R.id.go_answer_layout);

            statusView = (TextView) findViewById(R.id.answer_status);
            // Every row in this list hides the answer status label and shows the answer and refuse
            // controls.
            statusView.setVisibility(View.GONE);
            answerLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void setData(QuestionModel data) {
            itemModel = data;
            authorName.setText(itemModel.authorName);
            ImageHelper.setImg(avatar,itemModel.avatar);
            // Price is in cents and shown in yuan with two decimals. For example, 1999 displays as
            // ¥19.99.
            if(itemModel.price == 0) priceName.setText("带心意求教");
            else priceName.setText(String.format("付出%s%.2f带心意求教","\u00a5",itemModel.price / 100.0));
            lstCountView.setText(String.format("听过%s个答案",itemModel.authorLstCount));
            askCountView.setText(String.format("抛出%s个问题",itemModel.authorAskCount));
            qName.setText(itemModel.title);
            createTime.setText(itemModel.createTime);
            // The holder itself handles both buttons, so the listeners are reattached on each bind
            // and act on the current itemModel.
            findViewById(R.id.go_answer).setOnClickListener(this);
            findViewById(R.id.refuse).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.go_answer:
                    Intent ansIntent = new Intent(mContext,ExpertAnswerActivity.class);
                    ansIntent.putExtra("id",itemModel.id);
                    startActivityForResult(ansIntent, UserConstant.REQ_QA_ANSWER);
                    // The position is saved after the screen is started; the result only arrives
                    // later on the main thread, so onActivityResult still sees this value.
                    nowClickPos = getAdapterPosition();
                    break;
                case R.id.refuse:
                    // Refusing asks the server to drop the question and removes the row at once,
                    // without waiting for the reply; onNext ignores the response body.
                    questionService.forgetQue(itemModel.id).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new ErrorObserver<FFResponse<String>>() {
                                @Override
                                public void onNext(FFResponse<String> response) {}
                            });
                    // Removal goes through the overridden remove, so refusing the last question
                    // shows the empty view.
                    adapter.remove(getAdapterPosition());
                    break;
            }
        }
    }
}
