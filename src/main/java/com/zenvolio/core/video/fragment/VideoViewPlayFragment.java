/*
 * Plays a room's stream with a VideoView and starts it as soon as it is prepared. The play screen
 * may call setArgumentsBundle before or after the view exists: the address is stored first and
 * played either there or in onCreateView, and playback restarts only when the address changes. For
 * a replay (status 2), a one-second ticker shows the time played and passes the second to the play
 * screen; play and onDestroyView keep that ticker to a single chain.
 */
package com.zenvolio.core.video.fragment;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.zenvolio.core.R;
import com.zenvolio.core.util.DeviceUtils;
import com.zenvolio.core.video.activity.VideoPlayNewVersionActivity;
import com.zenvolio.core.video.bean.Video;

/**
 * Plays a live room's stream, or its replay, with Android's own VideoView. A replay shows the time
 * played, and each second tells the play screen where it is, so that the slides follow it.
 */
public class VideoViewPlayFragment extends BaseAliLiveVideoFragment {

    private Video video;
    private VideoView videoView;
    private TextView playTime;
    /**
     * Created with the fragment, so it posts to the looper of the thread that built it.
     */
    private final Handler ticker = new Handler();
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            int second = videoView.getCurrentPosition() / 1000;
            // Minutes and seconds from the played position: 125000 ms gives 125 s, shown as
            // "02:05".
            playTime.setText(String.format("%02d:%02d", second / 60, second % 60));
            if (activity instanceof VideoPlayNewVersionActivity)
                ((VideoPlayNewVersionActivity) activity).videoAutoShowPPT(second);
            // Reposts itself, so the chain keeps running until play or onDestroyView removes it.
            ticker.postDelayed(this, 1000);
        }
    };

    @Override
    public void setArgumentsBundle(Video video) {
        this.video = video;
        // The same address arrives again with each poll and is ignored then, so a stream that is
        // playing is not restarted.
        if (video.getPlayUrl() != null && !video.getPlayUrl().equals(videoSource)) {
            videoSource = video.getPlayUrl();
            if (videoView != null)
                play();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video_view_play, container, false);
        videoView = (VideoView) rootView.findViewById(R.id.video_view);
        playTime = (TextView) rootView.findViewById(R.id.play_time);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.start();
            }
        });
        updateVideoLayout();
        if (videoSource != null)
            play();
        return rootView;
    }

    private void play() {
        videoView.setVideoURI(Uri.parse(videoSource));
        // Drops any tick already queued before it may post a new one, so repeated play calls never
        // stack two chains.
        ticker.removeCallbacks(tick);
        boolean replay = video.getStatus() == 2;
        playTime.setVisibility(replay ? View.VISIBLE : View.GONE);
        if (replay)
            ticker.post(tick);
    }

    @Override
    public void showScreen() {
        if (video != null && video.getStatus() == 2)
            playTime.setVisibility(View.VISIBLE);
    }

    @Override
    public void clearScreen() {
        playTime.setVisibility(View.GONE);
    }

    /**
     * Upright, the picture is 16:9 across the screen's width; sideways it fills the screen.
     */
    @Override
    public void updateVideoLayout() {
        int width = DeviceUtils.getScreenWidth();
        // Upright means the height is greater than the width: 1080 px wide gives 1080*9/16 = 607
        // px tall. Otherwise the picture fills its parent.
        int height = DeviceUtils.getScreenHeight() > width ? width * 9 / 16 : ViewGroup.LayoutParams.MATCH_PARENT;
        videoView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.CENTER));
    }

    @Override
    public int getCurrentPosition() {
        return videoView == null ? 0 : videoView.getCurrentPosition();
    }

    @Override
    public void onPause() {
        videoView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing is resumed until an address has been set.
        if (videoSource != null)
            videoView.start();
    }

    @Override
    public void onDestroyView() {
        // Stops the ticker before the views it writes to go away.
        ticker.removeCallbacks(tick);
        videoView.stopPlayback();
        super.onDestroyView();
    }
}
