package com.zenvolio.app.app;

import com.zenvolio.core.BaseApplication;

/**
 * The app's Application (named in the manifest).
 */
public class AppApplication extends BaseApplication {
}
