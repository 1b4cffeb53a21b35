/*
 * Robolectric tests for the user settings screen, opened either from the main tabs or directly
 * with the "usercenter" sign. One stub server serves the whole class: it starts before the first
 * test and stops after the last, since each test's program start loads the app data from it. The
 * tests check which rows and colours the module's configuration allows, how font, night and notify
 * choices are shown and saved, how the cache size is shown and cleared, signing out, and the
 * screens that the about, introduce and support rows open. tearDown resets the static token,
 * notify flag and share URL that the tests change.
 */
package com.zenbefen.android.factory;

import static com.zenbefen.android.factory.TestServer.findText;
import static com.zenbefen.android.factory.TestServer.tap;
import static com.zenbefen.android.factory.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenbefen.android.factory.base.BaseApplication;
import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.main.MultiTabActivity;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.stub.StubServer;
import com.zenbefen.android.util.SharedPreferenceService;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests seed preference keys before opening the screen and read them back after a click to see
     * what was saved.
     */
    private final SharedPreferenceService preferences = SharedPreferenceService.getInstance(app);
    private static StubServer server;

    /** Up before each test's program start, which loads the app's data. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void tearDown() {
        Variable.SETTING_USER_TOKEN = "";
        Variable.IS_RECEIVE_NOTIFY = true;
        Variable.SHARE_URL_DEFAULT = "";
    }

    /**
     * Returns the controller rather than the activity, so a test can replay pause and resume and
     * see rows that change on resume.
     */
    private ActivityController<settingForCZActivity> open() {
        Bundle extra = new Bundle();
        extra.putString("sign", "usercenter");
        return Robolectric.buildActivity(settingForCZActivity.class, new Intent(app, settingForCZActivity.class).putExtra("extra", extra)).setup();
    }

    @Test
    public void theModuleListOpensItWithTheRowsItsModuleAllows() throws Exception {
        // The path starts at the main tabs: the test waits for the "设置" row, taps it, then builds
        // the screen from the intent that was started, so it gets the exact extras sent by the
        // module list.
        View start = Robolectric.buildActivity(MultiTabActivity.class).setup().get().getWindow().getDecorView();
        waitFor(() -> findText(start, "设置") != null);
        tap(findText(start, "设置"));
        settingForCZActivity activity = Robolectric.buildActivity(settingForCZActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        View root = activity.getWindow().getDecorView();
        assertNotNull(findText(root, "设置"));
        // The version label includes its leading space.
        assertNotNull(findText(root, " V 1.0.0"));
        assertNotNull(findText(root, "分享给好友"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.info_recommend_btn_line).getVisibility());
        assertNotNull(findText(root, "关于看点"));
        // The quit button stays hidden while no token is set.
        assertEquals(View.GONE, activity.findViewById(R.id.setting_quit).getVisibility());
        // The quit button's fill colour is read from its GradientDrawable: 0xff3f51b5 under the
        // module's own settings, but 0xffec5a70 after its attrs are emptied below.
        assertEquals(0xff3f51b5, ((GradientDrawable) activity.findViewById(R.id.setting_quit).getBackground()).getColor().getDefaultColor());
        activity.findViewById(R.id.info_recommend_btn).performClick();
        // Sharing goes through a chooser, so the share intent is wrapped inside the started intent
        // under EXTRA_INTENT.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Zenbefen", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://www.app-config.example/share/zenbefen"));

        // Replacing the module's "solidify" with an empty array and "attrs" with an empty object
        // hides the share and about rows on the next screen opened.
        ConfigureUtils.getModuleData("usercenter").put("solidify", "[]");
        ConfigureUtils.getModuleData("usercenter").put("attrs", "{}");
        ActivityController<settingForCZActivity> plain = open();
        View plainRoot = plain.get().getWindow().getDecorView();
        assertNull(findText(plainRoot, "分享给好友"));
        assertEquals(View.GONE, plain.get().findViewById(R.id.info_recommend_btn_line).getVisibility());
        assertNull(findText(plainRoot, "关于看点"));
        assertEquals(0xffec5a70, ((GradientDrawable) plain.get().findViewById(R.id.setting_quit).getBackground()).getColor().getDefaultColor());
        Variable.SETTING_USER_TOKEN = "t";
        // Visibility of the quit button is recomputed on resume, so setting a token and replaying
        // pause and resume makes it appear.
        plain.pause().resume();
        assertEquals(View.VISIBLE, plain.get().findViewById(R.id.setting_quit).getVisibility());
    }

    @Test
    public void readingSettingsShowAndSaveTheirValues() {
        // With "big" stored, the big-font radio button is checked on open; clicking small saves
        // "small" right away.
        preferences.put("news_detail_font_size", "big");
        preferences.put("news_detail_night", true);
        Variable.IS_RECEIVE_NOTIFY = true;
        settingForCZActivity activity = open().get();
        RadioGroup font = activity.findViewById(R.id.font_radiogroup);
        assertEquals(R.id.font_big_rb, font.getCheckedRadioButtonId());
        activity.findViewById(R.id.font_small_rb).performClick();
        assertEquals("small", preferences.get("news_detail_font_size", ""));

        CheckBox night = activity.findViewById(R.id.setting_neight);
        assertTrue(night.isChecked());
        // Unchecking night mode saves false; unchecking notify clears both the static flag and the
        // "receive_notify" preference.
        night.performClick();
        assertFalse(preferences.get("news_detail_night", true));

        CheckBox notify = activity.findViewById(R.id.setting_notify);
        assertTrue(notify.isChecked());
        notify.performClick();
        assertFalse(Variable.IS_RECEIVE_NOTIFY);
        assertFalse(preferences.get("receive_notify", true));
    }

    @Test
    public void theCacheRowShowsAndClearsTheCache() throws Exception {
        // A 2048-character database row plus a 1024-byte cache file give the expected total of
        // 2048 + 1024 = 3072 bytes, shown as "3.00KB".
        Util.save(BaseApplication.getInstance().getDatabase(), DBListBean.class, new String(new char[2048]).replace('\0', 'x'), "http://a.example/l");
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "c.bin"))) {
            out.write(new byte[1024]);
        }
        settingForCZActivity activity = open().get();
        TextView size = activity.findViewById(R.id.setting_clear_cache_size);
        assertEquals("3.00KB", size.getText().toString());
        activity.findViewById(R.id.setting_clear_cache_ll).performClick();
        // Clicking the row clears both the cache and the stored row, and the size label updates to
        // "0.00KB" at once.
        assertEquals("0.00KB", size.getText().toString());
        assertNull(Util.find(BaseApplication.getInstance().getDatabase(), DBListBean.class, "http://a.example/l"));
    }

    @Test
    public void quitSignsOutAndCloses() {
        Variable.SETTING_USER_TOKEN = "t";
        settingForCZActivity activity = open().get();
        View quit = activity.findViewById(R.id.setting_quit);
        assertEquals(View.VISIBLE, quit.getVisibility());
        // Quitting clears the token, hides the button and finishes the screen in one click.
        quit.performClick();
        assertEquals("", Variable.SETTING_USER_TOKEN);
        assertEquals(View.GONE, quit.getVisibility());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutIntroduceAndSupportOpenTheirTargets() {
        settingForCZActivity activity = open().get();
        activity.findViewById(R.id.setting_about_ll).performClick();
        assertEquals("com.zenbefen.android.factory.AboutActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.setting_introduce).performClick();
        Bundle introduce = shadowOf(app).getNextStartedActivity().getBundleExtra("extra");
        // The introduce row opens a page of ABOUT_TYPE "4", whose URL carries the app key as a
        // query parameter.
        assertEquals("4", introduce.getString("ABOUT_TYPE"));
        assertTrue(introduce.getString("url").startsWith("http://api.app-config.example/user/about_kan?appkey="));

        activity.findViewById(R.id.setting_support).performClick();
        // The support row opens a market URI for the app's own package.
        assertEquals("market://details?id=com.zenbefen.android.factory", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
