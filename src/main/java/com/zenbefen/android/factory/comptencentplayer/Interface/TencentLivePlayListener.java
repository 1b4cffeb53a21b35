/*
 * Each callback gets a TencentLivePlayInfo holding the duration and position, in milliseconds, as
 * they stood when the event happened.
 */
package com.zenbefen.android.factory.comptencentplayer.Interface;

import com.zenbefen.android.factory.comptencentplayer.bean.TencentLivePlayInfo;

/**
 * What the player is doing, with its position.
 */
public interface TencentLivePlayListener {
    void onPlay(TencentLivePlayInfo info);

    void onPause(TencentLivePlayInfo info);

    void onStop(TencentLivePlayInfo info);

    void onBuffer(TencentLivePlayInfo info);

    void onUpdateProgress(TencentLivePlayInfo info);

    void onCompletion(TencentLivePlayInfo info);

    void onVideoSizeChange(TencentLivePlayInfo info);

    void onError(TencentLivePlayInfo info);
}
