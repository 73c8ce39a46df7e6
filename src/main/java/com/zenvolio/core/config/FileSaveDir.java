package com.zenvolio.core.config;

import android.os.Environment;

/**
 * Where the app saves the user's files.
 */
public class FileSaveDir {

    /** the pictures the user saves, in the album */
    public static final String SAVE_IMAGE = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            .getPath() + "/zenvolio/";
}
