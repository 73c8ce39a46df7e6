package com.zenvolio.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zenvolio.core.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageBmUtils {

    /**
     * Downloads an image; blocks, so call it off the main thread.
     *
     * @return the image, or null when it can't be had
     */
    public static Bitmap getBitmap(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Saves the bitmap as a JPEG named name.jpg in the app's pictures folder.
     *
     * @return the file's path, or null when there is no bitmap or it can't be written
     */
    public static String saveBitmap(String name, Bitmap bitmap) {
        return saveBitmap(BaseApplication.getContext().getExternalFilesDir("pictures").getPath(), name + ".jpg", bitmap);
    }

    /**
     * Saves the bitmap as a JPEG file of the name in the folder, which is made when missing.
     *
     * @return the file's path, or null when there is no bitmap or it can't be written
     */
    public static String saveBitmap(String dir, String fileName, Bitmap bitmap) {
        if (bitmap == null)
            return null;
        File file = new File(dir, fileName);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getPath();
        } catch (IOException e) {
            return null;
        }
    }
}
