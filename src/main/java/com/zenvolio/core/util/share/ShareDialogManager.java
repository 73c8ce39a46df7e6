package com.zenvolio.core.util.share;

/**
 * Gives the share sheet of the app.
 */
public class ShareDialogManager {

    public static BaseShareDialog getShareDialog() {
        return new BaseShareDialog();
    }
}
