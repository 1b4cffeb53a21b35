package com.zenbefen.android.factory.util;

import android.graphics.Color;

public class ColorUtil {

    /**
     * Parses "#rrggbb" or "#aarrggbb"; anything else gives -1.
     */
    public static int getColor(String color) {
        try {
            return Color.parseColor(color.trim());
        } catch (Exception e) {
            return -1;
        }
    }
}
