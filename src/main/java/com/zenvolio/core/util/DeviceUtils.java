/*
 * Gives dip-to-pixel conversion and the screen's width and height in pixels from the application
 * context, so callers need no context of their own.
 */
package com.zenvolio.core.util;

import com.zenvolio.core.BaseApplication;

public class DeviceUtils {

    public static int dip2px(float dip) {
        return ScaleUtils.dip2px(BaseApplication.getContext(), dip);
    }

    public static int getScreenWidth() {
        return BaseApplication.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return BaseApplication.getContext().getResources().getDisplayMetrics().heightPixels;
    }
}
