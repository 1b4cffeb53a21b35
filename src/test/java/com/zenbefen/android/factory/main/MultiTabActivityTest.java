/*
 * Runs the multi-tab main screen, with or without a partner configuration, and checks tab
 * selection, tab events, back-key handling, the user-centre start and activity results. twoTabs
 * writes and loads a two-module partner configuration before building the activity, so its tabs
 * and titles come from those texts. Posted events are collected through TestServer.Events, which
 * is registered in setUp and removed in tearDown. tearDown also resets the static Variable values
 * the tests change, so one test's settings do not carry into the next.
 */
package com.zenbefen.android.factory.main;

import static com.zenbefen.android.factory.TestServer.findText;
import static com.zenbefen.android.factory.TestServer.tap;
import static com.zenbefen.android.factory.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.zenbefen.android.factory.ModuleFragment;
import com.zenbefen.android.factory.TestServer;
import com.zenbefen.android.factory.main.menu.tab.TabMenuFragment;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.library.EventUtil;
import com.zenbefen.android.library.bean.EventBean;
import com.zenbefen.android.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MultiTabActivityTest {
    /**
     * An app configuration with uuid b whose menu lists the two modules m1 and m2.
     */
    private static final String TWO_TABS = "{\"app_name\":\"B\",\"uuid\":\"b\",\"menu\":[\"m1\",\"m2\"]}";
    /**
     * The three placeholders are the uniqueid, the tab name and the title suffix; for example m2,
     * 二, 二 gives uniqueid m2, tab 二 and navBarTitle 列表二.
     */
    private static final String MODULE = "{\"uniqueid\":\"%s\",\"native_ui\":\"Module\",\"name\":\"%s\",\"attrs\":{\"navBarTitle\":\"列表%s\"},"
            + "\"api\":{\"app_list\":\"http://api.app-config.example/module/app_list\"}}";
    private final Application app = RuntimeEnvironment.getApplication();
    private final TestServer.Events events = new TestServer.Events();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        EventUtil.getInstance().register(events);
    }

    @After
    public void tearDown() {
        EventUtil.getInstance().unregister(events);
        server.stop();
        Variable.MULTI_APP_ID = null;
        Variable.InterceptSystemBackAction = false;
        Variable.InterceptSystemBackSign = null;
    }

    private ActivityController<MultiTabActivity> twoTabs(Bundle extra) throws Exception {
        // The uuid b becomes MULTI_APP_ID, so the configuration is written to and read from that
        // app's folder.
        TestServer.loadPartnerConfig(app, "b", TWO_TABS, String.format(MODULE, "m1", "一", "一"), String.format(MODULE, "m2", "二", "二"));
        Intent intent = new Intent(app, MultiTabActivity.class);
        // The launch bundle goes under the key "extra", where the activity reads its sign.
        if (extra != null) {
            intent.putExtra("extra", extra);
        }
        return Robolectric.buildActivity(MultiTabActivity.class, intent).setup();
    }

    @Test
    public void startShowsOneTabPerMenuModuleWithItsFragment() {
        // Without a partner configuration the default setup is expected: one tab 模块, selected,
        // holding a ModuleFragment tagged "modules".
        MultiTabActivity activity = Robolectric.buildActivity(MultiTabActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        assertTrue(findText(root, "模块").isSelected());
        assertTrue(activity.getTabFragment().getChildFragmentManager().findFragmentByTag("modules") instanceof ModuleFragment);
        waitFor(() -> findText(root, "现场直播") != null);
    }

    @Test
    public void launchBundleSwitchesTabOnResumeOnce() throws Exception {
        Bundle extra = new Bundle();
        extra.putString("sign", "m2");
        ActivityController<MultiTabActivity> controller = twoTabs(extra);
        View root = controller.get().getWindow().getDecorView();
        // The sign m2 in the launch bundle must select the second tab and show its title at start.
        assertTrue(findText(root, "二").isSelected());
        assertTrue(findText(root, "列表二") != null);

        tap(findText(root, "一"));
        // After a manual switch to tab 一, a pause and resume must not apply the launch sign again.
        controller.pause().resume();
        assertTrue(findText(root, "一").isSelected());
        assertTrue(findText(root, "列表二") == null);
    }

    @Test
    public void tabEventsSwitchRecordIndexAndRebuild() throws Exception {
        MultiTabActivity activity = twoTabs(null).get();
        View root = activity.getWindow().getDecorView();
        assertTrue(findText(root, "一").isSelected());

        // A tab-change event carrying index 1 must select the second tab.
        EventUtil.getInstance().post("m1", "event_tab_chane", 1);
        assertTrue(findText(root, "二").isSelected());

        EventUtil.getInstance().post("m1", "index_change", 3);
        // The index arrives as an int but is kept in the tab fragment's bundle as the string "3".
        assertEquals("3", activity.getTabFragment().getBundle().getString("index"));

        TabMenuFragment before = activity.getTabFragment();
        // RefreshTab on MainTab must replace the tab fragment with a new instance, whose first tab
        // content then loads again.
        EventUtil.getInstance().post("MainTab", "RefreshTab", null);
        assertNotSame(before, activity.getTabFragment());
        waitFor(() -> findText(root, "列表一") != null);
    }

    private static boolean back(Activity activity) {
        // Returns onKeyDown's result, which tells whether the activity handled the key.
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    @Config(qualifiers = "land")
    public void backInLandscapeTurnsToPortrait() {
        MultiTabActivity activity = Robolectric.buildActivity(MultiTabActivity.class).setup().get();
        // In landscape, back must be handled by requesting portrait, not by finishing.
        assertTrue(back(activity));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backGoesToTheInterceptingModuleElseResetsTheApp() {
        MultiTabActivity activity = Robolectric.buildActivity(MultiTabActivity.class).setup().get();
        Variable.InterceptSystemBackAction = true;
        Variable.InterceptSystemBackSign = "modules";
        // While interception is on, back must post system_exit_action with the intercepting sign
        // and keep the activity open.
        assertTrue(back(activity));
        EventBean event = events.received.get(events.received.size() - 1);
        assertEquals("modules", event.sign);
        assertEquals("system_exit_action", event.action);
        assertFalse(activity.isFinishing());

        Variable.InterceptSystemBackAction = false;
        // Without interception, back is handled but finishing comes later, so it is polled with
        // waitFor.
        assertTrue(back(activity));
        waitFor(activity::isFinishing);
        // Keys other than back are expected to be left unhandled.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
    }

    @Test
    public void rightClickOpensTheUserCentre() {
        MultiTabActivity activity = Robolectric.buildActivity(MultiTabActivity.class).setup().get();
        // The user centre is expected to start with "sign" as its sign value.
        activity.rightClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.zenbefen.android.factory.ModUserCenterActivity", intent.getComponent().getClassName());
        assertEquals("sign", intent.getBundleExtra("extra").getString("sign"));
    }

    @Test
    public void activityResultIsPostedAsLoginAction() {
        MultiTabActivity activity = Robolectric.buildActivity(MultiTabActivity.class).setup().get();
        Intent request = new Intent("login");
        activity.startActivityForResult(request, 7);
        Intent data = new Intent().putExtra("token", "t");
        // A returned result must be posted as WEIBO_LOGIN_ACTION with a bundle holding the request
        // code, the result code and the returned intent.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
        EventBean event = events.received.get(events.received.size() - 1);
        assertEquals("WEIBO_LOGIN_ACTION", event.action);
        Bundle bundle = (Bundle) event.object;
        assertEquals(7, bundle.getInt("requestCode"));
        assertEquals(Activity.RESULT_OK, bundle.getInt("resultCode"));
        assertEquals("t", ((Intent) bundle.getParcelable("intent")).getStringExtra("token"));
    }
}
