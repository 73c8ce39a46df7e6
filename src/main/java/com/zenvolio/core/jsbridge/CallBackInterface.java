package com.zenvolio.core.jsbridge;

/**
 * Takes the reply to a message sent across the bridge.
 */
public interface CallBackInterface {

    void onCallBack(String data);
}
