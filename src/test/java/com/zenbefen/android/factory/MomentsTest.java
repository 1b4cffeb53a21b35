/*
 * Covers the moments feed tab on the main screen against a stub server. That covers its three
 * column pages, sign-in gating, paging, caching, polling for new posts and messages, and the
 * actions on each row. openFeed builds the activity and stores controller and root. After that,
 * feed, page and row reach into the feed fragment and its per-column ListViewLayout pages, by tag,
 * through its mViews and headerView members, and by walking view parents. The stub holds fifteen
 * posts, which several counts below rely on, and the user token in Variable is static, so tearDown
 * clears it after tests that sign in.
 */
package com.zenbefen.android.factory;

import static com.zenbefen.android.factory.TestServer.field;
import static com.zenbefen.android.factory.TestServer.findText;
import static com.zenbefen.android.factory.TestServer.tap;
import static com.zenbefen.android.factory.TestServer.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbefen.android.factory.actionbar.HogeActionBar;
import com.zenbefen.android.factory.base.BaseApplication;
import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.bean.MomentsBean;
import com.zenbefen.android.factory.login.LoginUtil;
import com.zenbefen.android.factory.main.MultiTabActivity;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.ListViewLayout;
import com.zenbefen.android.library.EventUtil;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ScheduledExecutorService;

