package com.zenbefen.android.library.baidumap.bean;

import com.baidu.location.BDLocation;

public interface CurrentLocationListener {
    void onReceiveLocationFail();

    /**
     * The fix is in Variable.LAT, LNG and LOCATION_ADDRESS.
     */
    void onReceiveLocationSuccess(BDLocation location);
}
