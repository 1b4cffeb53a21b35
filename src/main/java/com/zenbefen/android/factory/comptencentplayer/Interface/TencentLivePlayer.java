package com.zenbefen.android.factory.comptencentplayer.Interface;

/**
 * A player the engine hands out (SpotTencentLiveEngine.getTencentLivePlayer).
 */
public interface TencentLivePlayer {
}
