/*
 * A fixed snapshot: both values are set once in the constructor, so a listener can keep one
 * without it changing as playback moves on.
 */
package com.zenbefen.android.factory.comptencentplayer.bean;

/**
 * Length and position of what plays, in milliseconds.
 */
public class TencentLivePlayInfo {
    private final int duration;
    private final int currentPosition;

    public TencentLivePlayInfo(int duration, int currentPosition) {
        this.duration = duration;
        this.currentPosition = currentPosition;
    }

    public int getDuration() {
        return duration;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }
}
