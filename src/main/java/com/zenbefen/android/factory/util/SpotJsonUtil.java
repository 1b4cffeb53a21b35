/*
 * Builds SpotBean objects from the JSON array of a tuwenol_detail answer. Each item gives a time
 * status, an optional index picture and a list of live infos. Each live info has play and page
 * URLs and an optional hls/flv stream pair. Missing keys read as empty strings through JsonUtil.
 */
package com.zenbefen.android.factory.util;

import com.zenbefen.android.factory.bean.IndexPicBean;
import com.zenbefen.android.factory.bean.SpotBean;
import com.zenbefen.android.factory.bean.SpotLiveInfo;
import com.zenbefen.android.factory.bean.SpotLivePath;
import com.zenbefen.android.factory.util.json.JsonUtil;
import com.zenbefen.android.util.ConvertUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SpotJsonUtil {

    /**
     * The spots of a tuwenol_detail answer; null when it is not a list of them.
     */
    public static ArrayList<SpotBean> getSpotDetailList(String data) {
        try {
            JSONArray array = new JSONArray(data);
            ArrayList<SpotBean> spots = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                SpotBean spot = new SpotBean();
                spot.setTime_status(ConvertUtils.toInt(JsonUtil.parseJsonBykey(item, "time_status")));
                JSONObject pic = item.optJSONObject("indexpic");
                if (pic != null) {
                    IndexPicBean indexPic = new IndexPicBean();
                    // The pieces are joined with no separator, so host "h/", dir "d/", filepath
                    // "p/" and filename "f.jpg" give "h/d/p/f.jpg"; a missing piece simply drops
                    // out.
                    indexPic.setUrl(JsonUtil.parseJsonBykey(pic, "host") + JsonUtil.parseJsonBykey(pic, "dir")
                            + JsonUtil.parseJsonBykey(pic, "filepath") + JsonUtil.parseJsonBykey(pic, "filename"));
                    spot.setIndexPic(indexPic);
                }
                // Each spot gets a list even when spot_live_infos is absent or not an array, so
                // callers see an empty list rather than null.
                List<SpotLiveInfo> infos = new ArrayList<>();
                JSONArray liveInfos = item.optJSONArray("spot_live_infos");
                for (int j = 0; liveInfos != null && j < liveInfos.length(); j++) {
                    JSONObject liveInfo = liveInfos.getJSONObject(j);
                    SpotLiveInfo info = new SpotLiveInfo();
                    info.setPlayUrl(JsonUtil.parseJsonBykey(liveInfo, "playUrl"));
                    info.setUrl(JsonUtil.parseJsonBykey(liveInfo, "url"));
                    JSONObject stream = liveInfo.optJSONObject("play_stream");
                    if (stream != null) {
                        SpotLivePath path = new SpotLivePath();
                        path.setHls(JsonUtil.parseJsonBykey(stream, "hls"));
                        path.setFlv(JsonUtil.parseJsonBykey(stream, "flv"));
                        info.setPlay_stream(path);
                    }
                    infos.add(info);
                }
                spot.setSpot_live_infos(infos);
                spots.add(spot);
            }
            return spots;
        } catch (Exception e) {
            // A single malformed item discards the whole answer: no partial list is returned,
            // unlike ModuleJsonUtil.
            return null;
        }
    }
}
