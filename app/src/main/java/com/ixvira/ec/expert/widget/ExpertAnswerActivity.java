/*
 * Records a spoken answer to one question as an MP3, lets the expert play it back, then uploads it
 * and submits it as the answer. onCreate reads the question id, binds the recorder to a temporary
 * file and loads the question; its status decides, through setStatus, whether the answer area
 * stays shown. Taps on the record button move recordStatus through -1 ready, 0 recording, 1
 * recorded and 2 playing, while mPollTask refreshes the volume icon and timer on mHandler during
 * recording. Confirm uploads the file through UploadHelper, and once a remote URL comes back
 * goCreateAnswer submits it. finish stops recording and playback and deletes the temporary file.
 */
package com.ixvira.ec.expert.widget;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.czt.mp3recorder.MP3Recorder;
import com.ixvira.ec.R;
import com.ixvira.ec.qa.AnswerListenHelper;
import com.ixvira.ec.qa.QDetailHeadHolder;
import com.ixvira.ec.qa.model.CheckListenModel;
import com.ixvira.ec.qa.model.QuestionDetailModel;
import com.ixvira.ec.qa.service.QuestionService;
import com.ixvira.ec.qa.widget.PlayTipsDialog;
import com.ixvira.ec.qa.widget.QuestionFavorClick;
import com.ixvira.ec.user.UploadHelper;
import com.ixvira.ec.user.UserUtils;
import com.ixvira.ec.user.model.UploadData;
import com.ixvira.ec.user.widget.WebViewActivity;
import com.ixvira.ec.widget.BaseActivity;
import com.ixvira.mb.commons.http.ErrorObserver;
import com.ixvira.mb.commons.http.FFResponse;
import com.ixvira.mb.commons.http.RetrofitHelper;
import com.ixvira.mb.commons.widget.PreloadDialog;
import com.ixvira.mb.commons.widget.ToastUtils;

