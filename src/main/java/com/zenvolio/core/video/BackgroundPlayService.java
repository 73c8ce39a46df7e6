/*
 * Plays a media source inside a started Service. Each start command releases any earlier player
 * and prepares a new one asynchronously. Once prepared, it seeks to the given position and starts.
 */
package com.zenvolio.core.video;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays a video's sound ("source") from a position ("position", ms) while the user looks at
 * another screen; stopping the service stops it.
 */
public class BackgroundPlayService extends Service {

    private MediaPlayer player;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A new start command replaces the playback that is running instead of adding a second
        // player.
        release();
        final int position = intent.getIntExtra("position", 0);
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.seekTo(position);
                mp.start();
            }
        });
        try {
            player.setDataSource(intent.getStringExtra("source"));
            // prepareAsync keeps the main thread free; the seek and start wait for onPrepared.
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException e) {
            // A source that can't be set ends the service, and onDestroy then releases the
            // unprepared player.
            stopSelf();
        }
        // Not sticky: a service killed by the system isn't restarted, so onStartCommand never sees
        // a null intent.
        return START_NOT_STICKY;
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
