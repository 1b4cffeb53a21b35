/*
 * Plays one live channel's video above a three-page pager holding a program list (page 0), a
 * detail page (page 1) and a chat page (page 2). Building the content view can show a one-time
 * guide overlay, then starts the chat-topic request, and starts the channel-detail request only if
 * the device is online, before laying out the player in portrait at a default 4:3 ratio. The
 * channel response supplies the title, aspect ratio, share data and stream URL. The chat room id
 * reaches the chat page through a static field on LiveInteractiveChatFragment that is set here and
 * cleared on detach. Orientation changes switch between a fullscreen landscape player and the
 * portrait layout with pager and action bar.
 */
package com.zenbefen.android.factory;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenbefen.android.factory.actionbar.HogeActionBar;
import com.zenbefen.android.factory.base.BaseFragment;
import com.zenbefen.android.factory.base.BaseSimpleFragment;
import com.zenbefen.android.factory.bean.LiveChannelBean;
import com.zenbefen.android.factory.live.interfaces.LiveInteractiveListener;
import com.zenbefen.android.factory.parse.LiveJsonParse;
import com.zenbefen.android.factory.ui.views.viewpager.SingleViewPager;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.util.ConvertUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.InjectByName;
import com.zenbefen.android.factory.util.Injection;
import com.zenbefen.android.util.LogUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.json.JsonUtil;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.VideoViewLayout;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LiveInteractiveVideoFragment extends BaseSimpleFragment implements
        LiveInteractiveListener, VideoViewLayout.VideoLayoutListener{
    @InjectByName
    private RelativeLayout root_layout;
    @InjectByName
    private SingleViewPager view_pager;
    @InjectByName
    private VideoViewLayout live_video_detail_video_layout;
    @InjectByName
    private RelativeLayout live_detail_top_layout;

    /**
     * Default 4:3 aspect used by initView before any channel data exists; getChannelData
     * overwrites both values with the channel's own ratio and re-lays out the player.
     */
    private int ratioWidth = 4;
    private int ratioHeight = 3;
    /**
     * Index of the selected pager page, 0 to 2, kept by the page listener and read by left2Right
     * and right2Left to step one page without leaving that range.
     */
    private int pagerPosition = 0;
    private int nowPosition = 0;
    private LiveInteractiveDetailFragment mLiveInteractiveDetailFragment;
    private LiveInteractiveProgramFragment mLiveInteractiveProgramFragment;
    private LiveInteractiveChatFragment mLiveInteractiveChatFragment;
    /**
     * day, nowPosition and isFirst are read only when the program fragment is first built in
     * getItem, so later changes made in getChannelData do not reach an existing instance.
     */
    private int day = 0;
    private boolean isFirst = true;
    private String id;
    private String chatroom_id = "";
    private String channel_name = "";
    private String program_name = "";
    private String brief;
    /**
     * map and snap come from the channel response and stay null until it arrives; share() passes
     * them on together with brief.
     */
    private Map<String, String> map;
    private String snap;

    /**
     * The channel id is appended to both request URLs, compared with the stored "live_play_id" and
     * handed to every pager page.
     */
    public LiveInteractiveVideoFragment(String id){
        super();
        this.id = id;
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        RelativeLayout mContentView = (RelativeLayout) inflater.inflate(R.layout.live_video_interactive, null);
        // Binds the @InjectByName fields from the inflated layout, so it must run before
        // root_layout, view_pager or the video layout are used below.
        Injection.init(this, mContentView);
        // The preference defaults to true, so the guide appears until the first touch on it stores
        // false.
        if (mSharedPreferenceService.get("live_interactive_is_first_open", true)) {
            final RelativeLayout guide_layout = new RelativeLayout(mContext);
            guide_layout.setBackgroundColor(Color.parseColor("#000000"));
            // Alpha 230 of 255 gives an almost opaque black backdrop.
            guide_layout.getBackground().setAlpha(230);
            ImageView img = new ImageView(mContext);
            img.setImageResource(R.drawable.live_interactive_guide_icon);
            // Image height is 0.234375 of the screen width, e.g. a 640 px wide screen gives a 640
            // x 150 image.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Variable.WIDTH, (int) (Variable.WIDTH * 0.234375));
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            guide_layout.addView(img, params);
            // The overlay covers the whole root layout.
            guide_layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            root_layout.addView(guide_layout);
            guide_layout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mSharedPreferenceService.put("live_interactive_is_first_open", false);
                    root_layout.removeView(guide_layout);
                    // Returning false leaves the touch unconsumed by this listener after the
                    // overlay is removed.
                    return false;
                }
            });
        }
        // Both requests start before initView; their callbacks use the injected views, which
        // Injection.init has already bound.
        getChatRoomData();
        getChannelData();
        initView();
        setListeners();
        return mContentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        live_video_detail_video_layout.onResume();
    }

    @Override
    public void onStop() {
        live_video_detail_video_layout.onStop();
        super.onStop();
    }

    @Override
    protected boolean isBelowActionBar() {
        return false;
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        actionBar.hideDivider();
        actionBar.setTitleColor(Color.WHITE);
        actionBar.setBackgroundColor(Color.TRANSPARENT);
        boolean isOpenShare = ConvertUtils.toBoolean(ConfigureUtils.getMultiValue(module_data, "attrs/isOpenShare", "0"), true);
        if (isOpenShare) {
            // Menu id 3 is the one onMenuClick routes to share().
            actionBar.addMenu(3, R.drawable.photo_share_selector);
        }
    }

    @Override
    public void onMenuClick(int mid, View v) {
        switch(mid){
            // The back button routes to back(), which first leaves landscape before closing the page.
            case HogeActionBar.MENU_BACK:
                back();
                break;
            case 3:
                share();
                break;
        }
    }

    private void initView() {
        // First layout uses the default ratio and full screen width; getChannelData repeats this
        // call with the real ratio.
        live_video_detail_video_layout.setVideoLayoutBaseData(module_data, ratioWidth, ratioHeight, Variable.WIDTH).setOnVideoLayoutListener(this).onOrientationPortrait();
        view_pager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
        view_pager.setCurrentItem(pagerPosition);
    }

    private void setListeners() {
        view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int position) {
                pagerPosition = position;
                // When the chat page is selected and the chat fragment still has no room id, the
                // id held here is published again through the static field.
                if(position == 2 && mLiveInteractiveChatFragment != null){
                    if(Util.isEmpty(mLiveInteractiveChatFragment.getChatroom_id()) && !Util.isEmpty(chatroom_id)) {
                        LiveInteractiveChatFragment.chatroom_id = chatroom_id;
                    }
                }
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }


    /**
     * FragmentPagerAdapter calls getItem only when its manager holds no fragment for a position,
     * and the three fields reuse any instance already built.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment;
            switch (position) {
                case 1:
                    if (mLiveInteractiveDetailFragment == null) {
                        mLiveInteractiveDetailFragment = new LiveInteractiveDetailFragment(module_data, id, view_pager);
                    }
                    fragment = mLiveInteractiveDetailFragment;
                    break;
                case 2:
                    if(mLiveInteractiveChatFragment == null){
                        mLiveInteractiveChatFragment = new LiveInteractiveChatFragment(module_data, id);
                    }
                    fragment = mLiveInteractiveChatFragment;
                    break;
                // Position 0 and any out-of-range position give the program fragment.
                case 0:
                default:
                    if (mLiveInteractiveProgramFragment == null) {
                        mLiveInteractiveProgramFragment = new LiveInteractiveProgramFragment(module_data, id, day, nowPosition, isFirst, false);
                        // The program fragment is the only page registered with this listener, so
                        // it can drive playback and the program label through loadVideoHandler and
                        // setProgramText.
                        mLiveInteractiveProgramFragment.setLiveInteractiveListener(LiveInteractiveVideoFragment.this);
                    }
                    fragment = mLiveInteractiveProgramFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    private void getChannelData() {
        if (!Util.isConnected()) {
            // Offline, only a toast is shown and the channel request is skipped, although
            // getChatRoomData has already run.
            showToast(R.string.no_connection, 100);
        } else {
            String url = ConfigureUtils.getUrl(api_data, "channel_detail") + "&channel_id=" + id;
            mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
                @Override
                public void successResponse(String response) {
                    // An empty channel list leaves the screen as it is.
                    List channels = LiveJsonParse.getChannelData(response);
                    // Only the first parsed channel is used, and an empty list leaves every field
                    // and view unchanged.
                    if (!Util.isEmpty(response) && !channels.isEmpty()) {
                        LiveChannelBean bean = (LiveChannelBean) channels.get(0);
                        channel_name = bean.getName();
                        program_name = bean.getCur_program_name();
                        map = bean.getShareMap();
                        snap = bean.getSnap();
                        actionBar.setTitle(channel_name);
                        ratioWidth = bean.getRatioWidth();
                        ratioHeight = bean.getRatioHeight();
                        // Re-lays out the player with the channel ratio, e.g. 16:9 instead of the
                        // default 4:3, and sets the logo and the "channel program" label.
                        live_video_detail_video_layout.setVideoLayoutBaseData(module_data, ratioWidth, ratioHeight, Variable.WIDTH).
                                setLiveVideoData(true,id).displayLogo(snap).
                                setProgramName(channel_name + " " + bean.getCur_program_name()).onOrientationPortrait();
                        // The stream is loaded only when this id differs from the stored
                        // "live_play_id"; if they match, no URL is set here.
                        if (!id.equals(mSharedPreferenceService.get("live_play_id", ""))) {
                            isFirst = true;
                            loadVideoHandler(bean.getM3u8());
                            day = 0;
                        }
                    }
                }
            }, new DataRequestUtil.ErrorResponseListener() {
                @Override
                public void errorResponse(String error) {
                    // Shows the error toast only when still connected, so an offline failure does
                    // not add a second message.
                    if (Util.isConnected()) {
                        showToast(R.string.error_connection, 100);
                    }
                }
            });
        }
    }

    private void getChatRoomData(){
        String url = ConfigureUtils.getUrl(api_data, "channel_curr_topic") + "&channel_id=" + id;
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                if (!Util.isEmpty(response)) {
                    try{
                        // Expects {"info": {"chatroom_id": ...}}; a missing key or bad JSON is
                        // only logged and chatroom_id stays "".
                        JSONObject obj = new JSONObject(response).getJSONObject("info");
                        chatroom_id = JsonUtil.parseJsonBykey(obj, "chatroom_id");
                        // The chat fragment reads this static field, which is set whether or not
                        // that fragment exists yet.
                        LiveInteractiveChatFragment.chatroom_id = chatroom_id;
                    }catch (Exception e){
                        LogUtil.e(e.getMessage());
                    }
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                if (Util.isConnected()) {
                    showToast(R.string.error_connection, 100);
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape turns off left-to-right swiping, hides the action bar and pager, sets
        // fullscreen and disables the tint; portrait reverses each of these steps.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mCanL2R = false;
            live_video_detail_video_layout.onOrientationLandscape();
            actionBar.setVisibility(View.GONE);
            view_pager.setVisibility(View.GONE);
            ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            Util.enabledSystemBarTintManager(tintManager, mActivity, layout_4, false);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mCanL2R = true;
            live_video_detail_video_layout.onOrientationPortrait();
            actionBar.setVisibility(View.VISIBLE);
            view_pager.setVisibility(View.VISIBLE);
            ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            Util.enabledSystemBarTintManager(tintManager, mActivity, layout_4, true);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void left2Right() {
        // Stops at page 0, so a swipe on the first page does nothing.
        if (pagerPosition > 0) {
            view_pager.setCurrentItem(pagerPosition - 1);
        }
    }

    @Override
    public void right2Left() {
        // Stops at page 2, the last of the three pages.
        if (pagerPosition < 2) {
            view_pager.setCurrentItem(pagerPosition + 1);
        }
    }

    @Override
    public void loadVideoUrl(String url) {
        live_video_detail_video_layout.setVideoUrl(url);
    }

    @Override
    public void fullScreen() {
        ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void share() {
        Bundle bundle = new Bundle();
        bundle.putString("content", brief);
        bundle.putString("pic_url", snap);
        bundle.putString("module", "common");
        // The title joins the channel name and program_name with no separator; setProgramText does
        // not update program_name.
        bundle.putString("title", "直播分享:" + channel_name + program_name + "正在热播");
        Go2Util.goShareActivity(mContext, sign, bundle, map);
    }

    @Override
    public void comment() {

    }

    @Override
    public void loadVideoHandler(String url) {
        // A null or empty URL is ignored here, while loadVideoUrl passes any value to the player.
        if (!TextUtils.isEmpty(url)) {
            live_video_detail_video_layout.setVideoUrl(url);
        }
    }

    @Override
    public void setProgramText(String name) {
        // Keeps the "channel program" label format used in getChannelData.
        live_video_detail_video_layout.setProgramName(channel_name + " " + name);
    }

    @Override
    public void onDetach() {
        live_video_detail_video_layout.onDestroy();
        // Clears the shared static id so a later chat page for another channel does not start with
        // this room.
        LiveInteractiveChatFragment.chatroom_id = "";
        super.onDetach();
    }

    @Override
    public void back() {
        // In landscape, back only requests portrait; a second back then leaves the page through
        // goBack.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else {
            goBack();
        }
    }

    @Override
    public void finish() {
    }
}
