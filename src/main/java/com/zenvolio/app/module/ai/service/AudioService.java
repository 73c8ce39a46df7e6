/*
 * Controls a single MediaPlayer through its binder. start releases any previous player and
 * prepares the new one asynchronously; onPrepared then starts playback. setStatus is the only
 * place status changes: it restarts the one-second progress ticker and reports the new state. play
 * and pause act only from paused and playing states, and an error or onDestroy releases the player
 * back to idle.
 */
package com.zenvolio.app.module.ai.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.IOException;

/**
 * Plays a point's audio guide with Android's MediaPlayer, for the screen bound to it. It
 * reports its state (290 idle, 291 playing, 292 paused, 293 completed), the buffered percent and,
 * every second while playing, the position and length in ms.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener {

    public static final int STATE_IDLE = 290;
    public static final int STATE_PLAYING = 291;
    public static final int STATE_PAUSED = 292;
    public static final int STATE_COMPLETED = 293;

    public interface CallBack {
        void updateProgress(int percent);

        void updatePlayProgress(int progress, int max);

        void updatePlayState(int state);
    }

    private final MyBinder binder = new MyBinder();
    /**
     * Bound to the main looper, so ticks and callbacks arrive on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private int status = STATE_IDLE;
    /**
     * While the user drags the seek bar, ticks skip their report, so the bar is not pulled back
     * under the finger.
     */
    private boolean changingSeekBar;
    private CallBack callBack;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            // A tick stops the chain by not reposting once playback has left the playing state.
            if (status != STATE_PLAYING)
                return;
            if (!changingSeekBar && callBack != null)
                callBack.updatePlayProgress(player.getCurrentPosition(), player.getDuration());
            // setStatus removes any pending tick before posting, so only one chain runs at a time.
            handler.postDelayed(this, 1000);
        }
    };

    public class MyBinder extends Binder {

        public AudioService getService() {
            return AudioService.this;
        }

        /**
         * Plays the audio at the url from its start, in place of any other.
         */
        public void start(String url) {
            // Releasing first frees the old player, sets idle and cancels the ticker.
            release();
            player = new MediaPlayer();
            player.setOnPreparedListener(AudioService.this);
            player.setOnCompletionListener(AudioService.this);
            player.setOnBufferingUpdateListener(AudioService.this);
            player.setOnErrorListener(AudioService.this);
            try {
                player.setDataSource(url);
                // Returns at once; status stays idle until onPrepared.
                player.prepareAsync();
            } catch (IOException | IllegalArgumentException e) {
                // A bad data source leaves no player and an idle status.
                release();
            }
        }

        public void play() {
            // After completion the status is 293, so play does nothing; replaying needs start(url)
            // again.
            if (status != STATE_PAUSED)
                return;
            player.start();
            setStatus(STATE_PLAYING);
        }

        public void pause() {
            if (status != STATE_PLAYING)
                return;
            player.pause();
            setStatus(STATE_PAUSED);
        }

        public void release() {
            if (player != null) {
                player.release();
                player = null;
            }
            setStatus(STATE_IDLE);
        }

        public int getStatus() {
            return status;
        }

        public void setIsChangingSeekBar(boolean changing) {
            changingSeekBar = changing;
        }

        public void seekTo(int position) {
            // Ignored while idle or completed, when the player may be missing or unprepared.
            if (status == STATE_PLAYING || status == STATE_PAUSED)
                player.seekTo(position);
        }
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    private void setStatus(int status) {
        this.status = status;
        // Runs on every change, so a pause or release stops the ticks.
        handler.removeCallbacks(progress);
        if (status == STATE_PLAYING)
            handler.post(progress);
        if (callBack != null)
            callBack.updatePlayState(status);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The player starts before the status changes, so the first tick reads a running player.
        mp.start();
        setStatus(STATE_PLAYING);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setStatus(STATE_COMPLETED);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (callBack != null)
            callBack.updateProgress(percent);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        binder.release();
        return true;
    }

    @Override
    public void onDestroy() {
        // Frees the player when the service ends, even if it is still playing.
        binder.release();
        super.onDestroy();
    }
}
