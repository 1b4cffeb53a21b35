/*
 * Small view helpers: a left compound drawable, an image resource, a GIF that animates where the
 * platform can decode it, and rounded solid backgrounds built from GradientDrawable, optionally
 * wrapped in a StateListDrawable so the colour darkens on press.
 */
package com.zenbefen.android.factory.util.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ThemeUtil {

    /**
     * Passing 0 for the other three sides clears any top, right or bottom drawable the TextView
     * had.
     */
    public static void setDrawableLeft(Context context, TextView textView, int resId) {
        textView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    public static void setImageResource(Context context, ImageView imageView, int resId) {
        imageView.setImageResource(resId);
    }

    /**
     * Shows the GIF resource, playing where the platform animates GIFs (Android 9 on), else its
     * first frame.
     */
    public static void setGifResource(Context context, ImageView imageView, int resId) {
        try {
            // Catching Throwable rather than Exception also covers the error raised where
            // ImageDecoder is absent, so the fallback below runs instead of a crash.
            Drawable drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(context.getResources(), resId));
            imageView.setImageDrawable(drawable);
            if (drawable instanceof Animatable) {
                ((Animatable) drawable).start();
            }
        } catch (Throwable e) {
            imageView.setImageResource(resId);
        }
    }

    /**
     * A rounded background of color that darkens while pressed.
     */
    public static void setSolideBg(View view, int color, int radius) {
        StateListDrawable states = new StateListDrawable();
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Scales only the HSV value (brightness) to 80%, e.g. a value of 1.0 becomes 0.8, while
        // hue and saturation stay the same.
        hsv[2] *= 0.8f;
        // The original alpha is passed back in, since colorToHSV drops it; the pressed state must
        // be added before the empty state set, because the empty set matches every state and the
        // first match wins.
        states.addState(new int[]{android.R.attr.state_pressed}, shape(Color.HSVToColor(Color.alpha(color), hsv), radius));
        states.addState(new int[]{}, shape(color, radius));
        view.setBackground(states);
    }

    /**
     * A rounded background of color, the same when pressed.
     */
    public static void setSolideBgWithoutPush(View view, int color, int radius) {
        view.setBackground(shape(color, radius));
    }

    /**
     * Makes a new drawable on each call, so views never share one; radius is used as given, in
     * pixels.
     */
    private static GradientDrawable shape(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }
}
