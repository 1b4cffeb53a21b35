package com.zenbefen.android.factory.constants;

/**
 * Names in a module's "solidify" list, the parts fixed into it.
 */
public class SolidifyData {
    /** Share-with-friends (recommend the app). */
    public static final String tuijian = "tuijian";
}
