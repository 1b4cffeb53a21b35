/*
 * Shows one spot's video by its id. onCreate reads the "extra" bundle and requests the detail
 * JSON, and the success callback parses the first SpotBean and branches on its time status. Status
 * 1 sets mIsLivePlay and passes the root view to LiveHelper. Status 2 picks a stream URL, opens a
 * Spot7ShowHostPlayerDialog and plays the URL through SpotTencentLiveEngine, with this activity as
 * the player listener. mIsLivePlay decides whether lifecycle calls go to LiveHelper or to the
 * engine. The boolean tag on the dialog's tv_control records whether playback should resume.
 */
package com.zenbefen.android.factory;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.bean.DBDetailBean;
import com.zenbefen.android.factory.bean.SpotBean;
import com.zenbefen.android.factory.bean.SpotLivePath;
import com.zenbefen.android.factory.comptencentplayer.Interface.TencentLivePlayListener;
import com.zenbefen.android.factory.comptencentplayer.Interface.TencentLivePlayer;
import com.zenbefen.android.factory.comptencentplayer.TencentLiveCallback;
import com.zenbefen.android.factory.comptencentplayer.bean.TencentLivePlayInfo;
import com.zenbefen.android.factory.dialog.Spot7ShowHostPlayerDialog;
import com.zenbefen.android.factory.modspotstyle7.R;
import com.zenbefen.android.factory.tencentlive7.SpotTencentLiveEngine;
import com.zenbefen.android.factory.tencentlive7.helper.LiveHelper;
import com.zenbefen.android.factory.ui.views.blur.FastBlurUtil;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.SpotJsonUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.util.ui.DialogUtil;
import com.zenbefen.android.factory.util.ui.ImageLoaderUtil;
import com.zenbefen.android.factory.util.ui.ThemeUtil;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.library.CoreImageLoaderUtil;
import com.zenbefen.android.util.CustomToast;
import com.zenbefen.android.util.ResourceUtils;

import java.util.ArrayList;

/**
 * Of the seek-bar callbacks, only onStopTrackingTouch acts. The player-listener callbacks only
 * arrive once the status 2 branch has registered this activity with the engine.
 */
public class ModSpotStyle7LivePlayActivity extends BaseSimpleActivity implements SeekBar.OnSeekBarChangeListener, TencentLivePlayListener {
    private FrameLayout mView_play_bg;
    private ImageView mIv_view_play_bg;
    private LinearLayout mRequestLayout;
    protected Context mContext;
    /**
     * This is true only for time status 1. While false, onResume, onPause and onActivityResult
     * work on the engine instead of LiveHelper.
     */
    protected boolean mIsLivePlay;
    private RelativeLayout mView_root;
    private FrameLayout mView_play;
    private String mPlayUrl;
    /**
     * Set true by onCompletion and reset when status 2 playback starts. Read through getPlayIsEnd.
     */
    private boolean playIsEnd = false;
    /**
     * The default is 3, and checkPlayUrl overwrites it before every play: 2 for .flv, 3 for .m3u8
     * and 4 for .mp4.
     */
    private int mUrlPlayType = 3;
    private LiveHelper mLiveHelper;
    private String completeTips;
    private Spot7ShowHostPlayerDialog xxLivePlayerDialog;
    private SpotTencentLiveEngine mXXLiveEngine;
    private String topic_id;

    private TencentLivePlayer tencentLivePlayer;
    private SpotBean spotBean;
    private Intent intent;
    private String errorTips;
    private String liveDateErrorTips;
    private String moduleSignForApi;
    private String sign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen and keep-screen-on are set on the window before setContentView inflates the
        // layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.spot7_tencent_live_play_activity_layout);
        mContext = this;
        // tintManager can be null here, so the transparent status-bar tint is only applied when it
        // exists.
        if (tintManager != null)
            tintManager.setStatusBarTintColor(mContext.getResources().getColor(R.color.transparent));
        initToolbar();
        initView();
        initData();
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    private void initToolbar() {
        // The base activity's action bar is hidden, so the player layout fills the screen.
        actionBar.setVisibility(View.GONE);
    }

