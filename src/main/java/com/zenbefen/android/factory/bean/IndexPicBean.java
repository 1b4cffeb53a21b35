/*
 * An image address with its width and height, all kept as text as received, so a caller needing
 * numbers must parse them and decide what to do when that fails.
 */
package com.zenbefen.android.factory.bean;

public class IndexPicBean {
    private String url;
    private String imgwidth;
    private String imgheight;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImgwidth() {
        return imgwidth;
    }

    public void setImgwidth(String imgwidth) {
        this.imgwidth = imgwidth;
    }

    public String getImgheight() {
        return imgheight;
    }

    public void setImgheight(String imgheight) {
        this.imgheight = imgheight;
    }
}
