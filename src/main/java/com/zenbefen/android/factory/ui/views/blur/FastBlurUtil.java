package com.zenbefen.android.factory.ui.views.blur;

import android.graphics.Bitmap;

public class FastBlurUtil {
    private static final int SCALE = 8;

    /**
     * A blurred copy of bitmap: scaled down eightfold, then box-blurred twice with radius.
     */
    public static Bitmap toBlur(Bitmap bitmap, int radius) {
        int width = Math.max(1, bitmap.getWidth() / SCALE);
        int height = Math.max(1, bitmap.getHeight() / SCALE);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pass = 0; pass < 2; pass++) {
            pixels = blur(pixels, width, height, radius, 1, width);
            pixels = blur(pixels, height, width, radius, width, 1);
        }
        small.setPixels(pixels, 0, width, 0, 0, width, height);
        return small;
    }

    /**
     * Averages each pixel with radius neighbours along lines of length pixels; step is the
     * distance between neighbours, and lines lie stride apart.
     */
    private static int[] blur(int[] in, int length, int lines, int radius, int step, int stride) {
        int[] out = new int[in.length];
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = in[line * stride + k * step];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                out[line * stride + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return out;
    }
}
