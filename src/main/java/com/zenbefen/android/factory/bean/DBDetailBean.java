package com.zenbefen.android.factory.bean;

/**
 * A cached detail answer (a table of its own).
 */
public class DBDetailBean extends DBListBean {
}
