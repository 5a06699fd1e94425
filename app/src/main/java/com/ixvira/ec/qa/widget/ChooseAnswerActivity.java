/*
 * Lets the asker listen to an expert's answer and then choose or reject it. onCreate reads the
 * question id, shows a progress dialog and loads the detail. A question with status 0 or 3 is
 * shown here; any other status is forwarded to QuestionDetailActivity, and this screen finishes.
 * Tapping play reveals the choose and reject buttons. The reward and share dialog is offered when
 * playback ends on an answer with status 1 and op at or below zero, or after a successful choose,
 * unless the question type is 1. Choose and reject report their outcome to the caller as an OK
 * result with a "status" extra. onResume passes WeChat results on to the reward dialog.
 */
package com.ixvira.ec.qa.widget;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ixvira.ec.R;
import com.ixvira.ec.qa.AnswerListenHelper;
import com.ixvira.ec.qa.QuestionImageHelper;
import com.ixvira.ec.qa.model.CheckListenModel;
import com.ixvira.ec.qa.model.QuestionDetailModel;
import com.ixvira.ec.qa.service.QuestionService;
import com.ixvira.ec.service.AnswerService;
import com.ixvira.ec.utils.FFViewUtils;
import com.ixvira.ec.widget.BaseActivity;
import com.ixvira.mb.commons.http.ErrorObserver;
import com.ixvira.mb.commons.http.FFResponse;
import com.ixvira.mb.commons.http.RetrofitHelper;
import com.ixvira.mb.commons.widget.PreloadDialog;
import com.ixvira.mb.commons.widget.ToastUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ChooseAnswerActivity extends BaseActivity implements View.OnClickListener {

    TextView queNameView, createTimeView, priceView;

    /**
     * Question id from the "id" extra, or 0 when the extra is absent. Every detail request uses
     * it.
     */
    public long id;
    QuestionService questionService;
    private AnswerService answerService;

    SwipeRefreshLayout refreshLayout;
    /**
     * Null until the first successful detail response. The click handlers and player callbacks
     * read it and its expertAnswer, so they depend on that load.
     */
    QuestionDetailModel info;
    private QuestionAnswerHolder answerHolder;


    /**
     * These are assigned after initAdapter. The holder's callbacks touch them only on a click or a
     * cancel.
     */
    View listenLayout, chooseLayout;
    /**
     * Created once on first need and reused, so its tradeSn and progress dialog persist between
     * showings and onResume can reach it.
     */
    private AnswerChooseTipsDialog answerOpDialog;
    private QuestionImageHelper questionImageHelper;

    /**
     * One progress dialog shared by the initial load, choose, reject and the holder's listen
     * check.
     */
    PreloadDialog dialog;
    AnswerListenHelper answerListenHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_answer_activity);
        showBackInTitle();
        id = mExtras.getLong("id", 0);
        questionService = RetrofitHelper.instance().create(QuestionService.class);
        answerService = RetrofitHelper.instance().create(AnswerService.class);
        dialog = new PreloadDialog(this);
        initViews();
        loadData();
    }

    private void showChooseDialog() {
        // Questions of type 1 never get the reward or share offer.
        if (info.type == 1) {
            return;
        }
        // The dialog is built lazily because it needs info, which exists only after loading.
        if (answerOpDialog == null) {
            answerOpDialog = new AnswerChooseTipsDialog(this, info) {
                @Override
                protected void onCancel() {
                    dismiss();
                    chooseLayout.setVisibility(View.GONE);
                    listenLayout.setBackgroundColor(mResources.getColor(R.color.white));
                }
            };
        }
        answerOpDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from WeChat resumes this activity, so the dialog checks the cached share and
        // pay flags here.
        if (answerOpDialog != null) {
            answerOpDialog.onHandleSuccess();
        }
    }

    private void initViews() {
        queNameView = (TextView) findViewById(R.id.main_title);
        createTimeView = (TextView) findViewById(R.id.create_time);
        priceView = (TextView) findViewById(R.id.que_price);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        initAdapter();
        chooseLayout = findViewById(R.id.choose_layout);
        // Shown before loadData runs; loadData's onCompleted or onError dismisses it.
        dialog.show();
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

        findViewById(R.id.choose_btn).setOnClickListener(this);
        findViewById(R.id.unchoose_btn).setOnClickListener(this);

        listenLayout = findViewById(R.id.listen_layout);
    }

    private void initAdapter() {
        // onChange and goPay do nothing here, so this screen reacts only to preparation, start and
        // completion of playback.
        answerListenHelper = new AnswerListenHelper(answerService, mContext) {
            @Override
            public void onChange() {

            }

            @Override
            protected void onPrepared() {
                Log.e("onPre", "pre");
                // The play control is enabled once the player has prepared the audio.
                answerHolder.playLayout.setEnabled(true);
            }

            @Override
            protected void onPlayStart(String url) {
                // The first URL played is cached on the answer, so later taps call play directly
                // instead of running the listen check again.
                if (ChooseAnswerActivity.this.info.expertAnswer.contentUrl == null) {
                    ChooseAnswerActivity.this.info.expertAnswer.contentUrl = url;
                }
            }

            @Override
            protected void goPay(CheckListenModel checkListenModel) {

            }

            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.e("PLAY", "COMPLETION");
                answerHolder.stop();
                // For example, an answer with status 1 and op 0 offers the dialog when playback
                // ends, but one with op 1 does not.
                if (ChooseAnswerActivity.this.info.expertAnswer.status == 1
                        && ChooseAnswerActivity.this.info.expertAnswer.op <= 0) {
                    showChooseDialog();
                }
            }
        };
        answerHolder = new QuestionAnswerHolder(findViewById(R.id.answer_layout), answerListenHelper, mContext, false) {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.play_layout:
                        // A null contentUrl means no URL has been obtained yet, so the listen
                        // check runs with the shared progress dialog.
                        if (info.expertAnswer.contentUrl == null) {
                            checkListen(ChooseAnswerActivity.this.dialog);
                        } else {
                            play();
                        }
                        // On questions with status 0 or 3, the tap also reveals the choose and
                        // reject buttons and highlights the listen area.
                        if (info.status == 0 || info.status == 3) {
                            listenLayout.setBackgroundResource(R.drawable.bg_f9_radius2);
                            chooseLayout.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        answerHolder.injectViews();
    }

    /**
     * Also runs on pull-to-refresh. Each successful response replaces info and rebuilds the views
     * from it.
     */
    public void loadData() {
        questionService.questionDetail(id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorObserver<FFResponse<QuestionDetailModel>>() {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        dialog.dismiss();
                        if (info == null) {
                            // A failed response has already told why and finished.
                            if (!isFinishing()) {
                                ToastUtils.showShort(mContext, "未找到该问题");
                                finish();
                            }
                            return;
                        }
                        // Stops the spinner only when a pull started this load.
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        ToastUtils.showShort(mContext, "请求失败");
                        dialog.dismiss();
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(FFResponse<QuestionDetailModel> response) {
                        if (response == null) {
                            ToastUtils.showShort(mContext, "请求失败");
                            finish();
                        } else {
                            // Only the status "success" is accepted. Any other status finishes the
                            // screen after showing the server's error text.
                            if ("success".equals(response.status)) {
                                info = response.data;
                                initInfo();
                            } else {
                                ToastUtils.showShort(mContext, response.error);
                                finish();
                            }
                        }
                    }
                });
    }


    private void initInfo() {
        if (info == null) {
            return;
        }
        // Statuses 0 and 3 are the ones this screen handles; the same pair gates the choose
        // buttons in the play click.
        if (info.status == 0 || info.status == 3) {
            queNameView.setText(info.title);
            createTimeView.setText(info.createTime);
            // A targetUser of zero or less hides the price. Otherwise FFViewUtils formats
            // info.price into the view.
            if (info.targetUser <= 0) {
                priceView.setVisibility(View.GONE);
            } else {
                FFViewUtils.setPrice(priceView, info.price);
            }
            answerHolder.setData(info);
            // A new image helper is built on every load, replacing the one from the previous load.
            questionImageHelper = new QuestionImageHelper(this, info.images);
            questionImageHelper.init();
        } else {
            // The whole model is passed as the "info" extra, so the detail screen needs no second
            // request.
            Intent intent = new Intent(this.mContext, QuestionDetailActivity.class);
            intent.putExtra("info", info);
            startActivity(intent);
            finish();
        }

    }


    @Override
    public void finish() {
        // While the enlarged image pager is open, finish only closes the pager and the activity
        // stays. This includes finish calls from the load handlers.
        if (questionImageHelper != null && questionImageHelper.showBig) {
            questionImageHelper.hideViewPager();
        } else {
            super.finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the enlarged image pager if it is open.
        if (questionImageHelper != null && questionImageHelper.showBig) {
            questionImageHelper.hideViewPager();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_btn:
                // Both buttons read info.expertAnswer, so they rely on the detail having loaded.
                dialog.show();
                answerService.choose(info.expertAnswer.id).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ErrorObserver<FFResponse<String>>() {
                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                dialog.dismiss();
                                ToastUtils.showShort(mContext, "请求出错");
                            }

                            @Override
                            public void onNext(FFResponse<String> response) {
                                dialog.dismiss();
                                if (response == null) {
                                    ToastUtils.showShort(mContext, "请求出错");
                                } else {
                                    if ("success".equals(response.status)) {
                                        Intent intent = new Intent();
                                        intent.putExtra("status", 1);
                                        // The result with status 1 is set before either branch, so
                                        // the caller gets it even if the user later leaves from
                                        // the reward dialog.
                                        setResult(Activity.RESULT_OK, intent);
                                        // A type 1 question closes at once. Other types offer
                                        // reward or share first, and the screen stays open.
                                        if (info.type == 1) {
                                            finish();
                                        } else {
                                            showChooseDialog();
                                        }
                                    } else {
                                        ToastUtils.showShort(mContext, response.error);
                                    }
                                }
                            }
                        });
                break;
            case R.id.unchoose_btn:
                dialog.show();
                answerService.unChoose(info.expertAnswer.id).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ErrorObserver<FFResponse<String>>() {
                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                dialog.dismiss();
                                ToastUtils.showShort(mContext, "请求出错");
                            }

                            @Override
                            public void onNext(FFResponse<String> response) {
                                dialog.dismiss();
                                if (response == null) {
                                    ToastUtils.showShort(mContext, "请求出错");
                                } else {
                                    if ("success".equals(response.status)) {
                                        // A question with status 1 returns status 4 and closes.
                                        // Any other status opens AnswerUnChooseTipsDialog, which
                                        // sets the result itself.
                                        if (info.status == 1) {
                                            Intent intent = new Intent();
                                            intent.putExtra("status", 4);
                                            setResult(Activity.RESULT_OK, intent);
                                            finish();
                                        } else {
                                            new AnswerUnChooseTipsDialog(ChooseAnswerActivity.this, info.id, questionService).show();
                                        }
                                    } else {
                                        // A non-success status shows the server's error text, and
                                        // the screen stays as it was.
                                        ToastUtils.showShort(mContext, response.error);
                                    }
                                }
                            }
                        });
                break;
            default:
                break;
        }
    }

}
