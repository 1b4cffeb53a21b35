/*
 * A module's description: module_id, title, brief, two icon addresses (icon and icon4) and an
 * outlink. All are plain text set and read as given; the bean checks nothing and converts nothing.
 */
package com.zenbefen.android.factory.bean;

public class ModuleBean {
    private String module_id;
    private String title;
    private String brief;
    private String icon;
    private String icon4;
    private String outlink;

    public String getModule_id() {
        return module_id;
    }

    public void setModule_id(String module_id) {
        this.module_id = module_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIcon4() {
        return icon4;
    }

    public void setIcon4(String icon4) {
        this.icon4 = icon4;
    }

    public String getOutlink() {
        return outlink;
    }

    public void setOutlink(String outlink) {
        this.outlink = outlink;
    }
}
