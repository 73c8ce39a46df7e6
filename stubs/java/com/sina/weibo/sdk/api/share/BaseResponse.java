// Stand-in for the Sina Weibo SDK's share API (the served SDK has another API; Weibo is an
// outside app): only the members the app calls. See README.md.
package com.sina.weibo.sdk.api.share;

/**
 * Weibo's answer to a share; errCode 0 is success.
 */
public class BaseResponse {

    public int errCode;
    public String errMsg;
}
