package com.zenbefen.android.factory.interfaces;

/**
 * Told which programme of a channel was chosen.
 */
public interface MixMediaListener {
    void setProgramText(String channelName, String programName);

    void loadVideoHandler(String m3u8, String channelStream);
}
