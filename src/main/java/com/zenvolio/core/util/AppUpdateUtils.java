/*
 * Queues an app download with the system DownloadManager from a lazily made singleton; the
 * download runs in the system and nothing here watches for its end.
 */
package com.zenvolio.core.util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import com.zenvolio.core.BaseApplication;

/**
 * Downloads a new version of the app through Android's DownloadManager, which shows the
 * progress in the notification bar.
 */
public class AppUpdateUtils {

    private static AppUpdateUtils sInstance;

    public static synchronized AppUpdateUtils getInstance() {
        if (sInstance == null)
            sInstance = new AppUpdateUtils();
        return sInstance;
    }

    public void download(String url) {
        Context context = BaseApplication.getContext();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The download is titled with the app's label as the package manager reports it.
        request.setTitle(BaseUtils.getApplicationName(context));
        // The notification stays visible while downloading and after the download completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}
