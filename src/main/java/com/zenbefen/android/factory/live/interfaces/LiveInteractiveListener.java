package com.zenbefen.android.factory.live.interfaces;

/**
 * Told which programme of the live channel was chosen.
 */
public interface LiveInteractiveListener {
    void loadVideoHandler(String url);

    void setProgramText(String name);
}
