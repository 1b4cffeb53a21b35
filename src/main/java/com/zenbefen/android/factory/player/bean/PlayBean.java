/*
 * Holds the text fields of one play entry, each a String with a plain getter and setter, so a
 * value is stored and returned exactly as given and stays null until set. No accessor checks,
 * trims or converts anything. Accessor names copy the field names, underscores included, as in
 * getStart_time, getZhi_play and getChannel_stream, so a renamed field needs both of its accessors
 * renamed to keep that match.
 */
package com.zenbefen.android.factory.player.bean;

public class PlayBean {
    private String title;
    private String theme;
    private String dates;
    private String start_time;
    private String stime;
    private String display;
    private String zhi_play;
    private String m3u8;
    private String channel_stream;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getDates() {
        return dates;
    }

    public void setDates(String dates) {
        this.dates = dates;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getStime() {
        return stime;
    }

    public void setStime(String stime) {
        this.stime = stime;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getZhi_play() {
        return zhi_play;
    }

    public void setZhi_play(String zhi_play) {
        this.zhi_play = zhi_play;
    }

    public String getM3u8() {
        return m3u8;
    }

    public void setM3u8(String m3u8) {
        this.m3u8 = m3u8;
    }

    public String getChannel_stream() {
        return channel_stream;
    }

    public void setChannel_stream(String channel_stream) {
        this.channel_stream = channel_stream;
    }
}
