package com.zenbefen.android.library;

public class CoreImageLoaderUtil {

    /**
     * Told when a picture is loaded (a Bitmap), or could not be.
     */
    public interface LoadingImageListener {
        <T> void onResourceReady(T resource);

        void onLoadFailed();
    }
}
