/*
 * Exercises the live channel screen and the channel grid that leads to it, under Robolectric, with
 * a fresh stub server for each test. Each test opens LiveInteractiveActivity through open, which
 * stores the controller and decor view for the video, pager and fling helpers. The tests then wait
 * on whatever loads asynchronously: titles, the stream URI and the chat room. AudioService's play
 * state and LiveInteractiveChatFragment.chatroom_id are static, so tearDown resets the former, and
 * tests that read the latter either wait for it or clear it first.
 */
package com.zenbefen.android.factory;

import static com.zenbefen.android.factory.TestServer.field;
import static com.zenbefen.android.factory.TestServer.findText;
import static com.zenbefen.android.factory.TestServer.tap;
import static com.zenbefen.android.factory.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.zenbefen.android.factory.adapter.ModMixMediaStyle2GridAdapter;
import com.zenbefen.android.factory.bean.MixMediaBean;
import com.zenbefen.android.factory.service.AudioService;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.stub.StubServer;
import com.zenbefen.android.util.SharedPreferenceService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LiveChannelTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private ActivityController<LiveInteractiveActivity> controller;
    private View root;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        // Static fields survive from one test to the next in the same run, so the AudioService
        // state set by the grid test is put back here.
        server.stop();
        AudioService.playing = false;
        AudioService.MODE = null;
    }

    /**
     * Builds a launch intent whose bundle, under the key extra, carries sign mixmedia and the
     * channel id.
     */
    private LiveInteractiveActivity open(String id) {
        Bundle extra = new Bundle();
        extra.putString("sign", "mixmedia");
        extra.putString("id", id);
        return open(new Intent(app, LiveInteractiveActivity.class).putExtra("extra", extra));
    }

    private LiveInteractiveActivity open(Intent intent) {
        // setup drives the activity through create, start and resume and makes it visible, so
        // views are laid out before the test inspects them.
        controller = Robolectric.buildActivity(LiveInteractiveActivity.class, intent).setup();
        root = controller.get().getWindow().getDecorView();
        return controller.get();
    }

    private VideoView video() {
        return (VideoView) root.findViewById(R.id.video_view);
    }

    private ViewPager pager() {
        return (ViewPager) root.findViewById(R.id.view_pager);
    }

    private static MixMediaBean channel(String id, String name, String audioOnly) {
        MixMediaBean bean = new MixMediaBean();
        bean.setId(id);
        bean.setName(name);
        bean.setProgram("节目" + id);
        bean.setAudio_only(audioOnly);
        return bean;
    }

    /** A quick horizontal stroke across the screen, by dx pixels. */
    private void fling(int dx) {
        // With dx -200 the finger goes down at x 260, moves to 160 and lifts at 60 within 100 ms.
        // That leftward fling turns the pager forward, and a positive dx mirrors it to turn back.
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160 - dx / 2f, 300, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 160, 300, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 160 + dx / 2f, 300, 0));
    }

    @Test
    public void gridCellsMarkTheirChannelAndOpenIt() {
        // A bare Activity hosts the adapter, so the activities its cells start can be read from
        // that activity's shadow.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ModMixMediaStyle2GridAdapter grid = new ModMixMediaStyle2GridAdapter(activity, ConfigureUtils.getModuleData("mixmedia"));
        // The audio_only flag marks channel 1 as video and channel 2 as audio only.
        grid.appendData(new ArrayList<>(Arrays.asList(channel("1", "新闻频道", "0"), channel("2", "音乐频道", "1"))));
        FrameLayout parent = new FrameLayout(activity);
        View news = grid.getView(0, null, parent);
        assertNotNull(findText(news, "节目1"));
        assertEquals(R.drawable.mixmedia2_video_play_icon, shadowOf(((android.widget.ImageView) news.findViewById(R.id.mixmedia_header_grid_item_mark)).getDrawable()).getCreatedFromResId());
        View music = grid.getView(1, null, parent);
        assertEquals(R.drawable.mixmedia2_audio_play_icon, shadowOf(((android.widget.ImageView) music.findViewById(R.id.mixmedia_header_grid_item_mark)).getDrawable()).getCreatedFromResId());
        // The audio service is playing in live mode and the saved live_play_id names channel 2.
        // Rebinding that row through its recycled view must then switch its mark to the
        // playing-audio icon.
        AudioService.playing = true;
        AudioService.MODE = "live";
        SharedPreferenceService.getInstance(app).put("live_play_id", "2");
        music = grid.getView(1, music, parent);
        assertEquals(R.drawable.mixmedia2_audio_play_icon2, shadowOf(((android.widget.ImageView) music.findViewById(R.id.mixmedia_header_grid_item_mark)).getDrawable()).getCreatedFromResId());

        news.performClick();
        Intent live = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveInteractiveActivity.class.getName(), live.getComponent().getClassName());
        open(live);
        waitFor(() -> findText(root, "今天") != null && findText(root, "新闻频道") != null);
        assertEquals(View.VISIBLE, video().getVisibility());
        assertEquals(3, pager().getAdapter().getCount());

        // With the module's attrs emptied, the test expects a newly built adapter to send an audio
        // channel to the detail screen with isAudio 1 instead of to the live screen.
        ConfigureUtils.getModuleData("mixmedia").put("attrs", "{}");
        grid = new ModMixMediaStyle2GridAdapter(activity, ConfigureUtils.getModuleData("mixmedia"));
        grid.appendData(new ArrayList<>(Arrays.asList(channel("2", "音乐频道", "1"))));
        grid.getView(0, null, parent).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.zenbefen.android.factory.ModMixMediaStyle2Detail1Activity", detail.getComponent().getClassName());
        assertEquals("1", detail.getBundleExtra("extra").getString("isAudio"));
    }

    @Test
    public void openingShowsTheGuideOnceAndPlaysTheChannel() {
        open("1");
        ViewGroup rootLayout = root.findViewById(R.id.root_layout);
        // The guide overlay is the last child of root_layout. Any touch on it removes it, taking
        // the child count from 3 to 2.
        View guide = rootLayout.getChildAt(rootLayout.getChildCount() - 1);
        assertEquals(3, rootLayout.getChildCount());
        guide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(2, rootLayout.getChildCount());

        // The stream URI is set only after the channel answer arrives, so it is polled rather than
        // read once.
        waitFor(() -> "http://media.app-config.example/live/1.m3u8".equals(shadowOf(video()).getVideoURIString()));
        assertNotNull(findText(root.findViewById(R.id.action_bar), "新闻频道"));
        // The video area keeps a 16:9 share of the screen width, using integer division, so a
        // width of 720 gives 405.
        assertEquals(Variable.WIDTH * 9 / 16, root.findViewById(R.id.live_video_detail_video_layout).getLayoutParams().height);
        assertTrue(((TextView) root.findViewById(R.id.video_program_name)).getText().toString().startsWith("新闻频道 "));
        waitFor(() -> "room-1".equals(LiveInteractiveChatFragment.chatroom_id));

        // Channel 1 is saved as the played channel before reopening. The guide then stays away,
        // and the assertions expect the action bar to show the channel while the video view is
        // left without a URI.
        SharedPreferenceService.getInstance(app).put("live_play_id", "1");
        open("1");
        assertEquals(2, ((ViewGroup) root.findViewById(R.id.root_layout)).getChildCount());
        waitFor(() -> findText(root.findViewById(R.id.action_bar), "新闻频道") != null);
        assertNull(shadowOf(video()).getVideoURIString());
    }

    @Test
    public void offlineOrFailedRequestsShowTheirToast() {
        // A null active network brings the not-connected toast straight after opening, without any
        // waiting.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        open("1");
        assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
        shadowOf(app.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(true);
        // Connectivity comes back as a connected Wi-Fi network, so the second open passes the
        // network check. With the server stopped, its request fails and the server-failure toast
        // follows asynchronously.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                org.robolectric.shadows.ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        server.stop();
        open("1");
        waitFor(() -> "连接服务器失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anUnknownChannelKeepsTheScreen() {
        LiveInteractiveActivity activity = open("9");
        // Waits at least one second of wall time so the channel request can answer before the test
        // checks that the screen was not closed.
        long start = System.currentTimeMillis();
        waitFor(() -> System.currentTimeMillis() - start > 1000);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void swipesTurnThePagesAndTheChatGetsItsRoom() {
        open("1");
        waitFor(() -> "room-1".equals(LiveInteractiveChatFragment.chatroom_id));
        assertEquals(0, pager().getCurrentItem());
        fling(-200);
        assertEquals(1, pager().getCurrentItem());
        waitFor(() -> findText(root, "全天滚动播出国内外新闻。") != null);
        // Clearing the static room id shows that arriving on page 2 sets it again.
        LiveInteractiveChatFragment.chatroom_id = "";
        fling(-200);
        assertEquals(2, pager().getCurrentItem());
        assertEquals("room-1", LiveInteractiveChatFragment.chatroom_id);
        // A further forward fling on the last page leaves the pager there, and a backward one
        // returns it to page 1.
        fling(-200);
        assertEquals(2, pager().getCurrentItem());
        fling(200);
        assertEquals(1, pager().getCurrentItem());
    }

    @Test
    public void aChosenProgrammePlaysWithItsTitle() {
        open("1");
        waitFor(() -> findText(root, "今天") != null);
        tap(root.findViewById(R.id.tab_left));
        waitFor(() -> findText(root, "早间新闻") != null);
        // The schedule ListView is found as the grandparent of one of its row texts.
        ListView yesterday = (ListView) findText(root, "早间新闻").getParent().getParent();
        // Clicking row 4 must play that programme's stream and set the title to the channel and
        // programme names, separated by a space.
        yesterday.performItemClick(yesterday.getChildAt(4), 4, 0);
        assertTrue(shadowOf(video()).getVideoURIString().endsWith("/0600.m3u8"));
        assertEquals("新闻频道 早间新闻", ((TextView) root.findViewById(R.id.video_program_name)).getText().toString());
    }

    @Test
    public void fullScreenTurnsTheScreenAndBackTurnsItBack() {
        LiveInteractiveActivity activity = open("1");
        // Full screen only requests landscape. Robolectric does not rotate on its own, so the test
        // sets the land qualifier and delivers the configuration change itself.
        root.findViewById(R.id.video_full_screen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(app.getResources().getConfiguration()));
        // In landscape the action bar and pager are hidden and the window gains FLAG_FULLSCREEN.
        assertEquals(View.GONE, root.findViewById(R.id.action_bar).getVisibility());
        assertEquals(View.GONE, pager().getVisibility());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // A back press in landscape returns to portrait without finishing. Only the back press in
        // portrait closes the screen.
        activity.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange(new Configuration(app.getResources().getConfiguration()));
        assertEquals(View.VISIBLE, pager().getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareSendsTheChannelAndLeavingStopsThePlayer() {
        open("1");
        waitFor(() -> findText(root.findViewById(R.id.action_bar), "新闻频道") != null);
        ViewGroup bar = root.findViewById(R.id.action_bar);
        ((ViewGroup) bar.getChildAt(1)).getChildAt(0).performClick();
        // The started intent wraps the actual share intent, which travels inside it under
        // EXTRA_INTENT.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_SUBJECT).matches("直播分享:新闻频道.+正在热播"));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://www.app-config.example/live/1"));

        // The video view is captured first so its shadow can still be checked after destroy.
        // Leaving must clear the room id and stop playback.
        VideoView video = video();
        waitFor(() -> "room-1".equals(LiveInteractiveChatFragment.chatroom_id));
        controller.pause().stop().destroy();
        assertEquals("", LiveInteractiveChatFragment.chatroom_id);
        assertEquals(org.robolectric.shadows.ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());
    }
}
