package com.zenbefen.android.util;

import android.text.TextUtils;

public class ConvertUtils {

    /**
     * The number in str, or 0.
     */
    public static int toInt(String str) {
        try {
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static String outFirstNotEmpty(String first, String second) {
        return TextUtils.isEmpty(first) ? second : first;
    }
}
