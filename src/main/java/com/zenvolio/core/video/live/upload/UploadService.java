/*
 * Runs a Volley request queue and an UploadQueuedThread for as long as the service lives, and
 * relays upload events to one bound listener and to local broadcasts. progress, changed and
 * publish each post their work to the main looper, so the listener, the broadcasts and the
 * database lookups in publish all run on the main thread, whichever thread calls them. publish
 * looks up the room and its last upload task, then sends an update carrying the file list as JSON
 * and the duration in seconds. Only a successful response deletes the room and tells the list, the
 * view and the listener. onCreate must run first, since it builds both the queue and the thread.
 */
package com.zenvolio.core.video.live.upload;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.google.gson.Gson;
import com.zenvolio.core.database.bean.LiveRoom;
import com.zenvolio.core.database.bean.LiveUploadTask;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.video.live.database.DbLiveRoomUtils;
import com.zenvolio.core.video.live.database.DbLiveUploadTaskUtils;
import com.zenvolio.core.video.live.request.UpdateLiveParam;

import java.util.List;

/**
 * Uploads the kept rooms (through its {@link UploadQueuedThread}) and, once a room's files are
 * all up, publishes it as a replay and forgets it. The screen bound to it hears of the progress.
 */
public class UploadService extends Service {

    /**
     * Sent through LocalBroadcastManager each time changed() runs, before the listener's
     * onChanged.
     */
    public static final String ACTION_UPDATE_LIVE_UPLOAD_VIEW = "com.zenvolio.core.video.fragment.UPDATE_LIVE_UPLOAD_VIEW";

    /**
     * Read by isUploading; volatile so that a value written on one thread is seen by readers on
     * other threads.
     */
    static volatile boolean uploading;

    /** Hears of the uploads, on the main thread. */
    public interface UploadListener {
        void onProgress(String roomNo, int progress, String speed);

        /** a room started, stopped or waits */
        void onChanged();

        void onPublished(String roomNo);
    }

    /**
     * Every listener call and broadcast from this service is posted through this handler onto the
     * main thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private UploadQueuedThread uploadThread;
    private RequestQueue requests;
    private UploadListener listener;

    public class LocalBinder extends Binder {
        public UploadService getService() {
            return UploadService.this;
        }
    }

    public static boolean isUploading() {
        return uploading;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // With NoCache, each request goes to the network and no response is reused.
        requests = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        requests.start();
        // Built after the queue exists, because publish adds requests to that queue.
        uploadThread = new UploadQueuedThread(this);
        uploadThread.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public void onDestroy() {
        // Stops the upload thread first, then the request queue.
        uploadThread.quit();
        requests.stop();
        super.onDestroy();
    }

    public UploadQueuedThread getUploadThread() {
        return uploadThread;
    }

    /**
     * Only one listener is kept, and null clears it. Posted callbacks read the field when they
     * run, so clearing it also silences callbacks already queued.
     */
    public void setUploadListener(UploadListener listener) {
        this.listener = listener;
    }

    /**
     * The arguments are final so that the posted Runnable can carry them to the main thread
     * unchanged.
     */
    void progress(final String roomNo, final int progress, final String speed) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onProgress(roomNo, progress, speed);
            }
        });
    }

    void changed() {
        main.post(new Runnable() {
            @Override
            public void run() {
                // The broadcast goes out even when no listener is set.
                LocalBroadcastManager.getInstance(UploadService.this).sendBroadcast(new Intent(ACTION_UPDATE_LIVE_UPLOAD_VIEW));
                if (listener != null)
                    listener.onChanged();
            }
        });
    }

    /**
     * Makes the room a replay of its files; once the server has it, the room is no longer kept.
     */
    void publish(final String roomNo, final List<String> urls) {
        main.post(new Runnable() {
            @Override
            public void run() {
                // A linear scan of the current user's kept rooms; if two rooms share the number,
                // the last match wins.
                LiveRoom room = null;
                for (LiveRoom kept : DbLiveRoomUtils.getRooms(com.zenvolio.core.BaseApplication.getCurrentUserId()))
                    if (kept.getRoomNo().equals(roomNo))
                        room = kept;
                LiveUploadTask last = DbLiveUploadTaskUtils.getLastTaskByRoomNo(roomNo);
                // With no kept room or no upload task, nothing is sent and the room stays kept.
                if (room == null || last == null)
                    return;
                UpdateLiveParam param = new UpdateLiveParam();
                param.setIid(room.getIid());
                param.setRid(room.getRid());
                param.setRoomNo(roomNo);
                param.setStatus(2);
                param.putParam("files", new Gson().toJson(urls));
                // The total duration is kept in milliseconds and divided down to whole seconds,
                // truncating: 125900 ms is sent as 125.
                param.putParam("dur", last.getCurrentTotalVideoDuration() / 1000);
                requests.add(new ApiRequest<>(param, new MyResponseListener<ApiResponse>(UploadService.this, false) {
                    @Override
                    public void onResponse(ApiResponse response) {
                        super.onResponse(response);
                        // On a failed response the room stays in the database and no one is told.
                        if (!response.isSuccess())
                            return;
                        // The room is deleted before the broadcasts, so screens that reload on the
                        // list update no longer find it.
                        DbLiveRoomUtils.delete(roomNo);
                        LocalBroadcastManager.getInstance(UploadService.this)
                                .sendBroadcast(new Intent("com.zenvolio.core.video.fragment.UPDATE_LIVE_LIST"));
                        changed();
                        if (listener != null)
                            listener.onPublished(roomNo);
                    }
                }, new MyResponseErrorListener(UploadService.this, false)));
            }
        });
    }
}
