package com.zenbefen.android.factory.interfaces;

public interface DataLoadListener {
    /**
     * isRefresh is true for the first page, false for the next one.
     */
    void onLoadMore(DataListView listView, boolean isRefresh);
}
