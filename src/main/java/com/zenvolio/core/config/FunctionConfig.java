package com.zenvolio.core.config;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.R;

/**
 * The functions this build of the app offers (bool resources).
 */
public class FunctionConfig {

    /**
     * @return whether this build forbids sharing into a feed post (in any interest)
     */
    public static boolean isForbiddenFeedShare(long iid) {
        return BaseApplication.getContext().getResources().getBoolean(R.bool.forbidden_feed_share);
    }

    public static boolean isSupportWeiboShare() {
        return BaseApplication.getContext().getResources().getBoolean(R.bool.support_weibo_share);
    }

    public static boolean isSupportQQShare() {
        return BaseApplication.getContext().getResources().getBoolean(R.bool.support_qq_share);
    }
}
