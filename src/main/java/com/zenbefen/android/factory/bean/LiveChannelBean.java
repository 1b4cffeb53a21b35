/*
 * One live channel as LiveJsonParse.getChannelData builds it: name, brief, current programme name,
 * a snapshot address, the m3u8 stream address, an aspect ratio and share data. The parser splits
 * the ratio into two ints and turns the share text into a map, so nothing here re-parses.
 */
package com.zenbefen.android.factory.bean;

import java.util.Map;

public class LiveChannelBean {
    private String name;
    private String brief;
    private String cur_program_name;
    private String snap;
    private String m3u8;
    /**
     * Width part of the aspect ratio, e.g. 16 for "16:9"; the parser sets 4 here and 3 in
     * ratioHeight when the ratio is not two parts.
     */
    private int ratioWidth;
    private int ratioHeight;
    /**
     * Built by ConfigureUtils.toMap from the item's "share" text; the getter hands back this same
     * map, so changes through it change the bean.
     */
    private Map<String, String> shareMap;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getCur_program_name() {
        return cur_program_name;
    }

    public void setCur_program_name(String cur_program_name) {
        this.cur_program_name = cur_program_name;
    }

    public String getSnap() {
        return snap;
    }

    public void setSnap(String snap) {
        this.snap = snap;
    }

    public String getM3u8() {
        return m3u8;
    }

    public void setM3u8(String m3u8) {
        this.m3u8 = m3u8;
    }

    public int getRatioWidth() {
        return ratioWidth;
    }

    public void setRatioWidth(int ratioWidth) {
        this.ratioWidth = ratioWidth;
    }

    public int getRatioHeight() {
        return ratioHeight;
    }

    public void setRatioHeight(int ratioHeight) {
        this.ratioHeight = ratioHeight;
    }

    public Map<String, String> getShareMap() {
        return shareMap;
    }

    public void setShareMap(Map<String, String> shareMap) {
        this.shareMap = shareMap;
    }
}
