/*
 * Compresses images in an AsyncTask's background step and hands the results back in onPostExecute,
 * on the main thread. compressImage runs compress on each path in turn and passes both arrays to
 * the callback index for index, so compressedPaths[i] belongs to originalPaths[i].
 */
package com.zenvolio.core.image.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.zenvolio.core.util.BaseUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes images small enough to upload: at most 1280 pixels on the longer side, as JPEG, in
 * the folder of compressed images ({@link BaseUtils#getCompressedImageDir()}).
 */
public class BitmapCompressUtils {

    private static final int MAX_SIDE = 1280;

    public interface CompressCallBack {
        /**
         * On the main thread; an image that can't be compressed keeps its original path.
         */
        void onSuccess(String[] compressedPaths, String[] originalPaths);
    }

    public static void compressImage(final String[] paths, final CompressCallBack callBack) {
        BaseUtils.executeAsyncTask(new AsyncTask<Object, Object, String[]>() {
            @Override
            protected String[] doInBackground(Object... params) {
                String[] compressed = new String[paths.length];
                for (int i = 0; i < paths.length; i++)
                    compressed[i] = compress(paths[i]);
                return compressed;
            }

            @Override
            protected void onPostExecute(String[] compressed) {
                callBack.onSuccess(compressed, paths);
            }
        });
    }

    private static String compress(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample size until the decoded longer side fits. For 4000x3000, sample 2
        // still gives 2000 and sample 4 gives 1000, so the image decodes at 1000x750. Powers of
        // two can land well below 1280. If the bounds can't be read, the sizes are negative and
        // the loop doesn't run.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE)
            options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // A file that can't be decoded keeps its own path.
        if (bitmap == null)
            return path;
        // Named by System.nanoTime, so each output gets a fresh name.
        File file = new File(BaseUtils.getCompressedImageDir(), System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Always JPEG at quality 80, whatever the source format. A failed write answers the
            // original path.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return file.getPath();
        } catch (IOException e) {
            return path;
        } finally {
            // Runs after the path is chosen in either branch, freeing the decoded pixels.
            bitmap.recycle();
        }
    }
}
