package com.zenbefen.android.factory.util.appdata;

import static com.zenbefen.android.factory.TestServer.findText;
import static com.zenbefen.android.factory.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.TestServer;
import com.zenbefen.android.factory.actionbar.BaseActionBar;
import com.zenbefen.android.factory.encrypt.MD5;
import com.zenbefen.android.factory.main.MultiTabActivity;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ui.DialogUtil;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.widget.CustomDialog;
import com.zenbefen.android.library.EventUtil;
import com.zenbefen.android.stub.StubServer;
import com.zenbefen.android.util.SizeUtils;
import com.zenbefen.android.util.file.FileHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MultiAppsTest {
    private static final String FAILURE = "请求失败，请稍后再试";
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
        Variable.MULTI_APP_ID = null;
        MultiAppsConfigureUtil.IS_MAIN_MODULE = true;
    }

    private Intent startedScreen() {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void switchesIntoAPartnerAppAndBack() throws Exception {
        server.state().getJSONObject("modules").getJSONArray("zb-origin-key").getJSONObject(0).put("module_id", "moments").put("title", "去朋友圈");
        ActivityController<MultiTabActivity> originController = Robolectric.buildActivity(MultiTabActivity.class).setup();
        View originRoot = originController.get().getWindow().getDecorView();
        MultiAppsConfigureUtil.getAppConfigures(originController.get(), "riverside", true);
        assertTrue(DialogUtil.isShowing());
        Intent main = startedScreen();
        assertEquals(MultiTabActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("riverside", Variable.MULTI_APP_ID);
        assertFalse(DialogUtil.isShowing());

        String dir = MultiAppsConfigureUtil.getAppConfigDir(app);
        Map<String, String> user = ConfigureUtils.toMap(ConfigureUtils.decodeJosn(FileHelper.readFromSDCard(dir + "module_rs_user")));
        assertEquals("我的", user.get("name"));
        assertEquals("rs_user", user.get("uniqueid"));
        assertEquals("31", user.get("id"));
        assertTrue(new File(dir + "module_harvest").exists());
        assertEquals("http://api.app-config.example/user/about_kan", ConfigureUtils.getMultiValue(ConfigureUtils.api_map, "userInfo/about_kan", ""));
        assertEquals("2", ConfigureUtils.getMultiValue(ConfigureUtils.config_map, "attrs/shareStyle", ""));
        assertEquals("#000000", ConfigureUtils.getMultiValue(ConfigureUtils.config_map, "attrs/statusbar_color", ""));
        assertEquals("http://www.app-config.example/share/riverside", Variable.SHARE_URL_DEFAULT);

        MultiTabActivity partner = Robolectric.buildActivity(MultiTabActivity.class, main).setup().get();
        View root = partner.getWindow().getDecorView();
        waitFor(() -> findText(root, "河畔新闻") != null);
        assertNotNull(findText(root, "Zenbefen·Riverside"));

        partner.findViewById(R.id.multiapp_actionbar_back).performClick();
        waitFor(partner::isFinishing);
        assertNull(Variable.MULTI_APP_ID);
        originController.pause().resume();
        waitFor(() -> findText(originRoot, "现场直播") != null);
        assertNull(findText(originRoot, "河畔新闻"));

        TestServer.tap(findText(originRoot, "去朋友圈"));
        originController.pause().newIntent(shadowOf(app).getNextStartedActivity()).resume();
        assertFalse(findText(originRoot, "模块").isSelected());
        EventUtil.getInstance().post("modules", "event_tab_chane", null);
        assertTrue(findText(originRoot, "模块").isSelected());
    }

    @Test
    public void aCachedPackageIsReusedWhileItsMd5Matches() throws Exception {
        MultiTabActivity origin = Robolectric.buildActivity(MultiTabActivity.class).setup().get();
        MultiAppsConfigureUtil.getAppConfigures(origin, "hillside", false);
        startedScreen();
        File zip = new File(Variable.FILE_PATH + "mxu/" + app.getPackageName() + "/hillside/config.zip");
        String md5 = MD5.getFileMD5(zip);
        assertTrue(zip.setLastModified(1000));

        MultiAppsConfigureUtil.getAppConfigures(origin, "hillside", false);
        startedScreen();
        assertEquals(1000, zip.lastModified());

        try (FileOutputStream out = new FileOutputStream(zip)) {
            out.write("stale".getBytes());
        }
        MultiAppsConfigureUtil.getAppConfigures(origin, "hillside", false);
        startedScreen();
        assertEquals(md5, MD5.getFileMD5(zip));
    }

    @Test
    public void theNearestPartnerAppIsOpened() throws Exception {
        MultiTabActivity origin = Robolectric.buildActivity(MultiTabActivity.class).setup().get();
        MultiAppsConfigureUtil.getAppUUID(origin, "29.6", "106.5");
        startedScreen();
        assertEquals("hillside", Variable.MULTI_APP_ID);
        assertTrue(MultiAppsConfigureUtil.IS_MAIN_MODULE);

        Variable.MULTI_APP_ID = null;
        server.state().put("partners", new JSONObject());
        MultiAppsConfigureUtil.getAppUUID(origin, "29.6", "106.5");
        waitFor(() -> FAILURE.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(DialogUtil.isShowing());
    }

    @Test
    public void anEmptyOrUnknownAppShowsTheFailureToast() {
        MultiTabActivity origin = Robolectric.buildActivity(MultiTabActivity.class).setup().get();
        MultiAppsConfigureUtil.getAppConfigures(origin, "", true);
        assertEquals(FAILURE, ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        MultiAppsConfigureUtil.getAppConfigures(origin, "nowhere", true);
        waitFor(() -> FAILURE.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(DialogUtil.isShowing());
        assertNull(Variable.MULTI_APP_ID);
    }

    @Test
    public void initReportsABrokenConfigurationOrMissingAppData() throws Exception {
        MultiTabActivity origin = Robolectric.buildActivity(MultiTabActivity.class).setup().get();
        TestServer.loadPartnerConfig(app, "broken", "not json");
        MultiAppsInitDateUtil.init(origin);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(findText(dialog, "配置错误"));
        findText(dialog, "退出").performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        TestServer.loadPartnerConfig(app, "nodata", "{\"uuid\":\"nodata\",\"app_api\":\"http://api.app-config.example/app/data\"}");
        MultiAppsInitDateUtil.init(origin);
        waitFor(() -> "配置文件下载失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void theOriginModulesAndOutlinksAreKeptFromTheStart() {
        MultiAppsConfigureUtil.usercenter_date = null;
        MultiAppsConfigureUtil.getOriginConfigData(app);
        waitFor(() -> MultiAppsConfigureUtil.usercenter_date != null && MultiAppsConfigureUtil.hrvest_date != null);
        assertEquals("usercenter", MultiAppsConfigureUtil.usercenter_date.get("uniqueid"));
        assertEquals("module_harvest", MultiAppsConfigureUtil.hrvest_name);
        assertEquals("Zenbefen", MultiAppsConfigureUtil.origin_config_map.get("app_name"));

        Variable.MULTI_APP_ID = "riverside";
        MultiAppsConfigureUtil.setSearchOutlink("app://x/Other");
        assertEquals("app://modules/Search", MultiAppsConfigureUtil.getSearchOutlink());
        Variable.MULTI_APP_ID = null;
        MultiAppsConfigureUtil.setSearchOutlink("app://x/Other");
        assertEquals("app://x/Other", MultiAppsConfigureUtil.getSearchOutlink());
        MultiAppsConfigureUtil.setSearchOutlink("app://modules/Search");
    }

    @Test
    public void thePartnerBarShowsBothNamesAndOpensTheOriginOutlinks() throws Exception {
        TestServer.loadPartnerConfig(app, "p", "{\"app_name\":\"P\",\"menu\":[]}");
        MultiAppsConfigureUtil.IS_MAIN_MODULE = false;
        MultiTabActivity partner = Robolectric.buildActivity(MultiTabActivity.class).setup().get();
        ViewGroup bar = partner.findViewById(R.id.multiapp_action_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(0xffec5a70, ((ColorDrawable) bar.getChildAt(0).getBackground()).getColor());
        assertNotNull(findText(bar, "Zenbefen·P"));
        assertEquals(SizeUtils.dp2px(45), bar.getChildAt(0).getLayoutParams().height);
        assertEquals(View.GONE, partner.findViewById(R.id.multiapp_actionbar_searchtext).getVisibility());
        partner.findViewById(R.id.multiapp_actionbar_location).performClick();
        assertEquals("com.zenbefen.android.factory.CityListActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        partner.findViewById(R.id.multiapp_actionbar_voice).performClick();
        assertEquals("com.zenbefen.android.factory.VoiceSearchActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        MultiAppsConfigureUtil.IS_MAIN_MODULE = true;
        MultiTabActivity main = Robolectric.buildActivity(MultiTabActivity.class).setup().get();
        ViewGroup mainBar = main.findViewById(R.id.multiapp_action_bar);
        assertEquals(SizeUtils.dp2px(90), mainBar.getChildAt(0).getLayoutParams().height);
        assertEquals(SizeUtils.dp2px(90), ((BaseActionBar) mainBar).getActionBarHeight());
        main.findViewById(R.id.multiapp_actionbar_searchtext).performClick();
        assertEquals("com.zenbefen.android.factory.SearchActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
