package com.ixvira.ec.qa;

import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvira.ec.ECApplication;
import com.ixvira.ec.R;
import com.ixvira.ec.qa.model.CheckListenModel;
import com.ixvira.ec.service.AnswerService;
import com.ixvira.ec.utils.StringUtils;
import com.ixvira.mb.commons.http.ErrorObserver;
import com.ixvira.mb.commons.http.FFResponse;
import com.ixvira.mb.commons.utils.StackTraceUtil;
import com.ixvira.mb.commons.widget.PreloadDialog;
import com.ixvira.mb.commons.widget.ToastUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Base class for playing an answer's audio together with a looping AnimationDrawable. One
 * MediaPlayer is reused across plays, and subclasses supply onPlayStart, onChange and goPay.
 */
public abstract class AnswerListenHelper implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    AnimationDrawable anim;
    Handler mHandler = new Handler();
    public boolean isPlaying;
    private MediaPlayer mMediaPlayer;
    ECApplication mContext;
    private AnswerService answerService;

    public AnswerListenHelper(AnswerService service, ECApplication context) {
        mContext = context;
        answerService = service;
    }

    /**
     * Status 0 shows the pay text and the dialog background. Statuses 1, 2 and 3 use dialog_free
     * with play, free or share text. Any other value leaves both views unchanged.
     */
    public static void changePlayLayout(int listenStatus, TextView answerFeeView, View playLayout) {
        switch (listenStatus) {
            case 0:
                answerFeeView.setText(R.string.listen_pay);
                playLayout.setBackgroundResource(R.mipmap.dialog);
                break;
            case 1:
                playLayout.setBackgroundResource(R.mipmap.dialog_free);
                answerFeeView.setText(R.string.listen_play);
                break;
            case 2:
                answerFeeView.setText(R.string.listen_free);
                playLayout.setBackgroundResource(R.mipmap.dialog_free);
                break;
            case 3:
                answerFeeView.setText(R.string.listen_share);
                playLayout.setBackgroundResource(R.mipmap.dialog_free);
                break;
        }
    }

    public void startPlay(View playView, String url) {
        onPlayStart(url);
        // The view's background must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        anim = (AnimationDrawable) playView.getBackground();
        Log.e("PLAY", url + "");
        anim.setOneShot(false);
        // Starting is posted to the looper of the thread that created this helper, not run inline.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (anim != null) {
                    anim.start();
                }
            }
        });
        isPlaying = true;
        playMusic(url);
    }

    public void stopPlay(ImageView playView) {
        isPlaying = false;
        if (anim != null) {
            anim.stop();
            // Clearing and then setting the background gives the view a fresh left_voice_anim
            // drawable, back at its first frame.
            playView.setBackgroundDrawable(null);
            playView.setBackgroundResource(R.drawable.left_voice_anim);
        }
        playView.clearAnimation();
        stopMusic();
    }

    public void playMusic(String playUrl) {

        // The player is created lazily on the first play.
        if (mMediaPlayer == null) {
            resetMediaPlayer();
        }
        if (playUrl != null) {
            stopMusic();
            try {
                mMediaPlayer.reset();
                // The stream type is set only for URLs starting with "http"; local paths keep the
                // default.
                if (playUrl.startsWith("http")) {
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                }
                mMediaPlayer.setDataSource(playUrl);
                // The source is prepared in the background, so a remote URL does no network I/O
                // on the calling thread; the prepared listener starts playback.
                mMediaPlayer.prepareAsync();
            } catch (Exception exception) {
                // Any setup failure is reported through onError with what and extra both 0.
                onError(mMediaPlayer, 0, 0);
            }
        }
    }


    private void resetMediaPlayer() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnPreparedListener(
                new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Playback starts only once the player reports it is prepared; the
                        // subclass hook runs after start.
                        mMediaPlayer.start();

                        AnswerListenHelper.this.onPrepared();
                    }
                });
    }

    protected void onPrepared() {
        Log.e("ON PRE", "onPre");
    }

    abstract protected void onPlayStart(String playUrl);

    /**
     * media player completion handler
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.e("ON com", "com");
    }

    public abstract void onChange();


    public void stopMusic() {
        if (mMediaPlayer != null) {

            // This local hides the isPlaying field of the same name.
            boolean isPlaying = false;
            try {
                isPlaying = mMediaPlayer.isPlaying();
            } catch (IllegalStateException e) {
                // Only a released player throws here; a new one with its listeners takes its place.
                resetMediaPlayer();
            }
            if (isPlaying) {
                mMediaPlayer.stop();
            }
        }
    }

    public void release() {
        if (mMediaPlayer != null) {
            stopMusic();
            try {
                mMediaPlayer.release();
            } catch (Exception e) {
                // Release failures are only logged.
                Log.e("MEDIA RELEASE", StackTraceUtil.getStackTrace(e));
            }
        }
    }

    /**
     * Media player error handler
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e("Play error", what + ",,, " + extra);
        return false;
    }

    /**
     * The dialog is dismissed on error, on failure, or once playback starts. If contentUrl is
     * empty, it is left showing for goPay.
     */
    public void checkListen(long id, final View playView, final View playLayout, final PreloadDialog dialog) {
        dialog.show();
        answerService.listen(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorObserver<FFResponse<CheckListenModel>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        dialog.dismiss();
                    }

                    @Override
                    public void onNext(FFResponse<CheckListenModel> response) {
                        if (response == null) {
                            ToastUtils.showShort(mContext, "请求失败");
                            dialog.dismiss();
                        } else if ("success".equals(response.status)) {
                            if (!StringUtils.isEmpty(response.data.contentUrl)) {
                                playLayout.setBackgroundResource(R.mipmap.dialog_free);
                                startPlay(playView, response.data.contentUrl);
                                dialog.dismiss();
                            } else {//去支付
                                goPay(response.data);
                            }
                        } else {
                            ToastUtils.showShort(mContext, response.error);
                            dialog.dismiss();
                        }
                    }
                });
    }

    protected abstract void goPay(CheckListenModel response);
}
