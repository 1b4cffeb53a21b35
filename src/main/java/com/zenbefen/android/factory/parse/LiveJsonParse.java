/*
 * Turns a channel_detail answer, a JSON array, into LiveChannelBean objects, reading each item's
 * text keys and converting ratio and share on the way.
 */
package com.zenbefen.android.factory.parse;

import com.zenbefen.android.factory.bean.LiveChannelBean;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.json.JsonUtil;
import com.zenbefen.android.util.ConvertUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class LiveJsonParse {

    /**
     * The channels of a channel_detail answer, their ratio ("16:9") split into width and height
     * (4:3 when missing); an empty list when it is not a list of channels.
     */
    public static List getChannelData(String data) {
        // Made before the try, so a failure partway returns the channels read before it rather
        // than null; text that is not an array returns an empty list.
        List<LiveChannelBean> channels = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                LiveChannelBean bean = new LiveChannelBean();
                bean.setName(JsonUtil.parseJsonBykey(item, "name"));
                bean.setBrief(JsonUtil.parseJsonBykey(item, "brief"));
                bean.setCur_program_name(JsonUtil.parseJsonBykey(item, "cur_program_name"));
                bean.setSnap(JsonUtil.parseJsonBykey(item, "snap"));
                bean.setM3u8(JsonUtil.parseJsonBykey(item, "m3u8"));
                // "16:9" splits into ["16","9"], giving 16 and 9; "16" or "16:9:1" does not have
                // two parts, so the default 4:3 is used.
                String[] ratio = JsonUtil.parseJsonBykey(item, "ratio").split(":");
                bean.setRatioWidth(ratio.length == 2 ? ConvertUtils.toInt(ratio[0]) : 4);
                bean.setRatioHeight(ratio.length == 2 ? ConvertUtils.toInt(ratio[1]) : 3);
                bean.setShareMap(ConfigureUtils.toMap(JsonUtil.parseJsonBykey(item, "share")));
                channels.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channels;
    }
}
