package com.zenvolio.core.jsbridge;

/**
 * Takes the page's messages that name no registered handler, and answers nothing.
 */
public class DefaultHandler implements BridgeHandler {

    @Override
    public void handler(String data, CallBackInterface cbi) {
    }
}
