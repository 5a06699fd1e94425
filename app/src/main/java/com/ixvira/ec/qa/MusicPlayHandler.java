/*
 * Plays one audio source at a time through a single MediaPlayer and reports start, end and errors
 * to an optional listener. playMusic creates the player if needed, stops and resets it, sets the
 * new source and prepares it on the calling thread. The prepared listener starts playback and
 * calls onStart, while completion routes into stopMusic. stopMusic stops and releases the player
 * but keeps the field set, and the next playMusic detects the released player and replaces it.
 */
package com.ixvira.ec.qa;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * 音乐播放控制器
 */

public class MusicPlayHandler {
    private MediaPlayer mMediaPlayer;

    OnPlayChangeListener onPlayChange;

    public void playMusic(String audioUrl) {
        if (mMediaPlayer == null)
            resetMediaPlayer();

        boolean isPlaying = false;
        if (audioUrl != null) {
            try {
                Log.e("PLAYING", "" + audioUrl);

                // A released or unusable player throws IllegalStateException here, and a fresh one
                // with listeners is created; this is how playback after stopMusic gets a working
                // player.
                try {
                    isPlaying = mMediaPlayer.isPlaying();
                } catch (IllegalStateException e) {
                    mMediaPlayer = null;
                    resetMediaPlayer();
                }

                if (isPlaying) {
                    mMediaPlayer.stop();
                }
                mMediaPlayer.reset();

                // Only sources starting with "http" get the music stream type set before the data
                // source.
                if (audioUrl.startsWith("http")) {
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                }
                mMediaPlayer.setDataSource(audioUrl);
                mMediaPlayer.prepare();
            } catch (Exception e) {
                if (onPlayChange != null) {
                    // Any failure while resetting, setting the source or preparing is reported as
                    // onError with what and extra both 0.
                    onPlayChange.onError(mMediaPlayer, 0, 0);
                }
            }

        }
    }

    private void resetMediaPlayer() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Natural completion goes through stopMusic, so the player is released and onOver
                // fires.
                stopMusic();
            }
        });

        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mMediaPlayer.start();
                if (onPlayChange != null)
                    onPlayChange.onStart();
            }
        });
    }

    /**
     * 停止播放
     */
    public void stopMusic() {
        if (mMediaPlayer != null) {
            boolean isPlaying = false;
            try {
                isPlaying = mMediaPlayer.isPlaying();
            } catch (IllegalStateException e) {
                mMediaPlayer = null;
                // A player that throws here is replaced with a new, unprepared one, which is then
                // released below.
                mMediaPlayer = new MediaPlayer();
            }

            if (isPlaying)
                mMediaPlayer.stop();
            try {
                mMediaPlayer.release();
            } catch (Exception e) {

            }
        }
        // onOver fires even when no player was ever created.
        if (onPlayChange != null)
            onPlayChange.onOver();
    }

    public OnPlayChangeListener getOnPlayChange() {
        return onPlayChange;
    }

    public void setOnPlayChange(OnPlayChangeListener onPlayChange) {
        this.onPlayChange = onPlayChange;
    }

    public MediaPlayer getmMediaPlayer() {
        return mMediaPlayer;
    }

    public void setmMediaPlayer(MediaPlayer mMediaPlayer) {
        this.mMediaPlayer = mMediaPlayer;
    }

    /**
     * Extends the completion and error listeners; this class itself calls only onError, onStart
     * and onOver.
     */
    public interface OnPlayChangeListener extends MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
        void onChange();

        void onOver();

        void onStart();
    }
}
