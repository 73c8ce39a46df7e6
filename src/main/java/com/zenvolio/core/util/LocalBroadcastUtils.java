package com.zenvolio.core.util;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.zenvolio.core.BaseApplication;

/**
 * Tells the app's other screens what changed.
 */
public class LocalBroadcastUtils {

    public static final String ACTION_SLIDING_MENU_LEFT_PAGE_JOIN_IN = "com.zenvolio.core.SLIDING_MENU_LEFT_PAGE_JOIN_IN";
    public static final String ACTION_ME_PAGE_DATA_CHANGED = "com.zenvolio.core.ME_PAGE_DATA_CHANGED";

    /**
     * The user joined an interest: the list of the user's interests changed.
     */
    public static void notifySlidingMenuLeftPageJoinIn() {
        LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(new Intent(ACTION_SLIDING_MENU_LEFT_PAGE_JOIN_IN));
    }

    /**
     * What the user's own page shows changed (whom the user follows).
     */
    public static void notifyMePageDataChanged() {
        LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(new Intent(ACTION_ME_PAGE_DATA_CHANGED));
    }
}