import java.io.File;
import java.io.IOException;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ExpertAnswerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Delay in milliseconds between runs of mPollTask, so the icon and timer refresh ten times a
     * second.
     */
    private static final int POLL_INTERVAL = 100;

    QDetailHeadHolder headHolder;
    private long id;
    private PreloadDialog dialog;

    private QuestionService qaService;

    /**
     * Temporary recording. Every take is written to this same file, because buildVoiceName creates
     * it only once.
     */
    private File mp3File;
    private String voiceName;

    private Handler mHandler = new Handler();
    private MP3Recorder mp3Recorder;

    /**
     * -1 ready, 0 recording, 1 recorded and ready to play, 2 playing; handleRecord switches on it.
     */
    private int recordStatus = -1;    // 记录状态
    /**
     * voiceStartMils is set when a take begins and voiceEndMils when stop() runs. Their difference
     * decides the 5 second minimum and gives the length that is submitted.
     */
    private long voiceStartMils;
    private long voiceEndMils;

    private View answerLayout; //回答区域
    ImageView recordImgView;
    private TextView answerTips; //回答提示
    private View cannotLayout; //不可回答区域
    private TextView cannotTips; //无法回答提示

    private View retryView; //重试
    private View confirmView; //确认回答
    private TextView recordTips;
    private TextView secView;

    private QuestionDetailModel info;
    /**
     * URL of the uploaded recording. It stays null until an upload succeeds, and resetStatus sets
     * it back to null so that a new take is uploaded again.
     */
    private String remoteAudioUrl;

    private AnswerListenHelper listenHelper;

    private UploadHelper uploadHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_answer_activity);
        showBackInTitle();
        // The hardware volume keys control media volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // A missing id falls back to 0.
        id = mExtras.getLong("id", 0);
        buildVoiceName();
        // The recorder is bound to mp3File here, so buildVoiceName must run first.
        mp3Recorder = new MP3Recorder(mp3File);
        headHolder = new QDetailHeadHolder(this, mResources);
        // onPrepared re-enables the record button, which handleRecord disables when playback
        // starts. onCompletion returns the page to the recorded state.
        listenHelper = new AnswerListenHelper(null, mContext) {
            @Override
            protected void onPrepared() {
                recordImgView.setEnabled(true);
            }

            @Override
            public void onChange() {

            }

            @Override
            protected void onPlayStart(String contentUrl) {

            }

            @Override
            protected void goPay(CheckListenModel data) {

            }

            @Override
            public void onCompletion(MediaPlayer mp) {
                setEndPlayStatus();
            }
        };
        initView();
        loadDetailData();
        // The tips dialog appears only while the cached flag is unset, and the flag is set at
        // once, so it is shown a single time.
        if (!UserUtils.isShowExpertTips()) {
            new PlayTipsDialog(this, 1).show();
            UserUtils.cacheShowExpertTips();
        }
    }

    private void initView() {
        headHolder.injectViews();
        qaService = RetrofitHelper.instance().create(QuestionService.class);
        dialog = new PreloadDialog(this, false);

        recordImgView = (ImageView) findViewById(R.id.record_img);
        answerTips = (TextView) findViewById(R.id.answer_tips);
        answerLayout = findViewById(R.id.answer_layout);
        cannotTips = (TextView) findViewById(R.id.cannot_tips);
        cannotLayout = findViewById(R.id.cannot_answer_layout);
        secView = (TextView) findViewById(R.id.answer_sec);
        retryView = findViewById(R.id.retry);
        recordImgView.setOnClickListener(this);
        retryView.setOnClickListener(this);
        confirmView = findViewById(R.id.confirm_answer);
        recordTips = (TextView) findViewById(R.id.record_tips);
        confirmView.setOnClickListener(this);
        headHolder.setOnFollowClick(new QuestionFavorClick(mContext, R.mipmap.follow_0, R.mipmap.follow_1, qaService));
        findViewById(R.id.play_with_jd).setOnClickListener(this);
    }

    private void loadDetailData() {
        // The blocking dialog is dismissed on every path. A failed load closes the page through
        // finish.
        dialog.show();
        qaService.questionDetail(id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorObserver<FFResponse<QuestionDetailModel>>() {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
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
                        if (response == null) {
                            ToastUtils.showShort(mContext, "获取问答详情失败");
                            finish();
                        } else if ("error".equals(response.status)) {
                            ToastUtils.showShort(mContext, "获取问答详情失败，" + response.error);
                            finish();
                        } else {
                            info = response.data;
                            headHolder.setData(info, mContext.userMeta.userId);
                            setStatus();
                        }
                    }
                });
    }


    private void setStatus() {
        // The checks run in order and the first match wins: status 3 or 4 shows the expired tip,
        // -4 the closed tip, then answered, then answerStatus 1. For example, status 3 with
        // answered true shows the expired tip. Any other case leaves the answer area as laid out.
        if (info.status == 4 || info.status == 3) {
            answerLayout.setVisibility(View.GONE);
            cannotLayout.setVisibility(View.VISIBLE);
            cannotTips.setText(R.string.answer_expired_tips);
        } else if (info.status == -4) {
            answerLayout.setVisibility(View.GONE);
            cannotLayout.setVisibility(View.VISIBLE);
            cannotTips.setText(R.string.answer_close_tips);
        } else if (info.answered) {
            answerLayout.setVisibility(View.GONE);
            cannotLayout.setVisibility(View.VISIBLE);
            cannotTips.setText(R.string.answer_answered_tips);
        } else if (info.answerStatus == 1) {
            answerLayout.setVisibility(View.GONE);
            cannotLayout.setVisibility(View.VISIBLE);
            cannotTips.setText(R.string.answer_expert_tips);
        }
    }

    private void updateVolumeIcon(int vol) {
        // Maps the recorder's volume to one of four icons: below 45, 45 to 59, 60 to 69, and 70 or
        // more. A volume of 62 shows im_record2.
        if (vol < 45) {
            recordImgView.setImageResource(R.mipmap.im_record0);
        } else if (vol < 60) {
            recordImgView.setImageResource(R.mipmap.im_record1);
        } else if (vol < 70) {
            recordImgView.setImageResource(R.mipmap.im_record2);
        } else {
            recordImgView.setImageResource(R.mipmap.im_record3);
        }
    }

    private Runnable mSleepTask = new Runnable() {
        public void run() {
            stop();
        }
    };

    private Runnable mPollTask = new Runnable() {
        // Reposts itself every POLL_INTERVAL until stop() clears the handler or the 300 second cap
        // is reached. Elapsed seconds count from voiceStartMils. From 60 on they split into
        // minutes and a remainder, so 75.3 seconds shows 1′15.3″, while 12.0 seconds shows 12.0″.
        public void run() {
            updateVolumeIcon(mp3Recorder.mVolume);
            double sec = (System.currentTimeMillis() - voiceStartMils) / 1000.0;
            if (sec >= 60) {
                int min = (int) sec / 60;
                double second = sec % 60;
                secView.setText(String.format("%s′%.1f″", min, second));
            } else {
                secView.setText(String.format("%.1f″", sec));
            }

            if (sec >= 300) { //上限5分钟
                stop();
            } else {
                mHandler.postDelayed(mPollTask, POLL_INTERVAL);
            }
        }
    };

    private void start() {
        try {
            mp3Recorder.start();
        } catch (IOException e) {
            e.printStackTrace();
            // Nothing is being recorded, so the page goes back to ready.
            ToastUtils.showShort(mContext, "录音失败");
            resetStatus();
            return;
        }
        // The first poll is posted only after the recorder has started.
        mHandler.postDelayed(mPollTask, POLL_INTERVAL);
    }

    private void stop() {
        // Clears every pending post on mHandler, which ends the mPollTask loop.
        mHandler.removeCallbacksAndMessages(null);
        mp3Recorder.stop();
        voiceEndMils = System.currentTimeMillis();
        // A take of 5000 ms or less, for example one stopped at 4.8 s, is discarded with a toast
        // and the page returns to ready. Longer takes enable retry and confirm and allow playback.
        if (voiceEndMils - voiceStartMils <= 5 * 1000) {
            ToastUtils.showShort(mContext, "录制时间不可小于5秒钟");
            resetStatus();
        } else {
            recordImgView.setImageResource(R.mipmap.im_record_play);
            recordStatus = 1;
            retryView.setEnabled(true);
            confirmView.setEnabled(true);
            recordTips.setText(R.string.record_tips_listen);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.play_with_jd:
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("title", mResources.getString(R.string.handbook));
                intent.putExtra("url", "http://docs.example/guide.htm");
                startActivity(intent);
                break;
            case R.id.record_img:
                handleRecord();
                break;
            case R.id.retry:
                // Retry first stops any playback; resetStatus then drops the take and the uploaded
                // URL.
                if (listenHelper.isPlaying) {
                    listenHelper.stopMusic();
                }
                // A take still recording is dropped: the recorder and its poll stop.
                if (mp3Recorder.isRecording()) {
                    mHandler.removeCallbacksAndMessages(null);
                    mp3Recorder.stop();
                }
                resetStatus();
                break;
            case R.id.confirm_answer:
                confirmView.setEnabled(false);
                // It stays disabled while the upload and the answer are sent; a failure enables it
                // again. The first confirm uploads the file, and upload success then submits. Once
                // an upload has set remoteAudioUrl, later confirms submit directly without
                // uploading again.
                if (remoteAudioUrl == null) {
                    UploadData record = new UploadData();
                    // The upload takes the local file path in picUrl, with kind audio. The
                    // onSuccess in getUploadHelper then calls goCreateAnswer.
                    record.picUrl = mp3File.getAbsolutePath();
                    record.kind = "audio";
                    record.desc = "录音";
                    getUploadHelper().upload(record);
                } else { // 直接请求提交
                    goCreateAnswer();
                }
                break;
        }
    }

    private void resetStatus() {
        // Returns to the ready state: it releases the player, disables confirm and clears
        // remoteAudioUrl so that the next confirm uploads again. Retry keeps its enabled state.
        recordStatus = -1;
        secView.setText("0″");
        listenHelper.isPlaying = false;
        listenHelper.release();
        recordImgView.setImageResource(R.mipmap.im_record_start);
        confirmView.setEnabled(false);
        recordTips.setText(R.string.record_tips_ready);
        remoteAudioUrl = null;
    }

    /**
     * Each tap acts on recordStatus: -1 starts a take, 0 stops it, 1 starts playback and disables
     * the button until the player is prepared, and 2 stops playback and returns to 1.
     */
    private void handleRecord() {
        switch (recordStatus) {
            case -1:
                buildVoiceName();
                recordStatus = 0;
                voiceStartMils = System.currentTimeMillis();
                recordTips.setText(R.string.record_tips_end);
                start();
                break;
            case 0:
                stop();
                break;
            case 1:
                recordImgView.setEnabled(false);
                listenHelper.playMusic(mp3File.getAbsolutePath());
                listenHelper.isPlaying = true;
                recordImgView.setImageResource(R.mipmap.im_record_stop);
                recordTips.setText(R.string.record_tips_stop);
                recordStatus = 2;
                break;
            case 2:
                listenHelper.stopMusic();
                setEndPlayStatus();
                recordTips.setText(R.string.record_tips_listen);
                break;
        }
    }

    /**
     * Both a tap during playback and the player's onCompletion use this, so either one returns the
     * page to the recorded state.
     */
    private void setEndPlayStatus() {
        listenHelper.isPlaying = false;
        recordStatus = 1;
        recordImgView.setImageResource(R.mipmap.im_record_play);
    }


    private void buildVoiceName() {
        // Only the first call creates the name and the file; later calls keep them.
        if (voiceName == null) {
            voiceName = System.currentTimeMillis() + ".mp3";
            mp3File = new File(mContext.getTmpPath(), voiceName);
        }
    }


    /**
     * 提交回答数据
     */
    private void goCreateAnswer() {
        // The length is sent in whole seconds, truncated: a take running from 0 to 12,800 ms gives
        // 12.
        int len = (int) ((voiceEndMils - voiceStartMils) / 1000);
        qaService.answer(info.id, remoteAudioUrl, len)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorObserver<FFResponse<String>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        ToastUtils.showShort(mContext, "回答失败，请重试");
                        confirmView.setEnabled(true);
                    }

                    @Override
                    public void onNext(FFResponse<String> response) {
                        // Every failure re-enables confirm, which onClick disabled. Success
                        // returns RESULT_OK to the caller and closes the page.
                        if (response == null) {
                            ToastUtils.showShort(mContext, "回答失败，请重试");
                            confirmView.setEnabled(true);
                        } else if ("error".equals(response.status)) {
                            ToastUtils.showShort(mContext, response.error);
                            confirmView.setEnabled(true);
                        } else {
                            ToastUtils.showShort(mContext, "回答成功");
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                });
    }

    /**
     * Built on first use and shares the page's PreloadDialog. Success stores response.data as
     * remoteAudioUrl before submitting; failure re-enables confirm.
     */
    public UploadHelper getUploadHelper() {
        if (uploadHelper == null) {
            uploadHelper = new UploadHelper(mContext, dialog) {
                @Override
                protected void onSuccess(FFResponse<String> response) {
                    remoteAudioUrl = response.data;
                    goCreateAnswer();
                }

                @Override
                protected void onFailed() {
                    confirmView.setEnabled(true);
                }
            };
        }
        return uploadHelper;
    }


    @Override
    public void finish() {
        // The page closes only when headHolder.onBack() returns true. Before closing, any take in
        // progress is stopped, playback is released and the temporary MP3 is deleted. Load
        // failures and a successful answer also come through here.
        if (headHolder.onBack()) {
            if (mp3Recorder.isRecording()) {
                mHandler.removeCallbacksAndMessages(null);
                mp3Recorder.stop();
            }
            if (listenHelper.isPlaying) {
                listenHelper.release();
            }
            deleteMp3File();
            super.finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through finish so that the same cleanup runs.
        finish();
    }

    private void deleteMp3File() {
        if (mp3File != null && mp3File.exists()) {
            mp3File.delete();
        }
    }
}
