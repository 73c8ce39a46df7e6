package com.zenvolio.core.database.handler;

import android.content.Context;

import com.zenvolio.core.BaseApplication;

/**
 * Remembers which local file an uploaded url was made from, so the app can show the local
 * copy instead of downloading it again.
 */
public class CommonHandler {

    public static void setupServerUrlLocalPathRelationship(String url, String path) {
        BaseApplication.getContext().getSharedPreferences("url_local_path", Context.MODE_PRIVATE)
                .edit().putString(url, path).apply();
    }
}
