/*
 * Runs the real main screen against the stub server and dumps what a user would see, both as text
 * on standard output and as PNG screenshots. texts walks the view tree for the dump and also
 * serves as the readiness check. png renders the decor view into a bitmap.
 */
package com.zenbefen.android.factory;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbefen.android.factory.main.MultiTabActivity;
import com.zenbefen.android.stub.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (README): the stub server, then the LAUNCHER activity under Robolectric; prints the
 * texts on screen and writes target/start.png, then does the same for the moments tab
 * (target/start-moments.png). Not a test: plain test runs skip it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static StubServer server;

    /** The server is up before the program starts (it loads the app's data then). */
    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.start();
    }

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(MultiTabActivity.class).setup().get();
        // The condition rebuilds the text dump on each poll, so it turns true once the loaded list
        // shows its settings entry.
        TestServer.waitFor(() -> texts(activity.getWindow().getDecorView(), new StringBuilder()).toString().contains("设置"));
        View root = activity.getWindow().getDecorView();
        System.out.println(texts(root, new StringBuilder()));
        png(root, "target/start.png");

        TestServer.tap(TestServer.findText(root, "朋友圈"));
        // The moments tab counts as ready once a post's comment-count link with a count of 4 is on
        // screen.
        TestServer.waitFor(() -> TestServer.findText(root, "全部评论(4)") != null);
        System.out.println(texts(root, new StringBuilder()));
        png(root, "target/start-moments.png");
        server.stop();
    }

    private static void png(View root, String file) throws Exception {
        // The bitmap takes the laid-out size of the root, and native graphics mode makes draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // compress returns false when encoding fails, and assertTrue turns that into a
            // failure. PNG is lossless, so the quality of 100 has no effect.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }

    private static StringBuilder texts(View view, StringBuilder sb) {
        // A hidden or zero-height view is skipped together with its whole subtree. The dump
        // therefore lists, in depth-first order, only texts that take space on screen.
        if (view.getVisibility() != View.VISIBLE || view.getHeight() == 0) {
            return sb;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), sb);
            }
        }
        return sb;
    }
}
