package com.zenbefen.android.util;

import android.content.Context;

/**
 * Holds the application context for helpers that are called without one.
 */
public class CoreUtils {
    private static Context context;

    public static void init(Context context) {
        CoreUtils.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
