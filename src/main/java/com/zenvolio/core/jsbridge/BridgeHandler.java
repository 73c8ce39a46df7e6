package com.zenvolio.core.jsbridge;

/**
 * Handles a message that the page sends under a handler name; the reply goes back to the page.
 */
public interface BridgeHandler {

    void handler(String data, CallBackInterface cbi);
}
