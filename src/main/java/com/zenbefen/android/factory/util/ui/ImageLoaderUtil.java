package com.zenbefen.android.factory.util.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.library.CoreImageLoaderUtil;
import com.zenbefen.android.util.ThreadPoolUtil;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Shows the placeholder at once, then the picture fetched (or read from a file) on a worker
 * thread. The view's tag
 * holds the address it waits for, so a recycled row never gets an older row's picture.
 */
public class ImageLoaderUtil {
    public static int loading_50 = R.drawable.loading_50;
    /** Keys of the options map: the address, the placeholder, and "w,h" sizes. */
    public static final String IMAGE_URL = "image_url";
    public static final String PLEASE_HOLDER = "please_holder";
    public static final String ORIGINAL_WIDTH_HEIGHT = "original_width_height";
    public static final String WIDTH_HEIGHT = "width_height";

    public static void loadingImg(Context context, String url, ImageView imageView, int width, int height) {
        loadingImg(context, url, imageView, loading_50, width, height);
    }

    /**
     * The picture appears at once, without fading in (which no loading here does).
     */
    public static void loadingImgWithOutAnim(Context context, String url, ImageView imageView, int width, int height) {
        loadingImg(context, url, imageView, width, height);
    }

    public static void loadingImg(Context context, String url, ImageView imageView, int placeholder, int width, int height) {
        load(url, imageView, placeholder, null);
    }

    /**
     * Only fetches the picture, for the listener.
     */
    public static void loadingImg(Context context, String url, CoreImageLoaderUtil.LoadingImageListener listener) {
        load(url, null, 0, listener);
    }

    public static void loadingImg(Context context, File file, ImageView imageView, int placeholder) {
        load(file.getPath(), imageView, placeholder, null);
    }

    public static void loadingImg(Context context, ImageView imageView, HashMap<String, Object> options, CoreImageLoaderUtil.LoadingImageListener listener) {
        load((String) options.get(IMAGE_URL), imageView, (Integer) options.get(PLEASE_HOLDER), listener);
    }

    private static void load(final String url, final ImageView imageView, int placeholder, final CoreImageLoaderUtil.LoadingImageListener listener) {
        if (imageView != null) {
            imageView.setImageResource(placeholder);
            imageView.setTag(R.id.image_url, url);
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ThreadPoolUtil.executeCachedThread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetch(url);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null && imageView != null && url.equals(imageView.getTag(R.id.image_url))) {
                            imageView.setImageBitmap(bitmap);
                        }
                        if (listener != null) {
                            if (bitmap != null) {
                                listener.onResourceReady(bitmap);
                            } else {
                                listener.onLoadFailed();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * The picture at url, or in the file at that path when it is not a web address.
     */
    private static Bitmap fetch(String url) {
        if (!url.startsWith("http")) {
            return BitmapFactory.decodeFile(url);
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            if (conn.getResponseCode() >= 400) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
