package com.zenbefen.android.factory.util.ui;

import android.content.Context;
import android.widget.TextView;

public class ThemeUtil {

    public static void setDrawableLeft(Context context, TextView textView, int resId) {
        textView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }
}
