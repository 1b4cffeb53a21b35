package com.zenbefen.android.factory.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.zenbefen.android.factory.TestServer;
import com.zenbefen.android.factory.adapter.DataListAdapter;
import com.zenbefen.android.factory.interfaces.DataListView;
import com.zenbefen.android.factory.interfaces.DataLoadListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListViewLayoutTest {

    private static class Rows extends DataListAdapter {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = new View(parent.getContext());
            row.setMinimumHeight(40);
            return row;
        }
    }

    @Test
    public void firstLoadShowsLoadingAndTheFooterAsksForTheNextPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Boolean> loads = new ArrayList<>();
        ListViewLayout layout = new ListViewLayout(activity, null, 0, 0);
        layout.setAdapter(new Rows());
        layout.setListLoadCall(new DataLoadListener() {
            @Override
            public void onLoadMore(DataListView listView, boolean isRefresh) {
                loads.add(isRefresh);
            }
        });
        activity.setContentView(layout);

        layout.firstLoad();
        assertEquals(Arrays.asList(true), loads);
        assertTrue(TestServer.findText(layout, "加载中...") != null);

        layout.getAdapter().appendData(new ArrayList<>(Arrays.asList(1, 2, 3)));
        layout.setPullLoadEnable(true);
        layout.showData(true);
        TestServer.waitFor(() -> loads.size() == 2);
        assertEquals(Arrays.asList(true, false), loads);
        assertTrue(TestServer.findText(layout, "加载中...") == null);
        assertTrue(TestServer.findText(layout, "正在加载...") != null);
    }
}
