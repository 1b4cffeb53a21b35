/*
 * A post's video: its m3u8 stream address and one cover image, which carries its own address and
 * size.
 */
package com.zenbefen.android.factory.bean;

public class MomentsVideoBean {
    private String m3u8;
    private IndexPicBean img;

    public String getM3u8() {
        return m3u8;
    }

    public void setM3u8(String m3u8) {
        this.m3u8 = m3u8;
    }

    public IndexPicBean getImg() {
        return img;
    }

    public void setImg(IndexPicBean img) {
        this.img = img;
    }
}
