package com.zenvolio.core.util;

import android.app.Activity;
import android.text.TextUtils;

import com.zenvolio.core.BaseApplication;

public class GuestUtils {

    /**
     * @return true when no user is signed in
     */
    public static boolean isGuest() {
        return TextUtils.isEmpty(BaseApplication.getAccessToken());
    }

    /**
     * @return true, after asking the user to sign in, when no user is signed in
     */
    public static boolean checkLogin(Activity activity) {
        if (!isGuest())
            return false;
        BaseUtils.showToast(activity, "请先登录");
        return true;
    }
}
