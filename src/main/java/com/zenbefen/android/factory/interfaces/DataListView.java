/*
 * The list screen a DataLoadListener fills: it hands over its adapter and takes back the refresh
 * time, paging state, and outcome.
 */
package com.zenbefen.android.factory.interfaces;

import com.zenbefen.android.factory.adapter.DataListAdapter;

public interface DataListView {
    DataListAdapter getAdapter();

    void setRefreshTime(String time);

    void setPullLoadEnable(boolean enable);

    void showData(boolean showEmpty);

    void showFailure();
}
