package com.zenbefen.android.util;

import android.content.Context;

import java.io.File;

public class StorageUtils {

    /**
     * The app's folder for pictures it takes or makes, ending in "/".
     */
    public static String getPath(Context context) {
        File root = context.getExternalFilesDir(null);
        return new File(root == null ? context.getFilesDir() : root, "images").getPath() + "/";
    }
}
