package com.zenbefen.android.factory.util.file;

import android.content.Context;

import com.zenbefen.android.factory.variable.Variable;

public class WriteConfigures {

    /**
     * Folder of the origin app's configuration when it is not read from the APK's assets.
     */
    public static String getConfigDir(Context context) {
        return Variable.FILE_PATH + context.getPackageName() + "/config/";
    }
}
