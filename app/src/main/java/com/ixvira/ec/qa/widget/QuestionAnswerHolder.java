/*
 * Binds a QuestionDetailModel to a view that shows either the expert's answer with its play
 * controls or an empty panel with the question's state. setData picks the panel, setStatus chooses
 * by the question's status, showExpertInfo fills the expert details and play area, and resetCount
 * updates the listen and approval counts. Playback goes through the AnswerListenHelper given to
 * the constructor; startPlay, play, stop and release act on this row's play animation view, and
 * checkListen asks the helper to check listening for the current answer. The isDetail flag
 * switches between list row and detail page behaviour.
 */
package com.ixvira.ec.qa.widget;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvira.ec.ECApplication;
import com.ixvira.ec.R;
import com.ixvira.ec.expert.model.ExpertModel;
import com.ixvira.ec.qa.AnswerListenHelper;
import com.ixvira.ec.qa.model.AnswerModel;
import com.ixvira.ec.qa.model.QuestionDetailModel;
import com.ixvira.ec.utils.FFViewUtils;
import com.ixvira.ec.utils.ImageHelper;
import com.ixvira.mb.commons.widget.PreloadDialog;
import com.ixvira.mb.commons.widget.recycler.RecyclerHolder;

public abstract class QuestionAnswerHolder extends RecyclerHolder<QuestionDetailModel> implements View.OnClickListener {

    AnswerListenHelper answerListenHelper;
    TextView nameView;
    ImageView starView;
    TextView tapView;
    TextView timeView;
    TextView answerListen;
    TextView niceView;
    TextView audioLenView;
    TextView answerFeeView;
    SimpleDraweeView expertAvatar;
    private View expertView;
    private View emptyView;
    private View goAnswerBtn;
    public ImageView playAnimView;
    View playLayout;

    QuestionDetailModel info;
    TextView emptyDesc;
    private boolean isDetail;

    /**
     * Used only to read the login state in showExpertInfo.
     */
    private ECApplication mContext;

    public QuestionAnswerHolder(View itemView, AnswerListenHelper listenHelper, ECApplication context, boolean isDetail) {
        super(itemView);
        this.answerListenHelper = listenHelper;
        this.mContext = context;
        this.isDetail = isDetail;
    }

    public void init() {

    }

    @Override
    public void injectViews() {
        expertView = findViewById(R.id.expert_info);
        expertAvatar = (SimpleDraweeView) findViewById(R.id.expert_avatar);
        expertAvatar.setOnClickListener(this);
        nameView = (TextView) findViewById(R.id.expert_name);
        starView = (ImageView) findViewById(R.id.main_user_star);
        tapView = (TextView) findViewById(R.id.expert_title);
        emptyDesc = (TextView) findViewById(R.id.empty_desc);
        emptyView = findViewById(R.id.empty_layout);
        timeView = (TextView) findViewById(R.id.main_solve_time);
        answerListen = (TextView) findViewById(R.id.answer_listen);
        niceView = (TextView) findViewById(R.id.answer_nice);
        audioLenView = (TextView) findViewById(R.id.play_len);
        answerFeeView = (TextView) findViewById(R.id.play_fee);
        playAnimView = (ImageView) findViewById(R.id.play_view);
        playLayout = findViewById(R.id.play_layout);
        goAnswerBtn = findViewById(R.id.answer_this);
        // The answer button may be missing from the layout, so it is wired only when found;
        // setStatus checks it for null the same way.
        if(goAnswerBtn != null) {
            goAnswerBtn.setOnClickListener(this);
        }
        playLayout.setOnClickListener(this);
        expertAvatar.setOnClickListener(this);

    }

    @Override
    public void setData(QuestionDetailModel data) {
        this.info = data;
        // Without an answer the empty panel is shown and setStatus picks its text. With an answer,
        // a list row shows it whatever the status, while the detail page still lets setStatus
        // decide, so there an answered question whose status is not 1 shows the empty panel.
        if (info.expertAnswer == null) {
            expertView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            setStatus();
        } else {
            if (!isDetail) {
                expertView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                showExpertInfo(info.expertAnswer);
            } else {
                setStatus();
            }
        }
    }


