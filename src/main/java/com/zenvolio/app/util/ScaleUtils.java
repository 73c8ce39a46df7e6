/*
 * Converts between dip and pixels: dip2px defers to the core helper, and px2dip divides by screen
 * density.
 */
package com.zenvolio.app.util;

import android.content.Context;

public class ScaleUtils {

    public static int dip2px(Context context, float dip) {
        return com.zenvolio.core.util.ScaleUtils.dip2px(context, dip);
    }

    public static int px2dip(Context context, float px) {
        // Adding 0.5 before truncation rounds to the nearest dip: at density 3.0, 46 px gives
        // 15.33 + 0.5 = 15.83, which becomes 15.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
