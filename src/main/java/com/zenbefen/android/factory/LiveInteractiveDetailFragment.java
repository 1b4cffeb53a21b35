/*
 * Fills the channel page with the name, the programme on air and the brief of channel id. Each
 * onCreateView sends one request to the channel_detail url with the id appended. LiveJsonParse
 * turns the response into a list of LiveChannelBean, and only its first entry is shown.
 */
package com.zenbefen.android.factory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbefen.android.factory.base.BaseFragment;
import com.zenbefen.android.factory.bean.LiveChannelBean;
import com.zenbefen.android.factory.parse.LiveJsonParse;
import com.zenbefen.android.factory.ui.views.viewpager.SingleViewPager;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;

import java.util.List;
import java.util.Map;

/**
 * The live channel's page: its name, the programme on air and its brief, from channel_detail.
 */
public class LiveInteractiveDetailFragment extends BaseFragment {
    /**
     * Appended to the request as channel_id; it is set once by the constructor.
     */
    private String id;

    /**
     * module_data is set before attach, so BaseFragment.onAttach keeps it; the viewPager argument
     * is not kept.
     */
    public LiveInteractiveDetailFragment(Map<String, String> module_data, String id, SingleViewPager viewPager) {
        this.module_data = module_data;
        this.id = id;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.live_detail_page, container, false);
        // final so the response listener can write to these views.
        final TextView name = (TextView) mContentView.findViewById(R.id.live_detail_name);
        final TextView program = (TextView) mContentView.findViewById(R.id.live_detail_program);
        final TextView brief = (TextView) mContentView.findViewById(R.id.live_detail_brief);
        mDataRequestUtil.request(ConfigureUtils.getUrl(api_data, "channel_detail") + "&channel_id=" + id, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                List channels = LiveJsonParse.getChannelData(response);
                // An empty list leaves the three views as the layout inflated them.
                if (!channels.isEmpty()) {
                    LiveChannelBean bean = (LiveChannelBean) channels.get(0);
                    name.setText(bean.getName());
                    // The programme name is the format argument of live_now_playing.
                    program.setText(getString(R.string.live_now_playing, bean.getCur_program_name()));
                    brief.setText(bean.getBrief());
                }
            }
        }, null);
        return mContentView;
    }
}
