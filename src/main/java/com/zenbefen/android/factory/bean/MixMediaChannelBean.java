/*
 * Holds only a channel's save_time, the one key MixMediaJsonParse.getChannelData reads per item.
 */
package com.zenbefen.android.factory.bean;

public class MixMediaChannelBean {
    private String save_time;

    public String getSave_time() {
        return save_time;
    }

    public void setSave_time(String save_time) {
        this.save_time = save_time;
    }
}
