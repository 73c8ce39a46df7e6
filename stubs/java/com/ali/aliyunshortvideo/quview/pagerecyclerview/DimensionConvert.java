// Stand-in for a helper of Aliyun's short-video SDK and its demo code (not served by any
// registry): only the member the app calls. See README.md.
package com.ali.aliyunshortvideo.quview.pagerecyclerview;

import android.content.Context;

public class DimensionConvert {

    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
