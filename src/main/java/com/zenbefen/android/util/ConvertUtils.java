/*
 * Turns text into numbers and flags, returning a default instead of throwing on bad input.
 */
package com.zenbefen.android.util;

import android.text.TextUtils;

public class ConvertUtils {

    /**
     * The number in str, or 0.
     */
    public static int toInt(String str) {
        try {
            // Null, non-numeric or out-of-range text gives 0; " 42 " gives 42, "4.2" gives 0.
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static long toLong(String str) {
        try {
            return Long.parseLong(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * "1" and "true" are true.
     */
    public static boolean toBoolean(String str) {
        // Case is ignored for "true", so "TRUE" is true; null is false.
        return "1".equals(str) || "true".equalsIgnoreCase(str);
    }

    /**
     * "1"/"true" are true and "0"/"false" false; anything else is defValue.
     */
    public static boolean toBoolean(String str, boolean defValue) {
        if ("0".equals(str) || "false".equalsIgnoreCase(str)) {
            return false;
        }
        return toBoolean(str) || defValue;
    }

    public static String outFirstNotEmpty(String first, String second) {
        // A null or empty first gives second.
        return TextUtils.isEmpty(first) ? second : first;
    }
}
