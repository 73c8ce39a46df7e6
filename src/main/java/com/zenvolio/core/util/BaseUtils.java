package com.zenvolio.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.R;
import com.zenvolio.core.image.activity.ImageSelectActivity;
import com.zenvolio.core.image.activity.ImageViewerActivity;
import com.zenvolio.core.video.activity.VideoSelectActivity;

import java.io.File;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class BaseUtils {

    /**
     * @return the id of the interest (community) that publishes this app
     */
    public static long getCompanyInterestId(Context context) {
        return Long.parseLong(context.getString(R.string.company_interest_id));
    }

    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * A toast at the top of the screen.
     */
    public static void showToastTop(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(android.view.Gravity.TOP, 0, 0);
        toast.show();
    }

    public static DisplayMetrics getScreenInfo(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * @return the height of the status bar, in pixels
     */
    public static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Tells the album of a new file.
     */
    public static void notifyScanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /**
     * @return the number with two decimals
     */
    public static String getNewDouble(double number) {
        return String.format(Locale.US, "%.2f", number);
    }

    public static void executeAsyncTask(AsyncTask task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Shows the images full screen, starting at position pos.
     */
    public static void viewMultiImage(Activity activity, String[] thumbs, String[] originals, int pos, boolean showIndicator) {
        Intent intent = new Intent(activity, ImageViewerActivity.class);
        intent.putExtra("thumbs", thumbs);
        intent.putExtra("originals", originals);
        intent.putExtra("pos", pos);
        intent.putExtra("showIndicator", showIndicator);
        activity.startActivity(intent);
    }

    /**
     * The picked image comes back as the result extra "extra_single_image_path".
     */
    public static void selectSingleImage(Activity activity, int requestCode) {
        selectMultiImage(activity, 1, requestCode);
    }

    /**
     * The picked images come back as the result extra "extra_multiple_images_path" (String[]).
     */
    public static void selectMultiImage(Activity activity, int maxImages, int requestCode) {
        Intent intent = new Intent(activity, ImageSelectActivity.class);
        intent.putExtra("maxImages", maxImages);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Records a short video; it comes back as selectVideo's does.
     */
    public static void aliyunShortVideo(Activity activity, String from, int requestCode) {
        Intent intent = new Intent(activity, VideoSelectActivity.class);
        intent.putExtra("record", true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The picked video comes back as the result extras "extra_video_path" and "extra_video_time" (int).
     */
    public static void selectVideo(Activity activity, boolean record, int requestCode) {
        Intent intent = new Intent(activity, VideoSelectActivity.class);
        intent.putExtra("record", record);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * @return a key no other upload of the role has
     */
    public static String generateUniqueKey(long rid) {
        return rid + "_" + System.currentTimeMillis() + "_" + new Random().nextInt(100000);
    }

    /**
     * The folder of the images compressed for uploading.
     */
    public static File getCompressedImageDir() {
        File dir = new File(BaseApplication.getContext().getCacheDir(), "compressed");
        dir.mkdirs();
        return dir;
    }

    public static void deleteFileIfIsCompressedImageFile(String path) {
        File file = new File(path);
        if (getCompressedImageDir().equals(file.getParentFile()))
            file.delete();
    }

    /**
     * @return the payment channel of an order type
     */
    public static String getOrderChannelByType(int orderType) {
        return "order_" + orderType;
    }

    /**
     * @return the OSS image url that serves the image resized to width x height dp
     */
    public static String transformImageUrl(String url, float width, float height) {
        if (url == null)
            return null;
        return url + (url.contains("?") ? "&" : "?") + "x-oss-process=image/resize,w_"
                + DeviceUtils.dip2px(width) + ",h_" + DeviceUtils.dip2px(height);
    }

    /**
     * @return the OSS image url that serves the image scaled to fit width x height pixels
     */
    public static String transformImageUrlWithCenterInside(String url, int width, int height) {
        if (url == null)
            return null;
        return url + (url.contains("?") ? "&" : "?") + "x-oss-process=image/resize,m_lfit,w_" + width + ",h_" + height;
    }

    public static void hideKeyBoard(Activity activity) {
        android.view.View focus = activity.getCurrentFocus();
        if (focus != null)
            ((android.view.inputmethod.InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    /**
     * Shows the soft keyboard for the focused view.
     */
    public static void showKeyBoard(Activity activity) {
        android.view.View focus = activity.getCurrentFocus();
        if (focus != null)
            ((android.view.inputmethod.InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .showSoftInput(focus, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * @return the entries as "key&lt;keyValueSeparator&gt;value", joined by the entry separator
     */
    public static String transMapToString(Map map, String keyValueSeparator, String entrySeparator) {
        StringBuilder text = new StringBuilder();
        for (Object entry : map.entrySet()) {
            if (text.length() > 0)
                text.append(entrySeparator);
            text.append(((Map.Entry) entry).getKey()).append(keyValueSeparator).append(((Map.Entry) entry).getValue());
        }
        return text.toString();
    }
}