    private void initView() {
        mView_root = (RelativeLayout) findViewById(R.id.view_root);
        mView_play = (FrameLayout) findViewById(R.id.view_play);
    }

    @Override
    protected void onUserLeaveHint() {
        // Pauses the engine when the user leaves the activity. setPlayStatus does nothing while
        // the engine has not been created.
        setPlayStatus(false);
        super.onUserLeaveHint();
    }

    /**
     * Overrides the global Variable.MODULE_API_KEY with the module's "attrs/custom_appid" when
     * that value is non-empty. It runs before the detail request, and onDestroy clears the key
     * again.
     */
    private void initConfig() {
        if (!TextUtils.isEmpty(moduleSignForApi)) {
            String appId = ConfigureUtils.getMultiValue(ConfigureUtils.getModuleData(moduleSignForApi), "attrs/custom_appid", "");
            if (!TextUtils.isEmpty(appId)) {
                Variable.MODULE_API_KEY = appId;
            }
        }
    }

    private void initData() {
        intent = getIntent();
        Bundle bundle = intent.getBundleExtra("extra");
        if (bundle == null) {
            // Without the "extra" bundle the activity finishes and no request is made.
            finish();
        } else {
            sign = bundle.getString("sign");
            moduleSignForApi = bundle.getString("moduleSignForApi");
            initConfig();
            topic_id = bundle.getString("id");
            module_data = ConfigureUtils.getModuleData(sign);
            // api_data stays null when no module data exists for sign, and getUrl then receives
            // null.
            api_data = module_data != null ? ConfigureUtils.toMap(module_data.get("api")) : null;
            getDetailData();
        }
    }

