package com.zenvolio.core.util;

import android.text.TextUtils;

import com.zenvolio.core.BaseApplication;

public class GuestUtils {

    /**
     * @return true when no user is signed in
     */
    public static boolean isGuest() {
        return TextUtils.isEmpty(BaseApplication.getAccessToken());
    }
}
