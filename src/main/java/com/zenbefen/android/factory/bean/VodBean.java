/*
 * A list entry with id, name, icon address and content_update_time, all as received. The time is
 * text, so ordering entries by it needs parsing first, since string order may not match time
 * order.
 */
package com.zenbefen.android.factory.bean;

public class VodBean {
    private String id;
    private String name;
    private String icon;
    private String content_update_time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getContent_update_time() {
        return content_update_time;
    }

    public void setContent_update_time(String content_update_time) {
        this.content_update_time = content_update_time;
    }
}
