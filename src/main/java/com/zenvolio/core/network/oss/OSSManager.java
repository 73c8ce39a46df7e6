/*
 * Uploads one local file to an OSS bucket and reports progress, success and failure through an
 * OSSCallback. uploadFile builds a new client for each call, derives the object key from the type,
 * user id, key and the file's extension, and starts an asynchronous put. The SDK calls back from
 * its worker threads, and each callback is reposted to the main looper before it reaches the
 * caller. Cancelling the returned task arrives as onFailure with cancel true.
 */
package com.zenvolio.core.network.oss;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.config.Url;

/**
 * Uploads files to Aliyun OSS ({@link Url#OSS_ENDPOINT}, bucket {@link Url#OSS_BUCKET}), signed
 * with the user's id and access token. The callbacks run on the main thread.
 */
public class OSSManager {

    /**
     * R and S are the request and result types; uploadFile fixes them to PutObjectRequest and
     * PutObjectResult. Overriding onProgress is optional.
     */
    public static abstract class OSSCallback<R, S> {

        /**
         * @param path the uploaded file
         * @param url  where the file can now be had
         */
        public abstract void onSuccess(R request, S result, String path, String url);

        public abstract void onFailure(boolean cancel, R request, ClientException clientException, ServiceException serviceException);

        public void onProgress(R request, long currentSize, long totalSize) {
        }
    }

    /**
     * Static and shared by every upload, so posting works without an OSSManager instance.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Puts the file under "&lt;type&gt;/&lt;userId&gt;/&lt;objectKey&gt;&lt;file's extension&gt;".
     */
    public static OSSAsyncTask uploadFile(long userId, int type, final String localPath, String objectKey,
                                          final OSSCallback<PutObjectRequest, PutObjectResult> callback) {
        // The user id goes in as the access key id and the current access token as the secret.
        final OSSClient client = new OSSClient(BaseApplication.getContext(), Url.OSS_ENDPOINT,
                new OSSPlainTextAKSKCredentialProvider(String.valueOf(userId), BaseApplication.getAccessToken()));
        int dot = localPath.lastIndexOf('.');
        // The extension is kept only when the last dot follows the last slash: "/sd/a.jpg" with
        // type 2, user 7 and key "x" gives "2/7/x.jpg", while "/sd.dir/file" or a path with no dot
        // gives "2/7/x".
        final String key = type + "/" + userId + "/" + objectKey + (dot > localPath.lastIndexOf('/') ? localPath.substring(dot) : "");
        PutObjectRequest put = new PutObjectRequest(Url.OSS_BUCKET, key, localPath);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(final PutObjectRequest request, final long currentSize, final long totalSize) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onProgress(request, currentSize, totalSize);
                    }
                });
            }
        });
        // Returns at once; the upload continues in the background and can be cancelled through the
        // task.
        return client.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(final PutObjectRequest request, final PutObjectResult result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The url is the client's public object URL for this bucket and key, built
                        // on the main thread after success.
                        callback.onSuccess(request, result, localPath, client.presignPublicObjectURL(Url.OSS_BUCKET, key));
                    }
                });
            }

            @Override
            public void onFailure(final PutObjectRequest request, final ClientException clientException,
                                  final ServiceException serviceException) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cancellation is read from the client exception alone, so a failure with
                        // only a service exception always reports cancel false.
                        boolean cancel = clientException != null && clientException.isCanceledException();
                        callback.onFailure(cancel, request, clientException, serviceException);
                    }
                });
            }
        });
    }
}
