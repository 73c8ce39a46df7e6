/*
 * Lists the current user's rooms kept on the device, each with how much of its recorded files is
 * up, and drives their upload through the queue thread of the bound UploadService. onCreate builds
 * the rows from the two database tables and binds the service; the connection then registers this
 * screen as the listener and only after that attaches the adapter. Row buttons queue or pause a
 * room, publish a room the server does not have yet, or delete a room. The service's callbacks
 * move progress bars, redraw the list and drop a room once it is published.
 */
package com.zenvolio.core.video.live;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.R;
import com.zenvolio.core.activity.AppBarActivity;
import com.zenvolio.core.database.bean.LiveRoom;
import com.zenvolio.core.database.bean.LiveUploadTask;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.util.BaseUtils;
import com.zenvolio.core.video.live.database.DbLiveRoomUtils;
import com.zenvolio.core.video.live.database.DbLiveUploadTaskUtils;
import com.zenvolio.core.video.live.request.UpdateLiveParam;
import com.zenvolio.core.video.live.upload.UploadQueuedThread;
import com.zenvolio.core.video.live.upload.UploadService;
import com.zenvolio.core.view.dialog.TextDialog;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * The rooms kept on the device to upload: a room not on the server yet is published first, then
 * its files go up one room at a time (start and pause), and once they are all up it becomes a
 * replay. A kept room can be deleted.
 */
public class LiveUploadActivity extends AppBarActivity implements UploadService.UploadListener {

    /**
     * Formats with one decimal place: 12.34 becomes "12.3".
     */
    final DecimalFormat decimalFormat = new DecimalFormat("0.0");
    private final ArrayList<LiveUploadItem> items = new ArrayList<>();
    private ListView listView;
    private LiveUploadAdapter adapter;
    private UploadService uploadService;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            uploadService = ((UploadService.LocalBinder) binder).getService();
            uploadService.setUploadListener(LiveUploadActivity.this);
            // The adapter is attached only here, once the service is bound; before that,
            // getUploadService returns null.
            listView.setAdapter(adapter);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            uploadService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_upload);
        setAppBarTitle("待发布的直播");
        listView = (ListView) findViewById(R.id.listView);
        // Rows follow the order the database returns, newest first.
        for (LiveRoom room : DbLiveRoomUtils.getRooms(BaseApplication.getCurrentUserId())) {
            long total = 0;
            long done = 0;
            for (LiveUploadTask task : DbLiveUploadTaskUtils.getTasksByRoomNo(room.getRoomNo())) {
                // File.length gives 0 for a missing file, so such a file adds nothing to the
                // total.
                long length = new File(task.getFilePath()).length();
                total += length;
                // A stored address marks the file as already uploaded.
                if (task.getUrl() != null)
                    done += length;
            }
            // Progress is in thousandths: with files of 3 MB and 1 MB where the 3 MB one is up, it
            // is 3*1000/4 = 750; with no bytes at all it is 0. The size is in MB, so 3145728 bytes
            // gives 3.0.
            items.add(new LiveUploadItem(room, total == 0 ? 0 : (int) (done * 1000 / total), total / 1024.0 / 1024.0));
        }
        adapter = new LiveUploadAdapter(this, items);
        bindService(new Intent(this, UploadService.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // Cleared before unbinding, so the service stops calling back into a destroyed screen.
        if (uploadService != null)
            uploadService.setUploadListener(null);
        unbindService(connection);
        super.onDestroy();
    }

    public UploadService getUploadService() {
        return uploadService;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Any other view goes to the superclass's handler.
        if (id != R.id.uploadOrStopIv && id != R.id.deleteIv && id != R.id.deleteTv && id != R.id.publishTv) {
            super.onClick(v);
            return;
        }
        // Maps the tapped child view back to its row.
        final LiveUploadItem item = items.get(listView.getPositionForView(v));
        final String roomNo = item.getLiveRoom().getRoomNo();
        UploadQueuedThread thread = uploadService.getUploadThread();
        if (id == R.id.uploadOrStopIv) {
            // The one button toggles: a room that is uploading is paused, a queued room is taken
            // off the queue, and any other room is queued.
            if (roomNo.equals(thread.getRoomNo()) || thread.getWaitingRooms().contains(roomNo))
                thread.pause(roomNo);
            else
                thread.add(roomNo);
            adapter.notifyDataSetChanged();
        } else if (id == R.id.publishTv) {
            publish(item);
        } else {
            final TextDialog dialog = new TextDialog().create(this);
            dialog.setTitle("删除后不可恢复，是否确定删除？");
            dialog.addButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.addButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Pauses first, so the thread stops this room before its database rows are
                    // deleted.
                    uploadService.getUploadThread().pause(roomNo);
                    DbLiveRoomUtils.delete(roomNo);
                    items.remove(item);
                    adapter.notifyDataSetChanged();
                    // Tells other receivers of this action that the kept rooms changed.
                    LocalBroadcastManager.getInstance(LiveUploadActivity.this)
                            .sendBroadcast(new Intent(UploadService.ACTION_UPDATE_LIVE_UPLOAD_VIEW));
                }
            });
        }
    }

    /**
     * Puts the room on the server (as an ended live, with its title, cover and place) and starts
     * its upload.
     */
    private void publish(final LiveUploadItem item) {
        final LiveRoom room = item.getLiveRoom();
        UpdateLiveParam param = new UpdateLiveParam();
        param.setIid(room.getIid());
        param.setRid(room.getRid());
        param.setRoomNo(room.getRoomNo());
        param.setStatus(3);
        param.putParam("title", room.getTitle());
        param.putParam("cover", room.getCoverPath());
        param.putParam("area", room.getLocation());
        executeRequest(new ApiRequest<>(param, new MyResponseListener<ApiResponse>(this) {
            @Override
            public void onResponse(ApiResponse response) {
                super.onResponse(response);
                // Only on success is the room marked created, both in the database and in the
                // row's object, so the row redraws as created and the upload is queued. A failed
                // request leaves the room as it was.
                if (response.isSuccess()) {
                    DbLiveRoomUtils.setRoomCreated(room.getRoomNo());
                    room.setRoomCreated(true);
                    uploadService.getUploadThread().add(room.getRoomNo());
                    adapter.notifyDataSetChanged();
                }
            }
        }, new MyResponseErrorListener(this)), true);
    }

    @Override
    public void onProgress(String roomNo, int progress, String speed) {
        for (LiveUploadItem item : items)
            if (item.getLiveRoom().getRoomNo().equals(roomNo))
                item.setProgress(progress);
        // Updates the visible row directly, found by its tag, instead of redrawing the whole list
        // on every report. A row scrolled off screen gives null here and picks up the stored
        // progress when it is drawn again.
        ProgressBar bar = (ProgressBar) listView.findViewWithTag("progressBar" + roomNo);
        if (bar != null)
            bar.setProgress(progress);
        TextView speedTv = (TextView) listView.findViewWithTag("uploadSpeedTv" + roomNo);
        if (speedTv != null)
            speedTv.setText(speed);
    }

    @Override
    public void onChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPublished(String roomNo) {
        // Iterates over a copy, so removing from items does not break the loop.
        for (LiveUploadItem item : new ArrayList<>(items))
            if (item.getLiveRoom().getRoomNo().equals(roomNo))
                items.remove(item);
        adapter.notifyDataSetChanged();
        BaseUtils.showToast(this, "直播已发布");
    }
}
