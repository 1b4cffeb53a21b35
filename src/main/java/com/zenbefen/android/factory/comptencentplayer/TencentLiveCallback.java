package com.zenbefen.android.factory.comptencentplayer;

/**
 * Whether a stream could be started.
 */
public interface TencentLiveCallback {
    void onSuccess();

    void onError(Exception e);
}
