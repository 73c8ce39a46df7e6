package com.zenvolio.emojilibrary.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class EmoticonUtils {

    /**
     * Unpacks the custom emoticon package of the assets (emoticon.zip), when the build has
     * one, into the app's files folder "emoticon", once.
     */
    public static void unZipEmoticonPackage(Context context) {
        File dir = new File(context.getFilesDir(), "emoticon");
        if (dir.exists())
            return;
        InputStream in;
        try {
            in = context.getAssets().open("emoticon.zip");
        } catch (IOException e) {
            return;
        }
        byte[] buffer = new byte[8192];
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    for (int n; (n = zip.read(buffer)) > 0; )
                        out.write(buffer, 0, n);
                }
            }
        } catch (IOException e) {
            // a broken package leaves the default emoticons
        }
    }
}
