package com.zenvolio.core.video.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

public class VideoThumbBitmapUtils {

    /**
     * @param kind MediaStore.Images.Thumbnails.MINI_KIND (1) or MICRO_KIND (3)
     * @return a frame of the video, or null when it can't be read
     */
    public static Bitmap getVideoThumbnail(String path, int kind) {
        return ThumbnailUtils.createVideoThumbnail(path, kind);
    }
}
