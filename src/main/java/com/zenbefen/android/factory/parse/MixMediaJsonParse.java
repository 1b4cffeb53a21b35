/*
 * Parses channel_detail and programme-list answers into beans. parseJsonData also records in the
 * static nowPosition which row has zhi_play "1", and callers read that after the call. Unlike
 * LiveJsonParse, any failure here returns null rather than a partial list.
 */
package com.zenbefen.android.factory.parse;

import com.zenbefen.android.factory.bean.MixMediaChannelBean;
import com.zenbefen.android.factory.player.bean.PlayBean;
import com.zenbefen.android.factory.util.json.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MixMediaJsonParse {
    /** Row of the programme on air (zhi_play "1") in the list parseJsonData read last. */
    public static int nowPosition;

    /**
     * The channels of a channel_detail answer; null when it is not a list of channels.
     */
    public static List getChannelData(String data) {
        try {
            JSONArray array = new JSONArray(data);
            // Made inside the try, so any bad item discards the whole list and the method returns
            // null.
            List<MixMediaChannelBean> channels = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                MixMediaChannelBean bean = new MixMediaChannelBean();
                bean.setSave_time(JsonUtil.parseJsonBykey(array.getJSONObject(i), "save_time"));
                channels.add(bean);
            }
            return channels;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A day's programmes; null when the answer is not a list of them.
     */
    public static List<PlayBean> parseJsonData(String data) {
        try {
            JSONArray array = new JSONArray(data);
            List<PlayBean> list = new ArrayList<>();
            // Reset only after the text proved to be an array, so invalid data leaves the previous
            // value untouched; a list with no row marked "1" leaves it at 0.
            nowPosition = 0;
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                PlayBean bean = new PlayBean();
                bean.setTitle(JsonUtil.parseJsonBykey(item, "title"));
                bean.setTheme(JsonUtil.parseJsonBykey(item, "theme"));
                bean.setDates(JsonUtil.parseJsonBykey(item, "dates"));
                bean.setStart_time(JsonUtil.parseJsonBykey(item, "start_time"));
                bean.setStime(JsonUtil.parseJsonBykey(item, "stime"));
                bean.setDisplay(JsonUtil.parseJsonBykey(item, "display"));
                bean.setZhi_play(JsonUtil.parseJsonBykey(item, "zhi_play"));
                bean.setM3u8(JsonUtil.parseJsonBykey(item, "m3u8"));
                bean.setChannel_stream(JsonUtil.parseJsonBykey(item, "channel_stream"));
                // When several rows are marked "1", the last one wins; "1".equals also copes with
                // a null value.
                if ("1".equals(bean.getZhi_play())) {
                    nowPosition = i;
                }
                list.add(bean);
            }
            return list;
        } catch (Exception e) {
            // The same null for text that is not an array and for an item that is not an object,
            // so callers cannot tell the two apart.
            return null;
        }
    }
}
