// Stand-in for the Sina Weibo SDK's share API (the served SDK has another API; Weibo is an
// outside app): only the members the app calls. See README.md.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse response);
    }
}
