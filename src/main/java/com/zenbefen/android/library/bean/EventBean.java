package com.zenbefen.android.library.bean;

/**
 * What EventUtil.post delivers: the module sign, the action and an optional payload.
 */
public class EventBean {
    public String sign;
    public String action;
    public Object object;

    public EventBean(String sign, String action, Object object) {
        this.sign = sign;
        this.action = action;
        this.object = object;
    }
}
