package com.zenbefen.android.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short toast that may be asked for from any thread; it is always shown on the main thread.
 * type is the caller's style code (0 plain, 100 notice, 101 failure, 102 success); every style
 * shows the same plain toast here.
 */
public class CustomToast {

    public static void showToast(Context context, int resId, int type) {
        showToast(context, context.getString(resId), type);
    }

    public static void showToast(final Context context, final String msg, int type) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