    /**
     * Status 1 shows the answer and 0 shows the answer button when present, with the not yet
     * answered text. Any other status hides the button and shows the closed text.
     */
    private void setStatus() {
        if (info.status == 1) {
            expertView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            showExpertInfo(info.expertAnswer);
        } else {
            expertView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            if (info.status == 0) {
                if (goAnswerBtn != null) {
                    goAnswerBtn.setVisibility(View.VISIBLE);
                }
                emptyDesc.setText("还没有行家回答这个问题");
            } else {
                if (goAnswerBtn != null) {
                    goAnswerBtn.setVisibility(View.GONE);
                }
                emptyDesc.setText("该问题已关闭");
            }

        }
    }

    private void showExpertInfo(AnswerModel am) {
        if (am.expert != null && am.expert.verified) {
            starView.setVisibility(View.VISIBLE);
        } else {
            starView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(am.answerTime)) {
            timeView.setText(am.answerTime + "  深思熟虑后进行了回答");
        } else {
            timeView.setText("行家");
        }
        ExpertModel user = am.expert;
        if (user != null) {
            nameView.setText(TextUtils.isEmpty(user.name) ? "行家" : user.name);
            tapView.setText(TextUtils.isEmpty(user.title) ? "" : user.title);
            ImageHelper.setImg(expertAvatar, user.avatar);
        } else {
            expertAvatar.setImageURI(Uri.parse(""));
            tapView.setText("");
            nameView.setText("行家");
        }

        // Logged-out users see the listen_login text in place of the fee; for logged-in users only
        // the detail page updates the play area, from the answer's listenStatus, and a list row
        // leaves it as it was.
        if (!mContext.userMeta.isLogin()) {
            answerFeeView.setText(R.string.listen_login);
        } else {
            if (isDetail) {
                AnswerListenHelper.changePlayLayout(isDetail ? am.listenStatus : 1, answerFeeView, playLayout);
            }
        }
        resetCount();
        FFViewUtils.setAudioLen(audioLenView, am.audioLen);
    }


    public void resetCount() {
        // answerListen may be absent from the layout, in which case neither count is touched. Both
        // counts are cleared when listenCount is zero, even if niceCount is not: listenCount 5
        // with niceCount 2 shows both, listenCount 0 with niceCount 2 shows neither.
        if (answerListen != null) {
            if (info.expertAnswer.listenCount > 0) {
                answerListen.setText(info.expertAnswer.listenCount + "人听过");
                niceView.setText(info.expertAnswer.niceCount + "人认可");
            } else {
                answerListen.setText("");
                niceView.setText("");
            }
        }
    }


    public void startPlay(String audioUrl) {
        answerListenHelper.startPlay(playAnimView, audioUrl);
        // Marks the answer as listened on the bound model, so later binds of the same object see
        // listenStatus 1.
        info.expertAnswer.listenStatus = 1;
        if (isDetail){
            AnswerListenHelper.changePlayLayout(1, answerFeeView, playLayout);
        }
    }

    public void checkListen(PreloadDialog pDialog) {
        // The dialog is shown before the request and handed to the helper together with the row's
        // play views.
        pDialog.show();
        answerListenHelper.checkListen(info.expertAnswer.id, playAnimView, playLayout, pDialog);
    }


    public void release() {
        answerListenHelper.stopPlay(playAnimView);
        answerListenHelper.release();
    }

    public void play() {
        // Toggles on the helper's isPlaying flag: while playing, a tap stops playback and
        // re-enables the play area; otherwise it disables the play area and starts the answer's
        // contentUrl.
        if (answerListenHelper.isPlaying) {
            answerListenHelper.stopPlay(playAnimView);
            playLayout.setEnabled(true);
        } else {
            playLayout.setEnabled(false);
            answerListenHelper.startPlay(playAnimView, info.expertAnswer.contentUrl);
        }
    }

    public void stop() {
        answerListenHelper.stopPlay(playAnimView);
    }
}
