package com.zenbefen.android.factory.bean;

/**
 * A tab of a column bar: its title and the id of what it shows.
 */
public class TabData {
    private String title;
    private String id;

    public TabData(String title, int id) {
        this(title, String.valueOf(id));
    }

    public TabData(String title, String id) {
        this.title = title;
        this.id = id;
    }

    public String getTitle() {
        return title;
    }
}
