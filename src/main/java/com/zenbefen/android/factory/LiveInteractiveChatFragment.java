/*
 * Shows the chat of the room in the static chatroom_id, one text line per message in the form
 * "user_name：content". onCreateView inflates the page and loads once, and setUserVisibleHint loads
 * again each time the page becomes visible after its view exists. Each load requests the
 * chat_messages url with the room appended and replaces every line with the response. While the
 * room is empty or null nothing is requested, and the lines already shown stay.
 */
package com.zenbefen.android.factory;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.base.BaseFragment;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.json.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * The chat page of the live channel: the messages of the room chatroom_id, loaded each time the
 * page is shown with a room.
 */
public class LiveInteractiveChatFragment extends BaseFragment {
    /** The room of the channel on screen, "" while it is not known. */
    public static String chatroom_id = "";
    /**
     * One TextView per message goes in here; it stays null until onCreateView, and
     * setUserVisibleHint checks that before loading.
     */
    private LinearLayout messages;

    /**
     * Setting module_data here makes BaseFragment.onAttach keep it instead of looking the module
     * up by sign; id is not stored.
     */
    public LiveInteractiveChatFragment(Map<String, String> module_data, String id) {
        this.module_data = module_data;
    }

    /**
     * Reads the static field, so every instance returns the same room.
     */
    public String getChatroom_id() {
        return chatroom_id;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.live_chat_page, container, false);
        messages = (LinearLayout) mContentView.findViewById(R.id.live_chat_messages);
        loadMessages();
        return mContentView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the view exists; then messages is null, the load is skipped,
        // and onCreateView does it instead.
        if (isVisibleToUser && messages != null) {
            loadMessages();
        }
    }

    private void loadMessages() {
        // TextUtils.isEmpty is true for both "" and null, so neither sends a request.
        if (TextUtils.isEmpty(chatroom_id)) {
            return;
        }
        // The room is appended as it stands, e.g. room 12 gives "<chat_messages
        // url>&chatroom_id=12"; no failure listener is passed.
        mDataRequestUtil.request(ConfigureUtils.getUrl(api_data, "chat_messages") + "&chatroom_id=" + chatroom_id, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                try {
                    JSONArray array = new JSONArray(response);
                    // Cleared only once the response has parsed as an array, so a response that is
                    // not an array leaves the previous lines on screen.
                    messages.removeAllViews();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        TextView line = new TextView(mContext);
                        // These values are pixels, not dip.
                        line.setPadding(0, 8, 0, 8);
                        line.setText(JsonUtil.parseJsonBykey(item, "user_name") + "：" + JsonUtil.parseJsonBykey(item, "content"));
                        messages.addView(line);
                    }
                } catch (Exception e) {
                    // An item that fails to read stops the loop, and the lines added before it
                    // stay.
                    e.printStackTrace();
                }
            }
        }, null);
    }
}
