/*
 * A spot with an int time_status, its live stream entries and a cover image. The entry list may
 * hold several SpotLiveInfo, each with its own addresses.
 */
package com.zenbefen.android.factory.bean;

import java.util.List;

public class SpotBean {
    /**
     * An int, unlike most values in these beans, so it is compared as a number.
     */
    private int time_status;
    private List<SpotLiveInfo> spot_live_infos;
    private IndexPicBean indexPic;

    public int getTime_status() {
        return time_status;
    }

    public void setTime_status(int time_status) {
        this.time_status = time_status;
    }

    public List<SpotLiveInfo> getSpot_live_infos() {
        return spot_live_infos;
    }

    public void setSpot_live_infos(List<SpotLiveInfo> spot_live_infos) {
        this.spot_live_infos = spot_live_infos;
    }

    public IndexPicBean getIndexPic() {
        return indexPic;
    }

    public void setIndexPic(IndexPicBean indexPic) {
        this.indexPic = indexPic;
    }
}
