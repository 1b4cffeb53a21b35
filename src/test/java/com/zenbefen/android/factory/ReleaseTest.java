/*
 * Robolectric tests drive the moments release screen end to end against a stub server started
 * fresh for each test. They cover adding pictures and videos through the add list, publishing
 * posts to the feed, retrying a failed upload, and showing or removing a geocoded location. Each
 * test opens the screen through open(), which keeps the controller so that result() can replay the
 * pause, result and resume order for screens the activity started. The user token, the location
 * variables and the Bimp picture list are static, so tearDown resets them; otherwise one test's
 * login or pictures would carry into the next.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zenbefen.android.factory.bean.IndexPicBean;
import com.zenbefen.android.factory.bean.MomentsBean;
import com.zenbefen.android.factory.images.Bimp;
import com.zenbefen.android.factory.login.LoginUtil;
import com.zenbefen.android.factory.main.MultiTabActivity;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.ListViewLayout;
import com.zenbefen.android.stub.StubServer;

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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Registering the shadow here applies it to every test in the class, so any Geocoder lookup the
 * screen makes gets the single address below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReleaseTest.AddressGeocoder.class)
public class ReleaseTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    /**
     * Set by each call to open() and read by result(), so it always refers to the most recently
     * opened screen only.
     */
    private ActivityController<ModMomentsStyle1ReleaseActivity> controller;

    /** A geocoder that knows one address. */
    @Implements(Geocoder.class)
    public static class AddressGeocoder {
        /**
         * Ignores the coordinates and maxResults and always returns a one-element list, so a test
         * can wait for that exact line to appear in the location chip.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setAddressLine(0, "江边路1号");
            return Collections.singletonList(address);
        }
    }

    @Before
    public void setUp() throws Exception {
        // A new server per test restarts the posts list at its seeded size: after one publish the
        // list holds 16 entries, and the new post is read at index 15.
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
        // Reset on the class fields themselves, not per activity, because later screens read these
        // values when they open.
        Variable.SETTING_USER_TOKEN = "";
        Variable.LAT = Variable.LNG = Variable.LOCATION_ADDRESS = "";
        Bimp.clearContainer();
    }

    /**
     * setup() runs the full create, start and resume sequence, so the screen is interactive on
     * return; the "sign" of "moments" is passed inside a bundle under the "extra" key.
     */
    private ModMomentsStyle1ReleaseActivity open() {
        android.os.Bundle extra = new android.os.Bundle();
        extra.putString("sign", "moments");
        controller = Robolectric.buildActivity(ModMomentsStyle1ReleaseActivity.class,
                new Intent(app, ModMomentsStyle1ReleaseActivity.class).putExtra("extra", extra)).setup();
        return controller.get();
    }

    /** The result of a screen this one started, as the system delivers it: paused, result, resumed. */
    private void result(Intent request, Intent data) {
        // Pausing first, then delivering the result, then resuming matches the order in which the
        // system hands back a result, so result handling that depends on the resume step runs as
        // it would on a device.
        controller.pause();
        shadowOf(controller.get()).receiveResult(request, Activity.RESULT_OK, data);
        controller.resume();
    }

    private String picture(String name) throws Exception {
        return picture(new File(app.getFilesDir(), name));
    }

    /**
     * Writes a real 40x30 PNG to the given file and returns its path, so code that decodes or
     * scales the file finds a valid image; the quality argument has no effect on PNG output.
     */
    private static String picture(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** Taps the add button and chooses item which of its list. */
    private static void add(Activity activity, int which) {
        // Advancing the main looper clock by 600 ms first lets any delayed work posted by earlier
        // steps run before the click.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        activity.findViewById(R.id.moments_send_btn).performClick();
        // The item index selects the action: the tests use 0 for the camera, 1 for recording a
        // video, 2 for the gallery selection screen and 3 for picking an existing video.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
    }

    private static int tiles(Activity activity) {
        GridView grid = activity.findViewById(R.id.noScrollgridview);
        // A hidden grid counts as zero tiles, whatever its adapter still reports.
        return grid.getVisibility() == View.VISIBLE ? grid.getAdapter().getCount() : 0;
    }

    @Test
    public void theBarCancelsAndPublishes() {
        ModMomentsStyle1ReleaseActivity activity = open();
        View root = activity.getWindow().getDecorView();
        assertNotNull(findText(root, "发动态"));
        assertNotNull(findText(root, "发布"));
        tap(findText(root, "取消"));
        // Tapping the cancel label is expected to finish the screen directly, with no confirmation
        // dialog.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void publishingSendsTheTextAndPicturesOnceToTheTopOfTheFeed() throws Exception {
        // The feed is opened from the main tabs first, so the test can later check that the new
        // post appears at the top of a list that was already loaded.
        MultiTabActivity main = Robolectric.buildActivity(MultiTabActivity.class).setup().get();
        tap(findText(main.getWindow().getDecorView(), "朋友圈"));
        waitFor(() -> main.getTabFragment().getChildFragmentManager().findFragmentByTag("moments") != null);
        // The moments fragment keeps its pages in the "mViews" list; the first entry is the feed
        // list whose adapter is checked below.
        ListViewLayout feed = (ListViewLayout) ((List<?>) field(main.getTabFragment().getChildFragmentManager().findFragmentByTag("moments"), "mViews")).get(0);
        waitFor(() -> feed.getAdapter().getCount() > 0);
        ModMomentsStyle1ReleaseActivity activity = open();
        View root = activity.getWindow().getDecorView();
        // Publishing with empty text must stop at a toast, before any login or upload.
        tap(findText(root, "发布"));
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

        // Logging in only after the empty check shows that the empty-content toast does not depend
        // on the token.
        LoginUtil.getInstance(app).goLogin("moments", context -> { });
        waitFor(() -> !Variable.SETTING_USER_TOKEN.isEmpty());
        for (String name : new String[]{"a.png", "b.png", "c.png"}) {
            Bimp.drr.add(picture(name));
        }
        ((EditText) activity.findViewById(R.id.moments_edit_content)).setText("江边散步");
        // Tapping publish twice in a row must still create only one post: the server count below
        // is 16, one more than the seeded list.
        tap(findText(root, "发布"));
        tap(findText(root, "发布"));
        waitFor(activity::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // A successful publish empties the shared picture list.
        assertTrue(Bimp.drr.isEmpty());
        assertEquals(16, server.state().getJSONArray("posts").length());
        JSONObject post = server.state().getJSONArray("posts").getJSONObject(15);
        assertEquals("friendship", post.getString("identification"));
        assertEquals("demo", post.getString("user_id"));

        // The feed refreshes on its own; the test polls until the newest item carries the posted
        // text.
        waitFor(() -> "江边散步".equals(((MomentsBean) feed.getAdapter().getItems().get(0)).getContent()));
        List<IndexPicBean> pics = ((MomentsBean) feed.getAdapter().getItems().get(0)).getPics();
        assertEquals(3, pics.size());
        // Pictures keep their upload order: for i = 0 the suffix is "_a.png", matching a.png, then
        // "_b.png" and "_c.png".
        for (int i = 0; i < 3; i++) {
            assertTrue(pics.get(i).getUrl().endsWith("_" + "abc".charAt(i) + ".png"));
        }
    }

    @Test
    public void aFailedUploadCanBeSentAgain() throws Exception {
        // With a token set to "none" the first upload fails and shows the retry toast; the screen
        // must stay open for another attempt.
        Variable.SETTING_USER_TOKEN = "none";
        ModMomentsStyle1ReleaseActivity activity = open();
        View root = activity.getWindow().getDecorView();
        ((EditText) activity.findViewById(R.id.moments_edit_content)).setText("第二次");
        tap(findText(root, "发布"));
        waitFor(() -> "发布失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the toast record makes the next wait match only a fresh toast, not the one just
        // shown.
        ShadowToast.reset();
        // With the server down, the second attempt must fail the same way instead of crashing or
        // closing the screen.
        server.stop();
        tap(findText(root, "发布"));
        waitFor(() -> "发布失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        // The field is reassigned so that tearDown stops the running server, not the one already
        // stopped.
        server = TestServer.start();
        // The token is cleared before logging in, so the wait below only passes once the login has
        // stored a new one.
        Variable.SETTING_USER_TOKEN = "";
        LoginUtil.getInstance(app).goLogin("moments", context -> { });
        waitFor(() -> !Variable.SETTING_USER_TOKEN.isEmpty());
        tap(findText(root, "发布"));
        waitFor(activity::isFinishing);
        // The retried post keeps the text typed before the failures and lands at index 15.
        assertEquals("第二次", server.state().getJSONArray("posts").getJSONObject(15).getString("content"));
    }

    @Test
    public void theAddListTakesPhotosOrOneVideo() throws Exception {
        ModMomentsStyle1ReleaseActivity activity = open();
        add(activity, 0);
        // Camera capture is started for a result, with an output Uri for the file the camera
        // should write.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertNotNull(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The camera result carries no data, so the screen reads the file at its own imgPath;
        // writing a real PNG there stands in for the camera's output.
        picture(new File((String) field(activity, "imgPath")));
        result(capture, null);
        waitFor(() -> tiles(activity) == 1);
        // The grid keeps a scaled copy whose name starts with "small_", not the captured file
        // itself.
        assertTrue(new File(Bimp.drr.get(0)).getName().startsWith("small_"));

        add(activity, 1);
        // Once a picture is present, choosing video is refused with the video tip, since pictures
        // and a video are not mixed.
        assertEquals(app.getString(R.string.moments_video_tip), ShadowToast.getTextOfLatestToast());
        add(activity, 2);
        Intent selection = shadowOf(app).getNextStartedActivity();
        assertEquals("com.zenbefen.android.factory.ImagesSelectionActivity", selection.getComponent().getClassName());
        // The selection screen receives the picture limit of 9 in its "extra" bundle.
        assertEquals(9, selection.getBundleExtra("extra").getInt("camera_image_max_num"));
        // Eight copies of the first path fill the list to 1 + 8 = 9 pictures, so a further camera
        // request is refused with the picture tip.
        for (int i = 1; i < 9; i++) {
            Bimp.drr.add(Bimp.drr.get(0));
        }
        add(activity, 0);
        assertEquals(app.getString(R.string.moments_pic_tip), ShadowToast.getTextOfLatestToast());

        Bimp.clearContainer();
        add(activity, 1);
        Intent record = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, record.getAction());
        // Video recording is capped at 10 through EXTRA_DURATION_LIMIT.
        assertEquals(10, record.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));

        add(activity, 3);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("video/*", pick.getType());
        // The video file is never written; the shadow metadata below is keyed by its path, giving
        // a 320x240 size, a duration of 0 and a frame at time 0 for the thumbnail.
        String video = new File(app.getFilesDir(), "v.mp4").getPath();
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "0");
        ShadowMediaMetadataRetriever.addFrame(video, 0, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
        result(pick, new Intent().setData(Uri.parse("file://" + video)));
        waitFor(() -> tiles(activity) == 1);
        GridView grid = activity.findViewById(R.id.noScrollgridview);
        // A video tile shows the play overlay, which tells it apart from a picture tile.
        waitFor(() -> grid.getChildCount() == 1 && grid.getChildAt(0).findViewById(R.id.moments_video_play).getVisibility() == View.VISIBLE);
        // Once processed, the screen's video_filepath field names a file that exists.
        waitFor(() -> new File(String.valueOf(field(activity, "video_filepath"))).isFile());

        // While a video is present, the camera gives the video tip and picking another video gives
        // the delete-video tip.
        add(activity, 0);
        assertEquals(app.getString(R.string.moments_video_tip), ShadowToast.getTextOfLatestToast());
        add(activity, 3);
        assertEquals(app.getString(R.string.moments_del_video_tip), ShadowToast.getTextOfLatestToast());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Tapping a video tile offers only the delete action; after deleting it the grid is empty
        // and the camera can be started again.
        assertArrayEquals(new CharSequence[]{"删除"}, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(0, tiles(activity));
        add(activity, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void pictureTilesFillRowsOfThreeAndCanBeViewedOrDeleted() throws Exception {
        // External storage is marked mounted before opening, so the screen reads the pictures
        // preloaded into Bimp.drr.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (int i = 0; i < 4; i++) {
            Bimp.drr.add(picture("p" + i + ".png"));
        }
        ModMomentsStyle1ReleaseActivity activity = open();
        GridView grid = activity.findViewById(R.id.noScrollgridview);
        int picHeight = (int) field(activity, "picHeight");
        // The grid height follows rows of three: 4 tiles make 2 rows, so the height is 2 ×
        // picHeight plus a 5 dp gap between rows.
        assertEquals(picHeight * 2 + Util.dip2px(5), grid.getLayoutParams().height);
        waitFor(() -> grid.getChildCount() == 4);

        // Tile 2, option 0 opens the viewer at position 2 with all 4 picture paths in "urls".
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals("com.zenbefen.android.factory.ImageViewerActivity", viewer.getComponent().getClassName());
        assertEquals(2, viewer.getBundleExtra("extra").getInt("position"));
        assertEquals(4, ((String[]) viewer.getBundleExtra("extra").getSerializable("urls")).length);

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Option 1 on tile 0 deletes that picture; with 3 left, the grid fits one row and shrinks
        // to picHeight.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(3, Bimp.drr.size());
        assertEquals(picHeight, grid.getLayoutParams().height);
    }

    @Test
    public void theLocationChipShowsTheAddressAndRemovesIt() throws Exception {
        // Location permissions are granted first, so the screen's location lookup is allowed to
        // run.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // With no known fix, the chip keeps its default "显示位置" text and the loading spinner stays
        // hidden.
        ModMomentsStyle1ReleaseActivity noFix = open();
        TextView chip = noFix.findViewById(R.id.moments_detail_location);
        assertEquals("显示位置", chip.getText().toString());
        assertEquals(View.GONE, noFix.findViewById(R.id.moments_send_location_loading_progress).getVisibility());

        LocationManager manager = app.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.25);
        fix.setLongitude(120.16);
        // The fix carries the current time, and the GPS provider is enabled before the activity
        // opens and reads the last known location.
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        ModMomentsStyle1ReleaseActivity activity = open();
        TextView address = activity.findViewById(R.id.moments_detail_location);
        waitFor(() -> "江边路1号".equals(address.getText().toString()));
        // The latitude 30.25 is kept in Variable.LAT as the string "30.25".
        assertEquals("30.25", Variable.LAT);

        activity.findViewById(R.id.moments_detail_location_layout).performClick();
        assertEquals("删除位置信息？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Confirming the dialog removes the location, and idling the looper lets the chip return
        // to its default text.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("显示位置", address.getText().toString());

        // After the location was removed, a freshly opened screen looks it up again; the published
        // post must then carry the latitude "30.25".
        LoginUtil.getInstance(app).goLogin("moments", context -> { });
        waitFor(() -> !Variable.SETTING_USER_TOKEN.isEmpty());
        ModMomentsStyle1ReleaseActivity located = open();
        waitFor(() -> "江边路1号".equals(((TextView) located.findViewById(R.id.moments_detail_location)).getText().toString()));
        ((EditText) located.findViewById(R.id.moments_edit_content)).setText("江边");
        tap(findText(located.getWindow().getDecorView(), "发布"));
        waitFor(located::isFinishing);
        assertEquals("30.25", server.state().getJSONArray("posts").getJSONObject(15).getString("latitude"));

        // With no active network, opening the screen is expected to show the offline toast.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        open();
        assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
    }
}
