/*
 * Robolectric tests for the spot play screen, run against a stub server with ShadowMediaPlayer
 * media registered for the spot streams. open() passes the "spot7" sign, a spot id and an optional
 * module key sign, and player() reads the MediaPlayer held by the SpotTencentLiveEngine instance,
 * so each check sees the player the screen actually drives. The controls are the most recent
 * dialog shown. The tests cover bad input and player creation failure, playback under the
 * controls, the end of a recording and reconnecting after errors, choosing the stream URL,
 * following the activity lifecycle, and a module key that applies only while the screen is open.
 */
package com.zenbefen.android.factory;

import static com.zenbefen.android.factory.TestServer.field;
import static com.zenbefen.android.factory.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenbefen.android.factory.base.BaseApplication;
import com.zenbefen.android.factory.bean.DBDetailBean;
import com.zenbefen.android.factory.dialog.Spot7ShowHostPlayerDialog;
import com.zenbefen.android.factory.modspotstyle7.R;
import com.zenbefen.android.factory.tencentlive7.SpotTencentLiveEngine;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SpotPlayTest {
    /**
     * Spot 101's stream; setUp registers it with a 60000 ms duration, and spot 102's stream with
     * 600000 ms.
     */
    private static final String HLS = "http://media.app-config.example/spot/101.m3u8";
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private ActivityController<ModSpotStyle7LivePlayActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // Each MediaInfo is registered with a preparation delay of 0, so prepare completes without
        // extra waiting.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(HLS), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://media.app-config.example/spot/102.m3u8"), new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ModSpotStyle7LivePlayActivity open(String id, String moduleSignForApi) {
        Bundle extra = new Bundle();
        extra.putString("sign", "spot7");
        extra.putString("id", id);
        extra.putString("moduleSignForApi", moduleSignForApi);
        controller = Robolectric.buildActivity(ModSpotStyle7LivePlayActivity.class,
                new Intent(app, ModSpotStyle7LivePlayActivity.class).putExtra("extra", id == null ? null : extra)).setup();
        return controller.get();
    }

    private static MediaPlayer player() {
        // Reads the private "player" field by reflection from the engine instance returned by
        // get(null).
        return (MediaPlayer) field(SpotTencentLiveEngine.get(null), "player");
    }

    private static Spot7ShowHostPlayerDialog controls() {
        return (Spot7ShowHostPlayerDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void openingNeedsTheBundleASpotAndAPlayer() {
        // Without a bundle the screen finishes during setup; an unknown id 999 finishes only after
        // the error toast.
        assertTrue(open(null, null).isFinishing());
        ModSpotStyle7LivePlayActivity unknown = open("999", null);
        waitFor(unknown::isFinishing);
        assertEquals("直播数据错误", ShadowToast.getTextOfLatestToast());
        ModSpotStyle7LivePlayActivity other = open("103", null);
        // Spot 103 shows the same error toast but stays open with an engine created and its player
        // idle.
        waitFor(() -> "直播数据错误".equals(ShadowToast.getTextOfLatestToast()) && SpotTencentLiveEngine.get(null) != null);
        assertFalse(other.isFinishing());
        assertFalse(player().isPlaying());

        // Failing every MediaPlayer creation makes the screen show the player-init toast and
        // finish.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            throw new IllegalStateException("no media service");
        });
        ModSpotStyle7LivePlayActivity noPlayer = open("101", null);
        waitFor(noPlayer::isFinishing);
        assertEquals("播放器初始化失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRecordedSpotPlaysUnderItsControls() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(80, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The server serves an 80x64 PNG as spot 101's cover; until it loads, the placeholder
        // resource is shown.
        server.put("/spot/101.png", png.toByteArray());
        ModSpotStyle7LivePlayActivity activity = open("101", null);
        View cover = activity.findViewById(R.id.view_play_bg);
        waitFor(() -> controls() != null && controls().isShowing());
        assertEquals(R.drawable.spot7_host_icon_anchor_375, shadowOf(((ImageView) activity.findViewById(R.id.iv_view_play_bg)).getDrawable()).getCreatedFromResId());
        // The detail URL is the module's "tuwenol_detail" API with "&id=101"; finding it in the
        // database shows the response was cached.
        String url = ConfigureUtils.getUrl(ConfigureUtils.toMap(ConfigureUtils.getModuleData("spot7").get("api")), "tuwenol_detail") + "&id=101";
        assertNotNull(Util.find(BaseApplication.getInstance().getDatabase(), DBDetailBean.class, url));
        waitFor(() -> player().isPlaying() && cover.getVisibility() == View.GONE);
        assertEquals(DataSource.toDataSource(HLS), shadowOf(player()).getDataSource());
        assertEquals(View.GONE, activity.findViewById(R.id.request_layout).getVisibility());
        waitFor(() -> ((ImageView) activity.findViewById(R.id.iv_view_play_bg)).getDrawable() instanceof BitmapDrawable);

        // Buffering start shows the loading layout over the picture.
        shadowOf(player()).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.request_layout).getVisibility());
        SeekBar seekBar = controls().findViewById(R.id.spot7_seek_bar);
        // Progress is measured in milliseconds: the maximum equals the 60000 ms duration, and the
        // time label ends with "/01:00", i.e. 60000 ms as minutes and seconds.
        waitFor(() -> seekBar.getProgress() >= 2000);
        assertEquals(60000, seekBar.getMax());
        assertTrue(((TextView) controls().findViewById(R.id.spot7_time)).getText().toString().endsWith("/01:00"));

        // Pausing from the controls sets the button tag to false, and an activity pause and resume
        // does not restart playback the user paused.
        controls().tv_control.performClick();
        assertFalse(player().isPlaying());
        assertEquals(false, controls().tv_control.getTag());
        controller.pause().resume();
        assertFalse(player().isPlaying());
        controls().tv_control.performClick();
        assertTrue(player().isPlaying());
        // setProgress alone does not call the touch-tracking callback, so the test calls
        // onStopTrackingTouch itself to perform the seek to 30000 ms.
        seekBar.setProgress(30000);
        activity.onStopTrackingTouch(seekBar);
        waitFor(() -> player().getCurrentPosition() >= 30000);
        // Leaving the screen pauses playback; because the pause did not come from the user,
        // resuming starts playback again.
        controller.userLeaving();
        assertFalse(player().isPlaying());
        controller.pause().resume();
        assertTrue(player().isPlaying());
    }

    @Test
    public void theEndAndErrorsOfARecordedSpot() {
        // Re-registering spot 101 with a 1500 ms duration lets playback reach its end quickly.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(HLS), new ShadowMediaPlayer.MediaInfo(1500, 0));
        ModSpotStyle7LivePlayActivity activity = open("101", null);
        waitFor(() -> "播放完毕".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.getPlayIsEnd());
        assertEquals(false, controls().tv_control.getTag());
        assertEquals(R.drawable.spot7_tx_live_player_pause, shadowOf(controls().tv_control.getDrawable()).getCreatedFromResId());

        // A player error shows the cover and a reconnect dialog: confirming restarts playback,
        // while declining after a second error finishes the screen.
        shadowOf(player()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_play_bg).getVisibility());
        assertEquals("播放中断，是否重新连接？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        waitFor(() -> player().isPlaying());
        shadowOf(player()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thePlayUrlIsChosenByKind() throws Exception {
        // Spot 104 leaves the player without a data source even after a second of looper time,
        // with the cover still shown.
        ModSpotStyle7LivePlayActivity rtmp = open("104", null);
        waitFor(() -> controls() != null);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertNull(shadowOf(player()).getDataSource());
        assertEquals(View.VISIBLE, rtmp.findViewById(R.id.view_play_bg).getVisibility());

        String flv = "http://media.app-config.example/spot/101.flv";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(flv), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Blanking the "hls" entry of spot 101's first stream in the server state makes the screen
        // play the registered flv URL instead.
        server.state().getJSONObject("spots").getJSONObject("101").getJSONArray("spot_live_infos").getJSONObject(0).getJSONObject("play_stream").put("hls", "");
        open("101", null);
        waitFor(() -> player().isPlaying());
        assertEquals(DataSource.toDataSource(flv), shadowOf(player()).getDataSource());
    }

    @Test
    public void aLiveSpotFollowsTheActivity() {
        ModSpotStyle7LivePlayActivity activity = open("102", null);
        waitFor(() -> SpotTencentLiveEngine.get(null) != null && player().isPlaying());
        assertEquals(DataSource.toDataSource("http://media.app-config.example/spot/102.m3u8"), shadowOf(player()).getDataSource());
        // A live spot adds its SurfaceView as the first child of the root view.
        assertTrue(((android.view.ViewGroup) activity.findViewById(R.id.view_root)).getChildAt(0) instanceof android.view.SurfaceView);
        assertEquals(View.GONE, activity.findViewById(R.id.request_layout).getVisibility());
        // Held locally so that its state can still be checked after the activity is destroyed.
        MediaPlayer player = player();
        controller.pause();
        assertFalse(player.isPlaying());
        controller.resume();
        assertTrue(player.isPlaying());
        controller.pause().stop().destroy();
        // Destroying the activity releases the player, leaving it in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void aModuleKeyIsUsedWhileTheScreenIsOpen() {
        // Passing "spotapi" as the module key sign sets MODULE_API_KEY while the screen is open,
        // so API URLs built meanwhile carry that key; destroying the screen sets it back to null.
        open("101", "spotapi");
        assertEquals("spot-partner-key", Variable.MODULE_API_KEY);
        String url = ConfigureUtils.getUrl(ConfigureUtils.toMap(ConfigureUtils.getModuleData("spot7").get("api")), "tuwenol_detail") + "&id=101";
        assertTrue(url.contains("appkey=spot-partner-key"));
        waitFor(() -> Util.find(BaseApplication.getInstance().getDatabase(), DBDetailBean.class, url) != null);
        controller.pause().stop().destroy();
        assertNull(Variable.MODULE_API_KEY);
    }
}
