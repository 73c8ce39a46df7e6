package com.zenvolio.app.util.common;

/**
 * The core's device helper, under the app's name.
 */
public class DeviceUtils extends com.zenvolio.core.util.DeviceUtils {
}
