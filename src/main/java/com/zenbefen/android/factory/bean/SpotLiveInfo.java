/*
 * One live entry: two addresses, playUrl and url, and a SpotLivePath that gives the stream in HLS
 * and FLV form.
 */
package com.zenbefen.android.factory.bean;

public class SpotLiveInfo {
    private String playUrl;
    private String url;
    private SpotLivePath play_stream;

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public SpotLivePath getPlay_stream() {
        return play_stream;
    }

    public void setPlay_stream(SpotLivePath play_stream) {
        this.play_stream = play_stream;
    }
}
