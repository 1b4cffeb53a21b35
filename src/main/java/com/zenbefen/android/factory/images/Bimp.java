package com.zenbefen.android.factory.images;

import java.util.ArrayList;

/**
 * Paths of the pictures chosen for the post being written, shared with the image-selection
 * screen.
 */
public class Bimp {
    public static ArrayList<String> drr = new ArrayList<>();

    public static void clearContainer() {
        drr.clear();
    }
}
