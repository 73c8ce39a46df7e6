/*
 * Shows a yes/no dialog asking for the draw-over-other-apps permission and tells one registered
 * listener what the user chose. checkPermission reads the current grant. applyPermission asks, and
 * on yes opens the system's overlay setting for this package with request code 1, so the result
 * comes back to that activity's onActivityResult.
 */
package com.zenvolio.core.video.floatWindowPermission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * The permission to draw over other apps, which the small video window needs.
 */
public class FloatWindowManager {

    /**
     * Built eagerly, so every caller shares one instance and therefore one registered listener.
     */
    private static final FloatWindowManager INSTANCE = new FloatWindowManager();

    /**
     * A later setDialogResult replaces the earlier listener; while this is null, no one is told.
     */
    private OnConfirmDialogResult dialogResult;

    /** Told whether the user chose to grant the permission. */
    public interface OnConfirmDialogResult {
        void confirmResult(boolean confirm);
    }

    public static FloatWindowManager getInstance() {
        return INSTANCE;
    }

    public boolean checkPermission(Context context) {
        return Settings.canDrawOverlays(context);
    }

    public void setDialogResult(OnConfirmDialogResult dialogResult) {
        this.dialogResult = dialogResult;
    }

    /**
     * Asks whether to grant it; yes opens the system's setting for the app (request 1).
     */
    public void applyPermission(final Context context) {
        // The context must be an Activity, because the positive button casts it to start the
        // settings screen for a result.
        new AlertDialog.Builder(context).setMessage("播放小窗口需要悬浮窗权限，是否去开启？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialogResult != null)
                            dialogResult.confirmResult(false);
                    }
                })
                .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((Activity) context).startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + context.getPackageName())), 1);
                        // Fires as soon as the settings screen is launched, so true means the user
                        // chose to go there, not that the permission is now granted; call
                        // checkPermission again to know.
                        if (dialogResult != null)
                            dialogResult.confirmResult(true);
                    }
                }).show();
    }
}