    private void getDetailData() {
        // The topic id is appended as a query parameter. A configured URL ending "?a=1" with
        // topic_id "42" becomes "?a=1&id=42".
        final String url = ConfigureUtils.getUrl(api_data, "tuwenol_detail") + "&id=" + topic_id;
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

            @Override
            public void successResponse(String response) {
                // An invalid response only shows a toast. The response is still cached and parsed
                // below.
                if (!ValidateHelper.isValidData(mActivity, response, false)) {
                    CustomToast.showToast(mContext, R.string.xx_live_toast_live_data_error, 0);
                }
                // Stores the raw response in fdb, keyed by the request URL.
                Util.save(fdb, DBDetailBean.class, response, url);
                ArrayList<SpotBean> spotDetailList = SpotJsonUtil.getSpotDetailList(response);
                // Only the first parsed item is used. A null or empty list shows a toast and
                // closes the activity.
                if (spotDetailList != null && spotDetailList.size() > 0) {
                    spotBean = spotDetailList.get(0);
                    if (spotBean == null) {
                        finish();
                        return;
                    } else {
                        // The player is requested with a flag that is true for time status 1. If
                        // no player is returned, a toast is shown and the activity finishes.
                        tencentLivePlayer = SpotTencentLiveEngine.getTencentLivePlayer(mContext, spotBean.getTime_status() == 1);
                        if (tencentLivePlayer == null) {
                            CustomToast.showToast(mContext, R.string.spot_get_tx_failure, 0);
                            finish();
                            return;
                        } else {
                            mXXLiveEngine = SpotTencentLiveEngine.get(mContext);
                            if (spotBean.getTime_status() == 1) {
                                mIsLivePlay = true;
                                // In this branch the cover views, the dialog and the engine
                                // listener are never set up, so the player callbacks below are
                                // only wired for status 2.
                                mLiveHelper = new LiveHelper(ModSpotStyle7LivePlayActivity.this, mView_root, spotBean, sign, false, null, module_data, false);
                            } else if (spotBean.getTime_status() == 2) {
                                // URL priority: HLS first, then FLV, then getPlayUrl only when
                                // play_stream is null, otherwise getUrl. For example, a
                                // play_stream whose hls and flv are both empty falls through to
                                // getUrl. Any exception, such as an empty info list, is caught and
                                // shown as a data-error toast.
                                try {
                                    SpotLivePath play_stream = spotBean.getSpot_live_infos().get(0).getPlay_stream();
                                    if (play_stream != null && !Util.isEmpty(play_stream.getHls())) {
                                        mPlayUrl = play_stream.getHls();
                                    } else if (play_stream != null && !Util.isEmpty(play_stream.getFlv())) {
                                        mPlayUrl = play_stream.getFlv();
                                    } else if (play_stream == null && !Util.isEmpty(spotBean.getSpot_live_infos().get(0).getPlayUrl())) {
                                        mPlayUrl = spotBean.getSpot_live_infos().get(0).getPlayUrl();
                                    } else {
                                        mPlayUrl = spotBean.getSpot_live_infos().get(0).getUrl();
                                    }
                                } catch (Exception e) {
                                    CustomToast.showToast(mContext, R.string.xx_live_toast_live_data_error, 0);
                                }
                                // An empty URL only shows a toast. Setup goes on, and checkPlayUrl
                                // later stops the play call.
                                if (Util.isEmpty(mPlayUrl)) {
                                    CustomToast.showToast(mContext, R.string.xx_live_toast_live_data_error, 0);
                                }

                                // These views are looked up only in this branch, so they stay null
                                // for time status 1.
                                mView_play_bg = (FrameLayout) findViewById(R.id.view_play_bg);
                                mIv_view_play_bg = (ImageView) findViewById(R.id.iv_view_play_bg);
                                mRequestLayout = (LinearLayout) findViewById(R.id.request_layout);
                                mRequestLayout.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                                mRequestLayout.setVisibility(View.GONE);

                                showPlayBg(spotBean);
                                // 添加对话框.
                                xxLivePlayerDialog = new Spot7ShowHostPlayerDialog(mContext, ModSpotStyle7LivePlayActivity.this, tencentLivePlayer, spotBean);
                                xxLivePlayerDialog.show();
                                // startRecord is called right after show, on the dialog that holds
                                // the same player.
                                xxLivePlayerDialog.startRecord();
                                // Cleared so that lifecycle events pause and resume the engine
                                // directly.
                                mIsLivePlay = false;
                                // 获取播放view
                                View playerView = mXXLiveEngine.getPlayerView();
                                // The engine's player view is attached to the layout before
                                // playback starts.
                                mView_play.addView(playerView);
                                // The listener is registered before setPlayInfo, so the first play
                                // and buffer events reach this activity.
                                mXXLiveEngine.setLivePlayListener(ModSpotStyle7LivePlayActivity.this);
                                setPlayInfo();
                                playIsEnd = false;
                            } else {
                                // Any other time status only shows a toast, and the activity stays
                                // open.
                                CustomToast.showToast(mContext, R.string.xx_live_toast_live_data_error, 0);
                            }
                        }
                    }
                } else {
                    CustomToast.showToast(mContext, R.string.xx_live_toast_live_data_error, 0);
                    finish();
                    return;
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String s) {
                // A failed request only shows a toast, and the activity stays open on an empty
                // screen.
                CustomToast.showToast(mContext, R.string.xx_live_toast_live_data_error, 0);
            }
        });
    }

    public void setPlayInfo() {
        // The tip strings are loaded before startPlay because the error and completion callbacks
        // show them.
        errorTips = getString(R.string.xx_live_record_play_error);
        completeTips = getString(R.string.xx_live_record_play_complete);
        liveDateErrorTips = getString(R.string.xx_live_toast_live_data_error);
        startPlay();
    }

    public void startPlay() {
        // checkPlayUrl must run first because it sets mUrlPlayType for playtype. A rejected URL
        // skips playback with no message.
        if (checkPlayUrl()) {
            mXXLiveEngine.playtype(mUrlPlayType);
            mXXLiveEngine.play(mPlayUrl, new TencentLiveCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(Exception e) {
                    Toast.makeText(mContext, liveDateErrorTips, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private boolean checkPlayUrl() {
        boolean result = false;
        if (!Util.isEmpty(mPlayUrl) && (mPlayUrl.startsWith("http://") || mPlayUrl.startsWith("https://"))) {
            if (mPlayUrl.contains(".flv")) {
                mUrlPlayType = 2;
                result = true;
            } else if (mPlayUrl.contains(".m3u8")) {
                mUrlPlayType = 3;
                result = true;
            } else if (mPlayUrl.toLowerCase().contains(".mp4")) {
                mUrlPlayType = 4;
                result = true;
            }
        }
        return result;
    }

    private void showPlayBg(SpotBean spotBean) {
        mView_play_bg.setVisibility(View.VISIBLE);
        // The default anchor drawable is shown first. It is replaced only if the cover picture has
        // a non-empty URL and loads.
        ThemeUtil.setImageResource(mContext, mIv_view_play_bg, R.drawable.spot7_host_icon_anchor_375);
        if (spotBean.getIndexPic() == null || Util.isEmpty(spotBean.getIndexPic().getUrl())) {
            return;
        }

        ImageLoaderUtil.loadingImg(mContext, spotBean.getIndexPic().getUrl(), new CoreImageLoaderUtil.LoadingImageListener() {
            @Override
            public <T> void onResourceReady(T resource) {
                // The loaded resource is cast to Bitmap and blurred on a new thread, and the
                // result is set back on the UI thread with runOnUiThread.
                final Bitmap bitmap = (Bitmap) resource;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap blurBitmap = FastBlurUtil.toBlur(bitmap, 2);
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mIv_view_play_bg.setImageBitmap(blurBitmap);
                            }
                        });
                    }
                }).start();
            }

            @Override
            public void onLoadFailed() {

            }
        });
    }

    public void control() {
        // Toggles playback. The tag stores true while playing and false while paused, and onResume
        // reads it. The paused state shows the pause drawable.
        if (mXXLiveEngine.isPlaying()) {
            mXXLiveEngine.vodPause();
            xxLivePlayerDialog.tv_control.setTag(false);
            xxLivePlayerDialog.tv_control.setImageResource(R.drawable.spot7_tx_live_player_pause);
        } else {
            mXXLiveEngine.resume();
            xxLivePlayerDialog.tv_control.setTag(true);
            xxLivePlayerDialog.tv_control.setImageResource(R.drawable.spot7_tx_live_player_play);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mIsLivePlay) {
            if (mLiveHelper != null)
                mLiveHelper.onResume();
        } else {
            if (null != xxLivePlayerDialog) {
                // The tag is unboxed to a boolean. The engine resumes only if the tag showed it
                // was playing before the activity paused.
                boolean isPlaying = (boolean) xxLivePlayerDialog.tv_control.getTag();
                if (isPlaying && null != mXXLiveEngine) {
                    mXXLiveEngine.resume();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mIsLivePlay) {
            if (mLiveHelper != null)
                mLiveHelper.onPause();
        } else {
            if (null != mXXLiveEngine) {
                // In status 2 mode the engine is always paused when the activity leaves the
                // foreground, whatever the tag says.
                mXXLiveEngine.vodPause();
            }
        }
    }

    @Override
    public void onPlay(TencentLivePlayInfo xxPlayInfo) {
        // The first frame hides both the blurred cover and the buffering layout.
        mView_play_bg.setVisibility(View.GONE);
        mRequestLayout.setVisibility(View.GONE);
    }

    @Override
    public void onPause(TencentLivePlayInfo xxPlayInfo) {

    }

    @Override
    public void onStop(TencentLivePlayInfo xxPlayInfo) {

    }

    @Override
    public void onBuffer(TencentLivePlayInfo xxPlayInfo) {
        // Buffering shows the request layout, and the next onPlay hides it again.
        mRequestLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onUpdateProgress(TencentLivePlayInfo xxPlayInfo) {
        // The duration is set as the seek-bar maximum on every update, so seekBar.getProgress in
        // onStopTrackingTouch uses the same units as currentPosition.
        final int duration = xxPlayInfo.getDuration();
        final int currentPosition = xxPlayInfo.getCurrentPosition();
        xxLivePlayerDialog.setMax(duration);
        xxLivePlayerDialog.setProgress(currentPosition);
        xxLivePlayerDialog.setTimeProgress(duration, currentPosition);
    }

    @Override
    public void onCompletion(TencentLivePlayInfo xxPlayInfo) {
        Toast.makeText(mContext, completeTips, Toast.LENGTH_SHORT).show();
        // Clearing the tag keeps onResume from restarting finished playback. vodStop then stops
        // the engine.
        xxLivePlayerDialog.tv_control.setTag(false);
        xxLivePlayerDialog.tv_control.setImageResource(R.drawable.spot7_tx_live_player_pause);
        playIsEnd = true;
        mXXLiveEngine.vodStop();
    }

    @Override
    public void onVideoSizeChange(TencentLivePlayInfo xxPlayInfo) {

    }

    @Override
    public void onError(TencentLivePlayInfo xxPlayInfo) {
        // The cover is shown again. The retry button calls tryPaly on the engine, and the cancel
        // button finishes the activity.
        mView_play_bg.setVisibility(View.VISIBLE);
        mRequestLayout.setVisibility(View.GONE);
        DialogUtil.showCustomDialog(mContext, false, ResourceUtils.getString(R.string.spot_live_disconnect_remind_title), ResourceUtils.getString(R.string.spot_live_disconnect_remind_message),
                ResourceUtils.getString(R.string.spot_live_disconnect_remind_ok), new DialogUtil.OnDialogClickListener() {
                    @Override
                    public void onClick() {
                        mXXLiveEngine.tryPaly();
                    }
                }, true, ResourceUtils.getString(R.string.spot_live_disconnect_remind_cancel), new DialogUtil.OnDialogClickListener() {
                    @Override
                    public void onClick() {
                        finish();
                    }
                }, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends and releases the engine, hides the status 2 views, destroys LiveHelper and
        // dismisses the dialog if it is showing. The null checks cover whichever branch was not
        // set up.
        if (mXXLiveEngine != null) {
            mXXLiveEngine.vodEnd();
            mXXLiveEngine.release();
        }
        if (mView_play_bg != null) {
            mView_play_bg.setVisibility(View.GONE);
        }
        if (mRequestLayout != null) {
            mRequestLayout.setVisibility(View.GONE);
        }
        if (mLiveHelper != null)
            mLiveHelper.onDestroy();
        if (xxLivePlayerDialog != null && xxLivePlayerDialog.isShowing())
            xxLivePlayerDialog.dismiss();

        // Clears the global key that initConfig may have set, so later screens do not inherit it.
        Variable.MODULE_API_KEY = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only in status 1 mode, where LiveHelper owns the UI.
        if (mIsLivePlay) {
            if (mLiveHelper != null)
                mLiveHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks only when the user releases the thumb. Progress changes while dragging are
        // ignored.
        if (mXXLiveEngine != null)
            mXXLiveEngine.seekTo(seekBar.getProgress());
    }

    public boolean getPlayIsEnd() {
        return playIsEnd;
    }

    /**
     * Resumes for true and pauses for false. It does nothing before the engine exists, and it does
     * not touch the dialog's tv_control tag.
     */
    public void setPlayStatus(boolean isplay) {
        if (mXXLiveEngine != null) {
            if (isplay) {
                mXXLiveEngine.resume();
            } else {
                mXXLiveEngine.vodPause();
            }
        }
    }

    public boolean changePlayStatus() {
        // Returns true only when it resumed playback. It returns false when it paused or the
        // engine is null. Unlike control, it leaves the tv_control tag and icon unchanged.
        boolean isplay = false;
        if (mXXLiveEngine != null) {
            if (mXXLiveEngine.isPlaying()) {
                mXXLiveEngine.vodPause();
            } else {
                isplay = true;
                mXXLiveEngine.resume();
            }
        }
        return isplay;
    }
}
