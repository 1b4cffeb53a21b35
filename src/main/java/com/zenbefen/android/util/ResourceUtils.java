/*
 * Reads strings through the context CoreUtils.init stored, so init must run first.
 */
package com.zenbefen.android.util;

public class ResourceUtils {

    public static String getString(int resId) {
        return CoreUtils.getContext().getString(resId);
    }
}