@RunWith(RobolectricTestRunner.class)
public class MomentsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private ActivityController<MultiTabActivity> controller;
    private View root;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
        Variable.SETTING_USER_TOKEN = "";
    }

    /** Opens the moments tab and waits for its first list. */
    private ModMomentsStyle1Fragment openFeed() {
        // Each call builds a new activity and replaces controller and root, so a second openFeed
        // in one test starts from the cache the first left.
        controller = Robolectric.buildActivity(MultiTabActivity.class).setup();
        root = controller.get().getWindow().getDecorView();
        tap(findText(root, "朋友圈"));
        waitFor(() -> feed() != null && feed().getView() != null);
        waitFor(() -> page(0).getAdapter().getCount() > 0);
        return feed();
    }

    private ModMomentsStyle1Fragment feed() {
        // Returns null until the moments tab has been shown, which is why openFeed waits on it.
        return (ModMomentsStyle1Fragment) controller.get().getTabFragment().getChildFragmentManager().findFragmentByTag("moments");
    }

    private ListViewLayout page(int i) {
        // mViews holds one page per column in tab order, which is how the friends and mine tests
        // index them.
        return (ListViewLayout) ((List<?>) field(feed(), "mViews")).get(i);
    }

    private static List<String> authors(ListViewLayout page) {
        List<String> authors = new ArrayList<>();
        for (Object bean : page.getAdapter().getItems()) {
            authors.add(((MomentsBean) bean).getUser_id());
        }
        return authors;
    }

    private void signIn() {
        // The callback does nothing, and the test only waits for the static token to become
        // non-empty.
        LoginUtil.getInstance(app).goLogin("moments", context -> { });
        waitFor(() -> !Variable.SETTING_USER_TOKEN.isEmpty());
    }

    /** Hides and shows the moments tab again, which polls at once. */
    private void reshowFeed() {
        tap(findText(root, "模块"));
        waitFor(() -> feed().getView().getVisibility() == View.GONE);
        tap(findText(root, "朋友圈"));
    }

    private static String listUrl(String params) {
        // Returns the full list request URL, which the tests pass to Util.find as the lookup key
        // for a stored DBListBean after appending type, offset and count.
        return ConfigureUtils.getUrl(ConfigureUtils.toMap(ConfigureUtils.getModuleData("moments").get("api")), "momentsListData") + params;
    }

    /** The row of page 0 that shows text. */
    private View row(String text) {
        View view = findText(page(0), text);
        // Climbs from the text's view up to the row that is a direct child of the ListView, so the
        // text must be shown on page 0.
        while (!(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Waits for the column bar's underline to lie under the tab that shows text. */
    private void waitForUnderline(String text) {
        View tab = findText(root, text);
        // The nearest clickable ancestor is the tab itself, and child 1 of its grandparent is the
        // underline. The underline is polled because it reaches the tab asynchronously.
        while (!tab.hasOnClickListeners()) {
            tab = (View) tab.getParent();
        }
        View item = tab;
        View underline = ((ViewGroup) item.getParent().getParent()).getChildAt(1);
        waitFor(() -> underline.getX() == item.getLeft() && underline.getWidth() == item.getWidth());
    }

    @Test
    public void friendsAndMineTabsSignInFirst() {
        openFeed();
        assertEquals(10, page(0).getAdapter().getCount());
        waitForUnderline("最新动态");
        tap(findText(root, "好友动态"));
        waitForUnderline("好友动态");
        // While no one is signed in, the friends and mine columns ask for sign-in. Signing in then
        // loads the friends list, which leaves out u3 and includes the demo user.
        assertNotNull(findText(page(1), "登录后查看"));

        tap(findText(page(1), "登录"));
        waitFor(() -> page(1).getAdapter().getCount() > 0);
        assertFalse(authors(page(1)).contains("u3"));
        assertTrue(authors(page(1)).contains("demo"));
        assertNull(findText(page(1), "登录后查看"));

        tap(findText(root, "我的动态"));
        waitForUnderline("我的动态");
        waitFor(() -> page(2).getAdapter().getCount() > 0);
        // The mine column holds three posts, none of them by u1.
        assertEquals(3, page(2).getAdapter().getCount());
        assertFalse(authors(page(2)).contains("u1"));
    }

    @Test
    public void pagesFollowEachOtherAndTheCacheShowsFirst() throws Exception {
        JSONArray posts = server.state().getJSONArray("posts");
        // Dropping five of the fifteen posts leaves exactly one full page of ten. Asking for the
        // next page then gets nothing, and the no-more-data toast appears.
        for (int i = 0; i < 5; i++) {
            posts.remove(0);
        }
        openFeed();
        assertEquals(10, page(0).getAdapter().getCount());
        ListView list = page(0).getListView();
        list.setSelection(list.getCount() - 2);
        waitFor(() -> getString(R.string.no_more_data).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10, page(0).getAdapter().getCount());

        // With the server down, a new feed still shows the ten cached posts and then the failure
        // text.
        server.stop();
        openFeed();
        assertEquals(10, page(0).getAdapter().getCount());
        waitFor(() -> findText(page(0), "加载失败，点击重试") != null);
    }

    private String getString(int id) {
        return app.getString(id);
    }

    @Test
    public void aFullPageTurnsPagingOnAndAShortOneOff() {
        openFeed();
        ListView list = page(0).getListView();
        // Selecting near the end asks for the next page. The remaining five posts make 15 in all,
        // with post 1 last.
        list.setSelection(list.getCount() - 2);
        waitFor(() -> page(0).getAdapter().getCount() == 15);
        assertEquals("1", ((MomentsBean) page(0).getAdapter().getItems().get(14)).getId());
        // That page was short, so paging is now off. Scrolling to the end loads nothing more and
        // shows no no-more-data toast either.
        list.setSelection(list.getCount() - 2);
        waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        assertEquals(15, page(0).getAdapter().getCount());
        assertFalse(ShadowToast.showedToast(getString(R.string.no_more_data)));
    }

    @Test
    public void pollingShowsTheNewPostsDotAndTheMessagesHeader() throws Exception {
        openFeed();
        View dot = root.findViewById(R.id.moments_tab_point);
        // An added post 16 makes the next poll show the new-posts dot. Removing it again, at index
        // 15 after the original fifteen, hides the dot.
        server.state().getJSONArray("posts").put(new JSONObject().put("id", "16").put("user_id", "u1").put("content", "新的")
                .put("create_time", "1765100000").put("praise", new JSONArray()).put("comment", new JSONArray()));
        reshowFeed();
        waitFor(() -> dot.getVisibility() == View.VISIBLE);

        server.state().getJSONArray("posts").remove(15);
        reshowFeed();
        waitFor(() -> dot.getVisibility() == View.GONE);

        // After sign-in the poll also reports two new messages, shown in headers 0 and 2. Tapping
        // the notice in page 0 clears header 2 and opens the news screen.
        signIn();
        reshowFeed();
        List<?> headers = (List<?>) field(feed(), "headerView");
        waitFor(() -> findText((View) headers.get(2), "2条新消息") != null);
        assertNotNull(findText((View) headers.get(0), "2条新消息"));
        tap(findText(page(0), "2条新消息"));
        assertNull(findText((View) headers.get(2), "2条新消息"));
        Intent news = shadowOf(app).getNextStartedActivity();
        assertEquals("com.zenbefen.android.factory.ModMomentsStyle1NewsActivity", news.getComponent().getClassName());

        // Pausing the activity must shut down the polling executor kept in the fragment's future
        // member.
        controller.pause();
        assertTrue(((ScheduledExecutorService) field(feed(), "future")).isShutdown());
    }

    @Test
    public void theCameraOpensTheEditorForASignedInUser() {
        openFeed();
        HogeActionBar bar = (HogeActionBar) feed().getView().findViewById(R.id.action_bar);
        View camera = ((ViewGroup) bar.getChildAt(1)).getChildAt(0);
        // No one is signed in yet, so the first click goes through sign-in before the editor
        // opens, hence the wait. The second click opens the editor at once.
        camera.performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertFalse(Variable.SETTING_USER_TOKEN.isEmpty());
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals("com.zenbefen.android.factory.ModMomentsStyle1ReleaseActivity", editor.getComponent().getClassName());
        assertEquals("moments", editor.getBundleExtra("extra").getString("sign"));

        camera.performClick();
        assertNotNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aSuccessEventReloadsWithTheCountRoundedUpAndBackToTopScrolls() {
        openFeed();
        // The success event's count is rounded up to a multiple of ten for the reload: 14 asks for
        // 20 and 29 for 30, as the cached request URLs show. Asking for 20 returns all fifteen
        // posts.
        EventUtil.getInstance().post("moments", "success", 14);
        waitFor(() -> Util.find(BaseApplication.getInstance().getDatabase(), DBListBean.class, listUrl("&type=0&offset=0&count=20")) != null);
        assertEquals(15, page(0).getAdapter().getCount());
        EventUtil.getInstance().post("moments", "success", 29);
        waitFor(() -> Util.find(BaseApplication.getInstance().getDatabase(), DBListBean.class, listUrl("&type=0&offset=0&count=30")) != null);

        View backUp = root.findViewById(R.id.moments_back_up);
        ListView list = page(0).getListView();
        // Moving down to row 8 brings up the back-to-top button, and clicking it smooth-scrolls to
        // position 0.
        list.setSelection(8);
        waitFor(() -> backUp.getVisibility() == View.VISIBLE);
        list.smoothScrollToPosition(8);
        backUp.performClick();
        assertEquals(0, shadowOf(list).getSmoothScrolledPosition());
    }

    @Test
    @Config(qualifiers = "h3000dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rowsShowThePostAndFoldLongTextAndComments() {
        openFeed();
        View row = row("老王 回复 小红: 江边公园");
        // A name in a comment line is drawn in 0xffef4850, and the post's timestamp is shown as a
        // yyyy-MM-dd date in the default time zone.
        assertEquals(0xffef4850, findText(row, "老王").getCurrentTextColor());
        assertNotNull(findText(row, new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(1765050400000L))));
        waitFor(() -> findText(row, "全文") != null);
        TextView content = (TextView) row.findViewById(R.id.momment_item_content);
        // Long content is folded to three lines until the full-text link raises the limit to
        // Integer.MAX_VALUE and offers to collapse it.
        assertEquals(3, content.getMaxLines());
        tap(findText(row, "全文"));
        assertEquals(Integer.MAX_VALUE, content.getMaxLines());
        assertNotNull(findText(row, "收起"));

        // Comments stay folded until the all-comments link is tapped. The looper clock then
        // advances 600 ms so anything scheduled in that span runs before the collapse tap.
        assertEquals(4, ((ViewGroup) row.findViewById(R.id.moment_item_praise_layout1)).getChildCount());
        assertNull(findText(row, "演示用户: 下次一起去"));
        tap(findText(row, "全部评论(4)"));
        assertNotNull(findText(row, "演示用户: 下次一起去"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        tap(findText(row, "收起评论"));
        assertNull(findText(row, "演示用户: 下次一起去"));

        ViewGroup grid = (ViewGroup) row.findViewById(R.id.noScrollgridview);
        // Three images go into the grid, and clicking the second passes all three URLs to the
        // viewer with position 1.
        assertEquals(3, grid.getChildCount());
        grid.getChildAt(1).performClick();
        Bundle viewer = shadowOf(app).getNextStartedActivity().getBundleExtra("extra");
        assertArrayEquals(new String[]{"http://img.app-config.example/moments/p15a.jpg", "http://img.app-config.example/moments/p15b.jpg",
                "http://img.app-config.example/moments/p15c.jpg"}, (String[]) viewer.getSerializable("urls"));
        assertEquals(1, viewer.getInt("position"));

        // A one-image post hides the grid and opens its single image URL instead. A video post
        // opens the player with its stream URL.
        View single = row("新买的相机到了，试拍几张。");
        assertEquals(View.GONE, single.findViewById(R.id.noScrollgridview).getVisibility());
        single.findViewById(R.id.moment_item_pic_one).performClick();
        assertEquals("http://img.app-config.example/moments/p14.jpg", shadowOf(app).getNextStartedActivity().getBundleExtra("extra").getString("url"));

        row("今天的晚霞太好看了。").findViewById(R.id.momment_item_video_layout).performClick();
        Intent video = shadowOf(app).getNextStartedActivity();
        assertEquals("com.zenbefen.android.factory.VideoPlayerActivity", video.getComponent().getClassName());
        assertEquals("http://media.app-config.example/moments/v13.m3u8", video.getBundleExtra("extra").getString("url"));
    }

    @Test
    @Config(qualifiers = "h3000dp")
    public void rowActionsOpenTheirScreens() {
        openFeed();
        View row = row("老王 回复 小红: 江边公园");
        // Each click starts one screen, read off with getNextStartedActivity: the author's home
        // with user_id u3, a share, and the report form for post 15.
        row.findViewById(R.id.momment_item_avatar).performClick();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals("com.zenbefen.android.factory.CommunityHomePageActivity", home.getComponent().getClassName());
        assertEquals("community", home.getBundleExtra("extra").getString("sign"));
        assertEquals("u3", home.getBundleExtra("extra").getString("user_id"));

        row.findViewById(R.id.momment_item_share_layout).performClick();
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://www.app-config.example/moments/15"));

        tap(findText(row, "举报"));
        // Report and reply screens start asynchronously, so waitForStarted polls for them.
        Intent report = waitForStarted();
        assertEquals("com.zenbefen.android.factory.CommunitySubmitReportActivity", report.getComponent().getClassName());
        assertEquals("朋友圈", report.getBundleExtra("extra").getString("forum"));
        assertEquals("15", report.getBundleExtra("extra").getString("id"));

        row.findViewById(R.id.momment_item_comment_layout).performClick();
        Bundle reply = waitForStarted().getBundleExtra("extra");
        assertEquals("15", reply.getString("post_id"));
        // Tapping the comment area starts a plain comment, while tapping an existing comment
        // replies to it with reply_id c2.
        assertFalse(reply.getBoolean("sendReply"));
        tap(findText(row, "小红: 在哪里拍的？"));
        reply = waitForStarted().getBundleExtra("extra");
        assertEquals("c2", reply.getString("reply_id"));
        assertTrue(reply.getBoolean("sendReply"));
    }

    private Intent waitForStarted() {
        // peek leaves the intent queued until one exists, and get then consumes it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    @Config(qualifiers = "h3000dp")
    public void praiseTogglesAndOnlyOwnPostsAreDeleted() throws Exception {
        signIn();
        openFeed();
        // The liked post sits at index 13 of the stub's posts array and at index 1 of the adapter.
        // Liking it adds the demo user to its praise list, and the second click removes the user
        // again.
        row("新买的相机到了，试拍几张。").findViewById(R.id.momment_item_like_layout).performClick();
        waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject post14 = server.state().getJSONArray("posts").getJSONObject(13);
        assertTrue(post14.getJSONArray("praise").toString().contains("demo"));
        waitFor(() -> "1".equals(((MomentsBean) page(0).getAdapter().getItems().get(1)).getIs_praised()));

        row("新买的相机到了，试拍几张。").findViewById(R.id.momment_item_like_layout).performClick();
        waitFor(() -> "取消点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(post14.getJSONArray("praise").toString().contains("demo"));

        // Deleting this post through its delete link removes the row and takes the server's posts
        // from fifteen to fourteen.
        tap(findText(row("旧照片翻出来，满满的回忆。"), "删除"));
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> findText(page(0), "旧照片翻出来，满满的回忆。") == null);
        assertEquals(14, server.state().getJSONArray("posts").length());
    }
}
