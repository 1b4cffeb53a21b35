/*
 * Shrinks pictures. getSmallBitmap decodes a file at a power-of-two sample size, and
 * saveBitmapToSD writes a bitmap as a quality-80 JPEG beside a source file, reporting the new path
 * or a failure through ISaveImageListener.
 */
package com.zenbefen.android.util.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapCompressUtil {
    private static final int MAX_WIDTH = 480;
    private static final int MAX_HEIGHT = 800;

    public interface ISaveImageListener {
        void success(String path);

        void failed();
    }

    /**
     * The picture at path, sampled down to about 480 x 800; null when it cannot be read.
     */
    public static Bitmap getSmallBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the size, with no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while halving again would stay at or above 480 by 800: for 3000 x
        // 4000 it stops at 4, giving about 750 x 1000.
        while (options.outWidth / (sample * 2) >= MAX_WIDTH || options.outHeight / (sample * 2) >= MAX_HEIGHT) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Saves bitmap as a JPEG beside path, named "small_" + its name.
     */
    public static void saveBitmapToSD(String path, Bitmap bitmap, ISaveImageListener listener) {
        File source = new File(path);
        File target = new File(source.getParentFile(), "small_" + source.getName());
        try {
            FileOutputStream out = new FileOutputStream(target);
            try {
                // A false return counts as a failure and goes to failed.
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
                    throw new IllegalStateException("not compressed");
                }
            } finally {
                // Closes even when compress throws, and a failing close also ends in failed.
                out.close();
            }
            listener.success(target.getPath());
        } catch (Exception e) {
            listener.failed();
        }
    }
}
