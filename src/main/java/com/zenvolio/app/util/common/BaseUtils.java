/*
 * Adds app-level launch helpers to the core BaseUtils. One opens the QR scanner. One opens the
 * core image picker, limited to one image and a crop aspect. One adapts list arguments to the
 * inherited array form of viewMultiImage.
 */
package com.zenvolio.app.util.common;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.zxing.client.android.Intents;
import com.zenvolio.app.module.base.barcode.BarcodeCaptureActivity;

import java.util.List;

/**
 * The app's helpers, beside the core's.
 */
public class BaseUtils extends com.zenvolio.core.util.BaseUtils {

    /**
     * Opens the scanner for QR codes.
     */
    public static void toBarcodeCapture(Activity activity) {
        Intent intent = new Intent(activity, BarcodeCaptureActivity.class);
        // The scanner reads its allowed formats as one comma-joined string under zxing's
        // Intents.Scan.FORMATS key.
        intent.putExtra(Intents.Scan.FORMATS, TextUtils.join(",", BarcodeCaptureActivity.SCAN_FORMAT_QR_CODE));
        activity.startActivity(intent);
    }

    /**
     * Picks an image, to be cropped to the aspect; it comes back as selectSingleImage's does.
     */
    public static void selectSingleImageAndCrop(Activity activity, int aspectX, int aspectY, int requestCode) {
        Intent intent = new Intent(activity, com.zenvolio.core.image.activity.ImageSelectActivity.class);
        // One image only; aspectX and aspectY set the crop ratio, for example 1 and 1 for a
        // square, and the result arrives in onActivityResult with requestCode.
        intent.putExtra("maxImages", 1);
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void viewMultiImage(Activity activity, List<String> thumbs, List<String> originals, int pos, boolean showIndicator) {
        // Both lists are turned into arrays, so neither may be null; pos indexes into them.
        viewMultiImage(activity, thumbs.toArray(new String[0]), originals.toArray(new String[0]), pos, showIndicator);
    }
}
