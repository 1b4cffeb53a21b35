/*
 * Runs the live programme fragment against the stub server and checks it through its views,
 * toasts, listener calls, posted events and saved preferences. Each show call builds a fresh
 * activity, attaches a new fragment with commitNow, and replaces root and fragment, so later
 * lookups see only the latest screen. Private state such as the pager, the per-day lists and the
 * on-air index is read by reflection through TestServer.field. Day lists are read only after
 * waitFor sees them filled, because loading ends on looper turns driven by waitFor.
 */
package com.zenbefen.android.factory.fragment;

import static com.zenbefen.android.factory.TestServer.field;
import static com.zenbefen.android.factory.TestServer.findText;
import static com.zenbefen.android.factory.TestServer.tap;
import static com.zenbefen.android.factory.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.TestServer;
import com.zenbefen.android.factory.base.BaseApplication;
import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.interfaces.MixMediaListener;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.library.EventUtil;
import com.zenbefen.android.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LiveProgramTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Collects every MixMediaListener call as "first|second", in call order, so tests can check
     * both what was reported and how many calls there were.
     */
    private final List<String> told = new ArrayList<>();
    private StubServer server;
    private View root;
    private ModMixMediaStyle2LiveProgramFragment fragment;

    @Before
    public void setUp() throws Exception {
        // Starting the stub server also points the JVM's http proxy at it, so the fragment's
        // requests go to it.
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Shorthand for day 0, position 0, first set to true.
     */
    private void show(String channel, boolean audio) {
        show(channel, 0, 0, true, audio);
    }

    private void show(String channel, int day, int position, boolean first, boolean audio) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        root = activity.getWindow().getDecorView();
        fragment = new ModMixMediaStyle2LiveProgramFragment(ConfigureUtils.getModuleData("mixmedia"), "新闻频道", channel, day, position, first, audio);
        fragment.setLiveInteractiveListener(new MixMediaListener() {
            @Override
            public void setProgramText(String channelName, String programName) {
                told.add(channelName + "|" + programName);
            }

            @Override
            public void loadVideoHandler(String m3u8, String channelStream) {
                told.add(m3u8 + "|" + channelStream);
            }
        });
        // commitNow attaches the fragment before show returns, so root already holds its views for
        // the first lookups.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    private ViewPager pager() {
        return ((com.zenbefen.android.factory.views.tab.SimplePagerView) field(fragment, "mPagerView")).getViewPager();
    }

    /** The list of the day zone (0 today, -1 yesterday), once it has rows. */
    private ListView day(int zone) {
        // The map is read once; the lambda then polls the same object while waitFor turns the
        // looper.
        android.util.SparseArray<?> lists = (android.util.SparseArray<?>) field(fragment, "mListMap");
        waitFor(() -> lists.get(zone) != null && ((ListView) lists.get(zone)).getChildCount() > 3);
        return (ListView) lists.get(zone);
    }

    private static TextView row(ListView list, String title) {
        return findText(list, title);
    }

    @Test
    public void theDaysComeFromTheSaveTimeAndTodayIsShown() {
        // For channel 1 the test expects seven day pages, with page 5 as today, so the first page
        // is five days back.
        show("1", false);
        waitFor(() -> findText(root, "明天") != null);
        waitFor(() -> pager().getCurrentItem() == 5);
        assertEquals(7, pager().getAdapter().getCount());
        Calendar first = Calendar.getInstance();
        first.add(Calendar.DAY_OF_YEAR, -5);
        String[] week = app.getResources().getStringArray(R.array.week_array);
        // week_array is indexed by DAY_OF_WEEK − 1, so Sunday (Calendar value 1) maps to index 0.
        assertNotNull(findText(root, week[first.get(Calendar.DAY_OF_WEEK) - 1]));
        assertNotNull(findText(root, "昨天"));
        assertNotNull(findText(root, "今天"));

        // A second channel on a new screen must give its own page count, here 3.
        show("2", false);
        waitFor(() -> findText(root, "明天") != null);
        assertEquals(3, pager().getAdapter().getCount());
    }

    @Test
    public void aFailureCanBeRetriedAndAnUnknownChannelIsEmpty() throws Exception {
        // With the server stopped, the request fails, so the retry text and the server-failure
        // toast are expected.
        server.stop();
        show("1", false);
        waitFor(() -> findText(root, "加载失败，点击重试") != null);
        assertEquals("连接服务器失败", ShadowToast.getTextOfLatestToast());
        // A restart may pick a new port, and start resets the proxy port, so the retry goes to the
        // new server.
        server = TestServer.start();
        tap(findText(root, "加载失败，点击重试"));
        waitFor(() -> findText(root, "今天") != null);

        // An unknown channel loads without error and shows the empty-list text instead.
        show("9", false);
        waitFor(() -> findText(root, "暂无节目单") != null);

        // With no active network the fragment is expected to toast at once and show the retry text
        // without loading, so no waitFor comes before these checks.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        show("1", false);
        assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
        assertNull(findText(root, "今天"));
        assertNotNull(findText(root, "加载失败，点击重试"));
    }

    @Test
    public void rowsAreStripedAndGreyWhenHiddenOrToCome() {
        show("1", false);
        // Today is loaded first; tapping the left arrow then moves to yesterday, zone −1.
        ListView today = day(0);
        assertNotNull(row(today, "00:00"));
        tap(root.findViewById(R.id.tab_left));
        ListView yesterday = day(-1);
        View first = (View) row(yesterday, "夜间新闻").getParent();
        View second = (View) row(yesterday, "停播检修").getParent();
        // Rows alternate backgrounds, with the first row shaded and the second white.
        assertEquals(0xfff0eff4, ((ColorDrawable) first.getBackground()).getColor());
        assertEquals(0xffffffff, ((ColorDrawable) second.getBackground()).getColor());
        assertEquals(0xff666666, row(yesterday, "夜间新闻").getCurrentTextColor());
        // A row such as the maintenance entry is greyed even on a past day, while an ordinary past
        // row keeps the darker grey.
        assertEquals(0xffb4b4b4, row(yesterday, "停播检修").getCurrentTextColor());
        // Two right taps go from yesterday past today to tomorrow, zone 1, whose rows are all
        // expected grey because they have not aired.
        tap(root.findViewById(R.id.tab_right));
        tap(root.findViewById(R.id.tab_right));
        assertEquals(0xffb4b4b4, row(day(1), "夜间新闻").getCurrentTextColor());

        // This changes the shared module data in place, so the new show and any later reads in
        // this test see canSeeBack set to 0.
        ConfigureUtils.getModuleData("mixmedia").put("attrs", "{\"canSeeBack\":\"0\"}");
        show("1", false);
        day(0);
        tap(root.findViewById(R.id.tab_left));
        ListView closed = day(-1);
        assertEquals(0xffb4b4b4, row(closed, "夜间新闻").getCurrentTextColor());
        // With playback of past days off, clicking a past row must reach neither listener method.
        closed.performItemClick(closed.getChildAt(2), 2, 0);
        assertTrue(told.isEmpty());
    }

    @Test
    public void theCachedDayShowsWhenTheServerFails() {
        // The cache key is the programme URL plus channel and zone, matching the request for
        // channel 1 today, so the saved list stands in for that response.
        String url = ConfigureUtils.getUrl(ConfigureUtils.toMap(ConfigureUtils.getModuleData("mixmedia").get("api")), "program") + "&channel_id=1&zone=0";
        Util.save(BaseApplication.getInstance().getDatabase(), DBListBean.class,
                "[{\"title\":\"缓存节目\",\"stime\":\"01:00\",\"start_time\":\"01:00\",\"dates\":\"2020-01-01\",\"display\":\"1\"}]", url);
        show("1", false);
        waitFor(() -> findText(root, "今天") != null);
        // Once the server is gone, a later reload of today is expected to fall back to the cached
        // list.
        server.stop();
        waitFor(() -> findText(root, "缓存节目") != null);
    }

    @Test
    public void theOnAirRowIsMarkedAndAPastRowPlays() {
        TestServer.Events events = new TestServer.Events();
        EventUtil.getInstance().register(events);
        show("1", false);
        ListView today = day(0);
        // Showing the fragment is expected to post a refreshDrama event signed with the module
        // sign.
        waitFor(() -> !events.received.isEmpty());
        assertEquals("refreshDrama", events.received.get(0).action);
        assertEquals("mixmedia", events.received.get(0).sign);
        // oldPosition holds the on-air row's index; its view sits two children further down the
        // list.
        int onAir = (int) field(fragment, "oldPosition");
        View onAirRow = today.getChildAt(onAir + 2);
        assertEquals(0xffef4850, ((TextView) onAirRow.findViewById(R.id.item_name)).getCurrentTextColor());
        assertEquals(View.VISIBLE, onAirRow.findViewById(R.id.item_mark).getVisibility());

        tap(root.findViewById(R.id.tab_left));
        ListView yesterday = day(-1);
        // Child 4 is row position 2 yesterday; clicking it must first report the channel and
        // programme, then the stream URL with the channel stream.
        yesterday.performItemClick(yesterday.getChildAt(2 + 2), 2 + 2, 0);
        EventUtil.getInstance().unregister(events);
        assertEquals("新闻频道|早间新闻", told.get(0));
        assertTrue(told.get(1).endsWith("/0600.m3u8|http://media.app-config.example/live/1.m3u8"));
        // The click posts a second event after the initial refresh.
        assertEquals(2, events.received.size());
        // The highlight is expected to move to the clicked row yesterday and leave today's on-air
        // row.
        waitFor(() -> row(day(-1), "早间新闻").getCurrentTextColor() == 0xffef4850);
        tap(root.findViewById(R.id.tab_right));
        waitFor(() -> ((TextView) day(0).getChildAt(onAir + 2).findViewById(R.id.item_name)).getCurrentTextColor() != 0xffef4850);

        // Clicking another past row, position 1, is expected to add no listener calls, so told
        // stays at two.
        yesterday.performItemClick(yesterday.getChildAt(1 + 2), 1 + 2, 0);
        assertEquals(2, told.size());
    }

    @Test
    public void audioModeKeepsThePlayingDayAndRow() {
        show("1", true);
        day(0);
        // The default of 9 is outside the expected values, so each check also proves the key was
        // written.
        android.content.SharedPreferences saved = app.getSharedPreferences("zenbefen_settings", 0);
        // In audio mode, showing today is expected to save zone 0 and the parser's current on-air
        // position.
        assertEquals(0, saved.getInt("live_play_zone", 9));
        assertEquals(com.zenbefen.android.factory.parse.MixMediaJsonParse.nowPosition, saved.getInt("live_play_position", 9));
        tap(root.findViewById(R.id.tab_left));
        ListView yesterday = day(-1);
        // Child 5 is row position 3 yesterday; clicking it must save zone −1, position 3 and that
        // row's title.
        yesterday.performItemClick(yesterday.getChildAt(3 + 2), 3 + 2, 0);
        assertEquals(-1, saved.getInt("live_play_zone", 9));
        assertEquals(3, saved.getInt("live_play_position", 9));
        assertEquals("午间新闻", saved.getString("live_play_program", ""));

        // With the saved playing id matching channel 1 and show given day −1, position 3 and first
        // set to false, yesterday's row 3 is expected to come up highlighted.
        saved.edit().putString("live_play_id", "1").commit();
        show("1", -1, 3, false, true);
        day(0);
        tap(root.findViewById(R.id.tab_left));
        waitFor(() -> row(day(-1), "午间新闻").getCurrentTextColor() == 0xffef4850);
    }

    @Test
    public void theArrowsMoveOneDayAndDimAtTheEnds() {
        // Channel 2 has three pages and is expected to start on the middle page, 1.
        show("2", false);
        waitFor(() -> pager().getCurrentItem() == 1);
        ImageView left = root.findViewById(R.id.tab_left);
        ImageView right = root.findViewById(R.id.tab_right);
        tap(left);
        assertEquals(0, pager().getCurrentItem());
        // At the first page the left arrow takes its end-of-range drawable; a further left tap
        // must not move below 0.
        assertEquals(R.drawable.mixmedia2_program_arraw12, shadowOf(left.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.mixmedia2_program_arraw21, shadowOf(right.getDrawable()).getCreatedFromResId());
        tap(left);
        assertEquals(0, pager().getCurrentItem());
        // Two right taps reach the last page, 2, where the arrow drawables swap ends.
        tap(right);
        tap(right);
        assertEquals(2, pager().getCurrentItem());
        assertEquals(R.drawable.mixmedia2_program_arraw11, shadowOf(left.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.mixmedia2_program_arraw22, shadowOf(right.getDrawable()).getCreatedFromResId());
    }
}
