package com.ox.office.download;

import android.content.Context;

import java.io.File;

/**
 * Where the download tasks keep their files.
 */
public class FileUtils {

    /**
     * The folder downloads and copied widget files are saved in (no trailing separator): an
     * "office" folder in the app's external cache, or in its internal cache when there is no
     * external storage.
     */
    public static String getCachePath(Context context) {
        File root = context.getExternalCacheDir();
        if (root == null) {
            root = context.getCacheDir();
        }
        File dir = new File(root, "office");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
