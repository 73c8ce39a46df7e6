// Stand-in for the QQ open SDK (not served by any registry; QQ is an outside app):
// only the members the app calls. See README.md.
package com.tencent.tauth;

/**
 * How QQ answers a share.
 */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
