/*
 * Puts the engine's SurfaceView behind the other children of root, starts the spot's stream, then
 * forwards activity lifecycle calls to the engine. The engine is the static one that
 * SpotTencentLiveEngine.get returns, so getTencentLivePlayer must have made it before this
 * constructor runs.
 */
package com.zenbefen.android.factory.tencentlive7.helper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zenbefen.android.factory.bean.SpotBean;
import com.zenbefen.android.factory.bean.SpotLiveInfo;
import com.zenbefen.android.factory.bean.SpotLivePath;
import com.zenbefen.android.factory.comptencentplayer.TencentLiveCallback;
import com.zenbefen.android.factory.modspotstyle7.R;
import com.zenbefen.android.factory.tencentlive7.SpotTencentLiveEngine;
import com.zenbefen.android.factory.util.Util;

import java.util.Map;

/**
 * A live spot: plays its stream (hls, else flv, else playUrl, else url) in root through the
 * engine, hiding root's loading view once it plays, and pauses, resumes and releases it with the
 * activity.
 */
public class LiveHelper {
    private final SpotTencentLiveEngine engine;

    public LiveHelper(Activity activity, RelativeLayout root, SpotBean spot, String sign, boolean fullScreen, View cover,
                      Map<String, String> module_data, boolean showChat) {
        engine = SpotTencentLiveEngine.get(activity);
        // Index 0 places the video under root's other children, such as the loading layout hidden
        // on success.
        root.addView(engine.getPlayerView(), 0, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        engine.play(streamOf(spot), new TencentLiveCallback() {
            @Override
            public void onSuccess() {
                // Runs from the engine's onPrepared, so the loading layout disappears only once
                // the stream has started.
                root.findViewById(R.id.request_layout).setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    private static String streamOf(SpotBean spot) {
        // A spot with no live info yields an empty URL, which play still receives.
        if (spot.getSpot_live_infos() == null || spot.getSpot_live_infos().isEmpty()) {
            return "";
        }
        SpotLiveInfo info = (SpotLiveInfo) spot.getSpot_live_infos().get(0);
        SpotLivePath path = info.getPlay_stream();
        if (path != null && !Util.isEmpty(path.getHls())) {
            return path.getHls();
        } else if (path != null && !Util.isEmpty(path.getFlv())) {
            return path.getFlv();
        }
        // With neither stream path set, playUrl wins, else url, even if that is empty too.
        return Util.isEmpty(info.getPlayUrl()) ? info.getUrl() : info.getPlayUrl();
    }

    public void onResume() {
        engine.resume();
    }

    public void onPause() {
        engine.vodPause();
    }

    /**
     * Back from a screen this one opened: the stream plays on.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        engine.resume();
    }

    public void onDestroy() {
        // Releases the MediaPlayer; this engine cannot play again, and get returns null afterwards
        // unless a newer engine was made.
        engine.release();
    }
}
