// Stand-in for the QQ open SDK (not served by any registry; QQ is an outside app):
// only the members the app calls. See README.md.
package com.tencent.tauth;

public class UiError {

    public final int errorCode;
    public final String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
