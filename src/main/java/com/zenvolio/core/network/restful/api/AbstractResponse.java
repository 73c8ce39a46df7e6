package com.zenvolio.core.network.restful.api;

/**
 * What every answer of the server carries. Subclasses add their payload.
 */
public class AbstractResponse {

    private boolean success;
    private String msg;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }
}
