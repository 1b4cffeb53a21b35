/*
 * The same stream given two ways: an HLS address and an FLV address, either possibly null.
 */
package com.zenbefen.android.factory.bean;

public class SpotLivePath {
    private String hls;
    private String flv;

    public String getHls() {
        return hls;
    }

    public void setHls(String hls) {
        this.hls = hls;
    }

    public String getFlv() {
        return flv;
    }

    public void setFlv(String flv) {
        this.flv = flv;
    }
}
