/*
 * Shows one question with its expert answer. The activity takes either a question id or a ready
 * model from the launch extras, and loads the detail from QuestionService when only the id is
 * given. The single info model then feeds the header holder, the answer holder and the
 * related-question row, and the rating, playback and follow callbacks change that model in place.
 * Listening may first need a payment or a share unlock; the user leaves the screen for those, and
 * onResume picks the flow up again from cached pay and share flags plus the opQue flag. Results
 * set on back or finish tell the caller about follow changes or an answer hidden from the center.
 */
package com.ixvira.ec.qa.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixvira.ec.R;
import com.ixvira.ec.UserConstant;
import com.ixvira.ec.expert.ExpertService;
import com.ixvira.ec.expert.widget.ApplyInfoActivity;
import com.ixvira.ec.expert.widget.ExpertAnswerActivity;
import com.ixvira.ec.expert.widget.ExpertDetailActivity;
import com.ixvira.ec.qa.AnswerListenHelper;
import com.ixvira.ec.qa.QDetailHeadHolder;
import com.ixvira.ec.qa.model.CheckListenModel;
import com.ixvira.ec.qa.model.QuestionDetailModel;
import com.ixvira.ec.qa.service.QuestionService;
import com.ixvira.ec.service.AnswerService;
import com.ixvira.ec.umengapi.ShareActivity;
import com.ixvira.ec.umengapi.ShareHelper;
import com.ixvira.ec.user.widget.WXLoginActivity;
import com.ixvira.ec.utils.PayHelper;
import com.ixvira.ec.widget.BaseActivity;
import com.ixvira.ec.widget.UnlockDialog;
import com.ixvira.ec.wxapi.WechatService;
import com.ixvira.mb.commons.http.ErrorObserver;
import com.ixvira.mb.commons.http.FFResponse;
import com.ixvira.mb.commons.http.RetrofitHelper;
import com.ixvira.mb.commons.utils.CacheHelper;
import com.ixvira.mb.commons.widget.PreloadDialog;
import com.ixvira.mb.commons.widget.ToastUtils;
import com.ixvira.mb.commons.widget.recycler.SwipeLayoutUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class QuestionDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra keys. PARAM_ID carries a long question id. PARAM_INFO carries a serializable
     * QuestionDetailModel and is read only when the id is missing or not positive.
     */
    public static final String PARAM_ID = "id";
    public static final String PARAM_INFO = "info";

    /**
     * Question id, taken from the extras or, when a model was passed in, copied from info.id in
     * onCreate; every reload and outgoing intent uses it.
     */
    private long id;
    /**
     * Current question model shared by every holder, dialog and callback here. It is replaced
     * whole on each successful load and changed in place by rating, playback, pay and follow
     * callbacks.
     */
    private QuestionDetailModel info;
    /**
     * 分享帮手
     */
    private ShareHelper shareHelper;

    QDetailHeadHolder headHolder;
    private QuestionService qaService;

    //控件
    private SwipeRefreshLayout refreshLayout;
    QuestionAnswerHolder answerHolder;

    View relationLayout;

    //启动时的等待窗口
    private PreloadDialog dialog;

    /**
     * 选择窗口
     */
    ChooseDialog chooseDialog;

    private AnswerService answerService;

    private MenuItem shareMenu;

    private AnswerChooseTipsDialog answerOpDialog;

    /**
     * True while the author's answer-operation dialog is the pending step, so onResume hands
     * control to that dialog. The share, pay and unlock paths clear it, so onResume checks the
     * share and pay flags instead.
     */
    private boolean opQue;

    /**
     * 试听帮手
     */
    AnswerListenHelper answerListenHelper;
    /**
     * 支付帮手
     */
    private PayHelper payHelper;

    private ExpertService expertService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.question_detail_activity);
        showBackInTitle();
        answerService = RetrofitHelper.instance().create(AnswerService.class);
        expertService = RetrofitHelper.instance().create(ExpertService.class);
        pageName = "questionDetail";
        // A missing id reads as 0, which sends the code to the PARAM_INFO fallback below.
        id = mExtras.getLong(PARAM_ID, 0);

        if (id <= 0) {
            info = (QuestionDetailModel) mExtras.getSerializable(PARAM_INFO);
            if (info == null) {
                ToastUtils.showShort(mContext, "未找到该问题");
                finish();
                return;
            }
        }
        // This must be created before initView, because the refresh listener and loadDetailData
        // both call it.
        qaService = RetrofitHelper.instance().create(QuestionService.class);
        // initView shows the preload dialog. It is closed by the load callbacks or, when the model
        // came from the extras and no load runs, by onResume.
        initView();
        if (info == null) {
            loadDetailData();
        } else {
            // Keeps id in line with the passed-in model, so pull-to-refresh and later intents use
            // the right question.
            id = info.id;
            setDataToView();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful login, a user who authored a question still at status 0 goes straight
        // to ChooseAnswerActivity, and this screen closes.
        if (resultCode == UserConstant.RES_CODE_LOGIN_SUCC) {
            if (info.status == 0 && mContext.userMeta.userId == info.authorId) {
                Intent intent = new Intent(mContext, ChooseAnswerActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
                finish();
            }
        }
        // Runs apart from the check above. A return from login reloads the detail so
        // user-dependent views are rebuilt. A successful answer flow closes this screen with
        // RES_GO_MAIN_QUE for the caller.
        switch (requestCode) {
            case UserConstant.REQ_CODE_LOGIN:
                loadDetailData();
                break;
            case UserConstant.REQ_QA_ANSWER:
                if (resultCode == RESULT_OK) {
                    setResult(UserConstant.RES_GO_MAIN_QUE);
                    finish();
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean flag = super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_with_share_black, menu);
        shareMenu = menu.findItem(R.id.share_up);
        // The share item stays hidden for status 0. The menu is built again once the model has
        // loaded.
        if (info != null && info.status == 0) {
            shareMenu.setVisible(false);
        }
        return flag;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (info != null && item.getItemId() == R.id.share_up) {
            Intent shareIntent = new Intent(this, ShareActivity.class);
            // Reads the answering expert's nick, so this needs info.expertAnswer and its expert to
            // be set. The price is divided by 100 before it is placed in front of 元 in the
            // description.
            shareIntent.putExtra("share_title", info.expertAnswer.expert.nick + "回答了「" + info.title + "」");
            shareIntent.putExtra("share_desc", "这个问题价值" + info.price / 100 + "元，即答，即时知识求助社区，即刻解答生活困扰。");
            shareIntent.putExtra("share_url", info.shareUrl);
            shareIntent.putExtra("share_merge", false);
            shareIntent.putExtra("share_img", info.avatar);
            // Cleared so the onResume after returning from sharing does not treat the return as
            // the answer-operation step.
            opQue = false;
            startActivity(shareIntent);
        }
        return true;
    }

    private void initView() {
        // 选择回答好坏对话框
        chooseDialog = new ChooseDialog(this, answerService) {
            @Override
            public int addFine(boolean fine) {
                QuestionDetailActivity.this.info.expertAnswer.commentLevel = super.addFine(fine);
                QuestionDetailActivity.this.info.expertAnswer.listenCount += 1;
                if (fine) {
                    QuestionDetailActivity.this.info.expertAnswer.niceCount += 1;
                }
                answerHolder.resetCount();
                return 0;
            }
        };

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        showCenterLayout = findViewById(R.id.show_center_layout);
        showCenter = (ToggleButton) findViewById(R.id.show_center);
        SwipeLayoutUtils.setColor(refreshLayout);

        // The choose dialog is initialised here, once per activity, before any playback can end
        // and show it.
        chooseDialog.init();
        headHolder = new QDetailHeadHolder(this, getResources());
        headHolder.injectViews();

        // The preload dialog is shown at startup in both launch modes. loadDetailData and the pay
        // and unlock flows reuse the same instance.
        dialog = new PreloadDialog(this, false);
        dialog.show();
        initAnswerHolder();
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDetailData();
            }
        });
        relationLayout = findViewById(R.id.relation_layout);
    }
    private void initAnswerHolder() {
        // Playback callbacks. When playback ends, the holder stops and showChooseDialog decides
        // between asking for a rating and offering the author's answer operation.
        answerListenHelper = new AnswerListenHelper(answerService, mContext) {
            @Override
            protected void onPrepared() {
                answerHolder.playLayout.setEnabled(true);
            }

            @Override
            public void onChange() {

            }

            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                answerHolder.stop();
                //修改回答的等级
                showChooseDialog();
            }

            @Override
            protected void onPlayStart(String url) {
                QuestionDetailActivity.this.info.expertAnswer.contentUrl = url;
            }

            @Override
            protected void goPay(CheckListenModel data) {
                data.title = "1元听答案";
                tradeSn = data.tradeSn;
                opQue = false;
                payHelper().pay(data, dialog, QuestionDetailActivity.this);
            }
        };

        answerHolder = new QuestionAnswerHolder(findViewById(R.id.answer_layout),answerListenHelper,mContext,true) {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // Play tap rules: a user who is not logged in is sent to login with
                    // REQ_CODE_LOGIN. Without a cached url, listenStatus 3 opens the share-unlock
                    // dialog and any other status runs checkListen. With a url, the answer plays
                    // directly.
                    case R.id.play_layout:{
                        // 试听音频
                        if (!QuestionDetailActivity.this.mContext.userMeta.isLogin()) {
                            QuestionDetailActivity.this.startActivity(WXLoginActivity.class, UserConstant.REQ_CODE_LOGIN);
                            return;
                        }
                        if (info.expertAnswer.contentUrl == null) {
                            if (info.expertAnswer.listenStatus == 3) {
                                // 去分享
                                showUnlockDialog();
                            } else {
                                answerHolder.checkListen(dialog);
                            }
                        } else {
                            answerHolder.play();
                        }
                        break;
                    }
                    case R.id.expert_avatar:{
                        // 查看专家信息
                        Intent intent = new Intent(QuestionDetailActivity.this.mContext, ExpertDetailActivity.class);
                        intent.putExtra("id", info.expertAnswer.expert.userId);
                        QuestionDetailActivity.this.startActivity(intent);
                        break;
                    }
                    // Login here uses REQ_QA_ANSWER. onActivityResult closes this screen for that
                    // code only on RESULT_OK.
                    case R.id.answer_this:{
                        if (!QuestionDetailActivity.this.mContext.userMeta.isLogin()) {
                            QuestionDetailActivity.this.startActivity(WXLoginActivity.class, UserConstant.REQ_QA_ANSWER);
                            return;
                        }
                        //回答该问题
                        showAnswerTips();
                        break;
                    }
                }
            }
        };
        answerHolder.injectViews();

    }
    private View showCenterLayout;
    private ToggleButton showCenter;

    /**
     * 初始化专家的相关信息
     */
    private void initExpertInfo() {
        answerHolder.setData(info);

        if (mContext.userMeta.isLogin()) {
            // The viewer is the question's targetUser. The related-question row is hidden, the
            // show-on-center toggle becomes visible only at status 1, and its change listener is
            // attached in either case.
            if (info.targetUser == mContext.userMeta.userId) {
                relationLayout.setVisibility(View.GONE);
                if (info.status == 1) {
                    showCenterLayout.setVisibility(View.VISIBLE);
                    showCenter.setChecked(info.expertAnswer.showCenter);
                }
                showCenter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The request's response is not read. The local showCenter flag, which
                        // finish and onBackPressed read to set RES_ANS_HIDE, and the toast change
                        // at once, without waiting for the request.
                        expertService.showOrHide(info.expertAnswer.id, isChecked)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new ErrorObserver<FFResponse<String>>() {
                                    @Override
                                    public void onNext(FFResponse<String> response) {

                                    }
                                });
                        info.expertAnswer.showCenter = isChecked;
                        ToastUtils.showShort(mContext, isChecked ? "已显示" : "已隐藏");
                    }
                });
            } else {
                // Other logged-in viewers see the related question when one exists. Tapping it
                // goes through this activity's onClick.
                showCenterLayout.setVisibility(View.GONE);
                if (info.relateQa != null) {
                    relationLayout.setVisibility(View.VISIBLE);
                    relationLayout.setOnClickListener(this);
                    TextView relTitle = (TextView) findViewById(R.id.rel_que_name);
                    relTitle.setText(info.relateQa.title);
                    TextView relCreateTime = (TextView) findViewById(R.id.rel_create_time);
                    relCreateTime.setText(info.relateQa.createTime);
                    TextView relLstCount = (TextView) findViewById(R.id.rel_lst_count);
                    relLstCount.setText(info.relateQa.listenCount + "人听过");
                }
            }
        }
    }

    private void showChooseDialog() {
        // The rating dialog appears only for an answer not yet rated (commentLevel 0) and a viewer
        // who is neither the question's author nor the answering expert. Every other case falls
        // through to showAnswerOp.
        if (info.expertAnswer.commentLevel == 0 &&
                info.authorId != mContext.userMeta.userId &&
                info.expertAnswer.expert.userId != mContext.userMeta.userId) {
            chooseDialog.answerId = info.expertAnswer.id;
            chooseDialog.show();
        } else {
            showAnswerOp();
        }
    }

    private void showAnswerOp() {
        // The operation dialog is offered only to the author, at status 1, for type 2, when the
        // answer's op is 0 or less. It is built once, with the model current at first use, and
        // reused afterwards.
        if (info.status == 1 && info.expertAnswer.op <= 0 && info.type == 2 &&
                info.authorId == mContext.userMeta.userId) {
            if (answerOpDialog == null) {
                answerOpDialog = new AnswerChooseTipsDialog(this, info) {
                    @Override
                    protected void onCancel() {
                        dismiss();
                        opQue = false;
                    }
                };
            }
            opQue = true;
            answerOpDialog.show();
        }
    }

    /**
     * 加载问答详情
     */
    private void loadDetailData() {
        dialog.show();
        // onNext closes the screen on an "error" status. Otherwise it replaces info, fills the
        // views and rebuilds the menu. onError shows a toast and closes the screen. onCompleted
        // stops the pull-to-refresh indicator.
        qaService.questionDetail(id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorObserver<FFResponse<QuestionDetailModel>>() {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        dialog.dismiss();
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        ToastUtils.showShort(mContext, "获取问答详情失败");
                        dialog.dismiss();
                        finish();
                    }

                    @Override
                    public void onNext(FFResponse<QuestionDetailModel> response) {
                        dialog.dismiss();
                        if ("error".equals(response.status)) {
                            ToastUtils.showShort(mContext, "获取问答详情失败，" + response.error);
                            finish();
                        } else {
                            info = response.data;
                            setDataToView();
                            // Makes onCreateOptionsMenu run again, so the share item's visibility
                            // follows the newly loaded status.
                            supportInvalidateOptionsMenu();
                        }
                    }
                });
    }

    /**
     * 将问答数据填充到视图中
     */
    private void setDataToView() {
        headHolder.setData(info,mContext.userMeta.userId);
        initExpertInfo();
        //设置关注事件
        headHolder.setOnFollowClick(new QuestionFavorClick(mContext, R.mipmap.follow_0, R.mipmap.follow_1,
                qaService) {
            @Override
            public void onClick(View v) {
                if (QuestionDetailActivity.this.info.followed) {
                    setResult(UserConstant.RES_QUE_UNFOLLOW);
                } else {
                    setResult(UserConstant.RES_QUE_FOLLOW);
                }
                super.onClick(v);
            }

            @Override
            public void noLoginAdd() {
                // Replaces the empty base noLoginAdd so that a tap without login opens the login
                // screen with REQ_FOLLOW.
                startActivity(WXLoginActivity.class, UserConstant.REQ_FOLLOW);
            }
        });
        // Runs after every fill, so the author is offered the operation dialog again after each
        // load or refresh.
        showAnswerOp();
    }

    /**
     * Trade serial number from the last goPay, needed when onResume queries the payment result.
     */
    private String tradeSn;

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the preload dialog on every resume, including the launch with a passed-in model
        // and returns from the share or pay screens.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Resume dispatch: a pending answer operation comes first. Otherwise a completed share
        // re-runs the listen check, and failing that, a completed payment queries the trade
        // status.
        if (opQue) {
            if (answerOpDialog != null) {
                answerOpDialog.onHandleSuccess();
            }
        } else {
            // After a share, the unlock dialog closes and checkListen runs again, showing the
            // preload dialog with a loading message.
            if (CacheHelper.instance.getShareStatusAndRemove()) {
                if(unlockDialog != null){
                    unlockDialog.dismiss();
                }
                dialog.setMessage("加载中...");
                answerHolder.checkListen(dialog);
            } else if (CacheHelper.instance.getPayStatus()) {
                //成功支付完成
                RetrofitHelper.instance().create(WechatService.class).clientStatus(tradeSn)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ErrorObserver<FFResponse<String>>() {
                            @Override
                            public void onNext(FFResponse<String> response) {
                                if (response != null && "success".equals(response.status)) {
                                    if (!"success".equals(response.data)) {
                                        info.expertAnswer.contentUrl = response.data;
                                        //开始播放
                                        answerHolder.startPlay(response.data);
                                    }
                                }
                            }
                        });
                // The pay flag is cleared right after subscribing, not when the response arrives,
                // so a later resume does not send the query again.
                CacheHelper.instance.removePay();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (info != null) {
            switch (v.getId()) {
                case R.id.relation_layout: {
                    if (info.relateQa != null) {
                        // Opens another instance of this activity for the related question,
                        // passing only its id so the detail is loaded fresh.
                        final Intent detailIntent = new Intent(this, QuestionDetailActivity.class);
                        detailIntent.putExtra(QuestionDetailActivity.PARAM_ID, info.relateQa.id);
                        startActivity(detailIntent);
                    }
                    break;
                }
            }
        }

    }

    private void showAnswerTips() {
        // Answer eligibility: a viewer who is not an expert gets the apply-to-be-an-expert tips
        // dialog. Status 1 opens ExpertAnswerActivity and closes this screen. Status 0 shows an
        // under-review toast, and -100 shows a rejected toast. Any other status does nothing.
        if (mContext.expert == null) {
            new AnswerTipsDialog(this).show();
        } else if (mContext.expert.status == 1) {
            Intent intent = new Intent(mContext, ExpertAnswerActivity.class);
            intent.putExtra("id", id);
            startActivity(intent);
            finish();
        } else if (mContext.expert.status == 0) {
            ToastUtils.showShort(mContext, "您的申请正在审核中...");
        } else if(mContext.expert.status == -100){
            ToastUtils.showShort(mContext, "您的申请未通过审核，请重新申请");
        }
    }

    /**
     * 支付流程帮手
     */
    private PayHelper payHelper() {
        if (payHelper == null) {
            payHelper = new PayHelper();
        }
        return payHelper;
    }

    @Override
    public void onBackPressed() {
        // Back goes ahead only when headHolder.onBack() returns true; false keeps the screen open.
        // The hidden-answer result is set before the activity ends, and the player is released
        // afterwards.
        if (headHolder.onBack()) {
            if (info != null && info.expertAnswer != null && !info.expertAnswer.showCenter) {
                setResult(UserConstant.RES_ANS_HIDE);
            }
            super.onBackPressed();
            answerHolder.release();
        }
    }

    @Override
    public void finish() {
        // 视图尚未初始化时直接关闭
        if (headHolder == null) {
            super.finish();
            return;
        }
        // The gate from onBackPressed is repeated here, because the load failures, the answer flow
        // and the login shortcut all end through finish(). Those exits therefore set the same
        // result and release the player too.
        if (headHolder.onBack()) {
            if (info != null && info.expertAnswer != null && !info.expertAnswer.showCenter) {
                setResult(UserConstant.RES_ANS_HIDE);
            }
            super.finish();
            answerHolder.release();
        }
    }

    /**
     * Tips dialog for a viewer who is not an expert. Both buttons dismiss it, and one of them
     * opens ApplyInfoActivity.
     */
    class AnswerTipsDialog extends Dialog implements View.OnClickListener {

        public AnswerTipsDialog(Context context) {
            super(context, R.style.light_dialog);
            setContentView(R.layout.answer_tips_dialog);
            initClick();
        }

        private void initClick() {
            findViewById(R.id.close_this).setOnClickListener(this);
            findViewById(R.id.go_apply_expert).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.close_this:
                    dismiss();
                    break;
                case R.id.go_apply_expert:
                    dismiss();
                    startActivity(ApplyInfoActivity.class);
                    break;

            }
        }
    }

    private UnlockDialog unlockDialog;

    /**
     * The share helper and the unlock dialog are built lazily and kept. A tap shows the preload
     * dialog and shares a fixed image, and it clears opQue so the next onResume takes the
     * share-status path.
     */
    public void showUnlockDialog() {
        if (shareHelper == null) {
            shareHelper = new ShareHelper(this);
        }
        if (unlockDialog == null) {
            unlockDialog = new UnlockDialog(this) {
                @Override
                public void onClick(View v) {
                    dialog.setMessage("正在调起微信分享");
                    dialog.show();
                    opQue = false;
                    Bitmap bitmap = BitmapFactory.decodeResource(mResources, R.mipmap.im_task_share);
                    shareHelper.shareImg(bitmap, null, 1);
                }
            };
        }
        unlockDialog.show();
    }
}
