/*
 * Checks the module list on the main screen: loading, caching, the empty and failure states,
 * pull-to-refresh, and where a tapped row leads. Each test runs against a fresh stub server, and
 * tests edit its state() JSON to change the next answer. start builds a new MultiTabActivity each
 * time, so a second start in a test begins from the cache the first one left.
 */
package com.zenbefen.android.factory;

import static com.zenbefen.android.factory.TestServer.findText;
import static com.zenbefen.android.factory.TestServer.tap;
import static com.zenbefen.android.factory.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.zenbefen.android.factory.main.MultiTabActivity;
import com.zenbefen.android.stub.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModuleFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private View start() {
        return Robolectric.buildActivity(MultiTabActivity.class).setup().get().getWindow().getDecorView();
    }

    /**
     * Searches depth-first and returns the first ListView it meets, or null when the tree has
     * none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void listsTheModulesAndShowsTheCacheOnALaterStart() {
        View root = start();
        waitFor(() -> findText(root, "现场直播") != null);
        assertNotNull(findText(root, "正在进行的直播与回看"));

        // With the server down, a second start fails its request yet still shows the module the
        // first start loaded, taken from the cache.
        server.stop();
        View again = start();
        waitFor(() -> findText(again, "加载失败，点击重试") != null);
        assertNotNull(findText(again, "现场直播"));
    }

    @Test
    public void emptyAnswerShowsTheEmptyText() throws Exception {
        // The modules answer sits under zb-origin-key in the stub state, and an empty array there
        // yields the empty-data text.
        server.state().getJSONObject("modules").put("zb-origin-key", new JSONArray());
        View root = start();
        waitFor(() -> findText(root, "无相关数据") != null);
    }

    @Test
    public void failureLayoutReloadsWhenTapped() throws Exception {
        server.stop();
        View root = start();
        waitFor(() -> findText(root, "加载失败，点击重试") != null);

        // The new server is stored in the field so tearDown stops it. Tapping the failure text
        // must then reload the list and clear both the failure and loading texts.
        server = TestServer.start();
        tap(findText(root, "加载失败，点击重试"));
        waitFor(() -> findText(root, "现场直播") != null);
        assertNull(findText(root, "加载失败，点击重试"));
        assertNull(findText(root, "加载中..."));
    }

    @Test
    public void pullingTheListDownRefreshesIt() throws Exception {
        View root = start();
        waitFor(() -> findText(root, "现场直播") != null);
        JSONArray modules = new JSONArray().put(new JSONObject().put("module_id", "x").put("title", "新增模块"));
        // The server's answer changes only after the first load, so the new module can appear only
        // through the refresh.
        server.state().getJSONObject("modules").put("zb-origin-key", modules);

        ListView list = findList(root);
        long t = SystemClock.uptimeMillis();
        // The drag goes down from y 100 to 400 in six 50-pixel moves, 150 through 400, and the
        // test relies on that distance to trigger pull-to-refresh.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 150; y <= 400; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
        waitFor(() -> findText(root, "新增模块") != null);
        // The last-update label shows the current time formatted as MM-dd HH:mm.
        String time = (String) android.text.format.DateFormat.format("MM-dd HH:mm", System.currentTimeMillis());
        waitFor(() -> findText(root, "最后更新：" + time) != null);
    }

    @Test
    public void tappingARowOpensItsOutlinkOrTheModule() {
        View root = start();
        waitFor(() -> findText(root, "现场直播") != null);

        tap(findText(root, "设置"));
        // getNextStartedActivity removes each intent it returns, so each tap is checked against
        // the one intent it started.
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals("com.zenbefen.android.factory.settingForCZActivity", settings.getComponent().getClassName());
        assertEquals("usercenter", settings.getBundleExtra("extra").getString("sign"));

        tap(findText(root, "现场直播"));
        assertEquals("101", shadowOf(app).getNextStartedActivity().getBundleExtra("extra").getString("id"));

        tap(findText(root, "新闻网站"));
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.app-config.example/news", web.getDataString());

        tap(findText(root, "本应用的所有模块"));
        Intent module = shadowOf(app).getNextStartedActivity();
        assertEquals(MultiTabActivity.class.getName(), module.getComponent().getClassName());
        assertEquals("modules", module.getBundleExtra("extra").getString("sign"));
    }
}
