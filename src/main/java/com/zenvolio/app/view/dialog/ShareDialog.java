package com.zenvolio.app.view.dialog;

import com.zenvolio.core.util.share.BaseShareDialog;

/**
 * The app's share sheet.
 */
public class ShareDialog extends BaseShareDialog {
}
