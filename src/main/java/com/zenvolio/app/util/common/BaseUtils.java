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
        intent.putExtra(Intents.Scan.FORMATS, TextUtils.join(",", BarcodeCaptureActivity.SCAN_FORMAT_QR_CODE));
        activity.startActivity(intent);
    }

    public static void viewMultiImage(Activity activity, List<String> thumbs, List<String> originals, int pos, boolean showIndicator) {
        viewMultiImage(activity, thumbs.toArray(new String[0]), originals.toArray(new String[0]), pos, showIndicator);
    }
}
