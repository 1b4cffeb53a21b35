package com.zenbefen.android.factory.bean;

/**
 * A cached answer: its text and when it was saved (milliseconds, as text).
 */
public class DBListBean {
    private String data;
    private String save_time;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getSave_time() {
        return save_time;
    }

    public void setSave_time(String save_time) {
        this.save_time = save_time;
    }
}
