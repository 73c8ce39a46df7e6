/*
 * Runs one background loop that takes rooms off a first-in-first-out queue and uploads each room's
 * files that are not up yet to OSS, one at a time, blocking on a latch for each file. add, pause
 * and quit come from other threads and share waiting, roomNo, paused and current under this
 * object's lock, and notifyAll wakes the loop. When a room finishes, the loop hands its addresses
 * to the service's publish; when a room stops early, it calls the service's changed instead.
 */
package com.zenvolio.core.video.live.upload;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.database.bean.LiveUploadTask;
import com.zenvolio.core.network.oss.OSSManager;
import com.zenvolio.core.video.live.database.DbLiveUploadTaskUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Uploads the kept rooms' files one room at a time, in the order they were asked for; the others
 * wait. A paused room stops after its current file is cancelled, and starts again where it was.
 */
public class UploadQueuedThread extends Thread {

    private final UploadService service;
    private final LinkedList<String> waiting = new LinkedList<>();
    private String roomNo = "";
    private volatile boolean paused;
    private volatile boolean quit;
    /**
     * The file upload in flight, kept so that pause and quit can cancel it.
     */
    private OSSAsyncTask current;

    public UploadQueuedThread(UploadService service) {
        this.service = service;
    }

    /** the room uploading now, "" when none */
    public synchronized String getRoomNo() {
        return roomNo;
    }

    public synchronized Collection<String> getWaitingRooms() {
        return new ArrayList<>(waiting);
    }

    public synchronized void add(String room) {
        // Adding the room that is uploading, or one already queued, does nothing. A room paused
        // just now stays in roomNo until its upload returns, so adding it again in that gap is
        // ignored.
        if (!room.equals(roomNo) && !waiting.contains(room)) {
            waiting.add(room);
            notifyAll();
        }
    }

    public synchronized void pause(String room) {
        // Pausing the uploading room cancels its current file, which makes the upload fail and
        // end; a queued room is simply removed, and a room that is neither is ignored.
        if (room.equals(roomNo)) {
            paused = true;
            if (current != null)
                current.cancel();
        } else {
            waiting.remove(room);
        }
    }

    public synchronized void quit() {
        quit = true;
        // Setting paused as well stops an upload between files, and notifyAll wakes the loop if it
        // is waiting.
        paused = true;
        if (current != null)
            current.cancel();
        notifyAll();
    }

    @Override
    public void run() {
        while (true) {
            String room;
            synchronized (this) {
                while (waiting.isEmpty() && !quit) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (quit)
                    return;
                room = waiting.removeFirst();
                roomNo = room;
                // Clears any pause left from the previous room, so a pause applies only to the
                // room it was set for.
                paused = false;
            }
            UploadService.uploading = true;
            service.changed();
            List<String> urls = upload(room);
            synchronized (this) {
                // Reset before the service is told, so by then the room counts as neither
                // uploading nor queued.
                roomNo = "";
            }
            UploadService.uploading = false;
            if (urls != null)
                service.publish(room, urls);
            else
                service.changed();
        }
    }

    /**
     * @return the room's files' addresses, in order, once all are up; null when it stopped
     */
    private List<String> upload(final String room) {
        List<LiveUploadTask> tasks = DbLiveUploadTaskUtils.getTasksByRoomNo(room);
        long total = 0;
        for (LiveUploadTask task : tasks)
            total += new File(task.getFilePath()).length();
        long done = 0;
        final List<String> urls = new ArrayList<>();
        for (LiveUploadTask task : tasks) {
            final long length = new File(task.getFilePath()).length();
            // Files that have an address were uploaded earlier, so their address and bytes count
            // without being sent again; this is how a paused room resumes where it stopped.
            if (task.getUrl() != null) {
                urls.add(task.getUrl());
                done += length;
                continue;
            }
            final CountDownLatch latch = new CountDownLatch(1);
            final String[] url = new String[1];
            final long before = done;
            // At least 1, so the progress division never divides by zero when every file is empty
            // or missing.
            final long all = Math.max(total, 1);
            final long[] last = {System.currentTimeMillis(), 0};
            synchronized (this) {
                // Checked under the lock together with setting current, so a pause cannot land
                // between the check and the start and leave a file uploading.
                if (paused)
                    return null;
                current = OSSManager.uploadFile(BaseApplication.getCurrentUserId(), 2, task.getFilePath(),
                        room + "_" + task.getId(), new OSSManager.OSSCallback<PutObjectRequest, PutObjectResult>() {
                            @Override
                            public void onSuccess(PutObjectRequest request, PutObjectResult result, String path, String u) {
                                url[0] = u;
                                // With 3 MB already up and this 1 MB file in a 4 MB room, the
                                // report is 4*1000/4 = 1000.
                                service.progress(room, (int) ((before + length) * 1000 / all), speed(last, length));
                                latch.countDown();
                            }

                            @Override
                            public void onFailure(boolean cancel, PutObjectRequest request, ClientException clientException,
                                                  ServiceException serviceException) {
                                // A failure or a cancel leaves url[0] null, which ends this room
                                // below.
                                latch.countDown();
                            }

                            @Override
                            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                                service.progress(room, (int) ((before + currentSize) * 1000 / all), speed(last, currentSize));
                            }
                        });
            }
            try {
                latch.await();
            } catch (InterruptedException e) {
                return null;
            }
            if (url[0] == null)
                return null;
            // Stored before moving on, so a later run skips this file.
            DbLiveUploadTaskUtils.setUploaded(task.getId(), url[0]);
            urls.add(url[0]);
            done += length;
        }
        return urls;
    }

    /**
     * @param last the time and size of the last report, which this one replaces
     * @return the speed since then, as "&lt;n&gt;KB/S"
     */
    private static String speed(long[] last, long size) {
        long now = System.currentTimeMillis();
        // Bytes since the last report per millisecond, scaled to KB per second: 524288 bytes in
        // 500 ms gives 524288*1000/1024/500 = 1024.
        long kbPerSecond = (size - last[1]) * 1000 / 1024 / Math.max(now - last[0], 1);
        last[0] = now;
        last[1] = size;
        return kbPerSecond + "KB/S";
    }
}
