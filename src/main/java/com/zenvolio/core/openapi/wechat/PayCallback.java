package com.zenvolio.core.openapi.wechat;

/**
 * The result of a WeChat payment; errCode 0 is paid.
 */
public interface PayCallback {

    void call(int errCode);
}
