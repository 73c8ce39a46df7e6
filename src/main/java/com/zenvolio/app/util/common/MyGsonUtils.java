package com.zenvolio.app.util.common;

/**
 * The core's Gson helper, under the app's name.
 */
public class MyGsonUtils extends com.zenvolio.core.util.MyGsonUtils {
}
