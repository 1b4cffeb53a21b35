package com.zenbefen.android.factory;

import com.zenbefen.android.factory.fragment.ModMixMediaStyle2LiveProgramFragment;
import com.zenbefen.android.factory.interfaces.MixMediaListener;
import com.zenbefen.android.factory.live.interfaces.LiveInteractiveListener;

import java.util.Map;

/**
 * The channel's programme days on the live channel screen; a chosen programme goes to the
 * LiveInteractiveListener (its title, and its m3u8 to play).
 */
public class LiveInteractiveProgramFragment extends ModMixMediaStyle2LiveProgramFragment {

    public LiveInteractiveProgramFragment(Map<String, String> module_data, String id, int day, int position, boolean isFirst, boolean isAudio) {
        super(module_data, "", id, day, position, isFirst, isAudio);
    }

    public void setLiveInteractiveListener(final LiveInteractiveListener listener) {
        setLiveInteractiveListener(new MixMediaListener() {
            @Override
            public void setProgramText(String channelName, String programName) {
                listener.setProgramText(programName);
            }

            @Override
            public void loadVideoHandler(String m3u8, String channelStream) {
                listener.loadVideoHandler(m3u8);
            }
        });
    }
}
