package com.zenbefen.android.factory;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.appdata.MultiAppsConfigureUtil;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.library.bean.EventBean;
import com.zenbefen.android.stub.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Test support: the stub server with every http request of the JVM sent to it, a main looper
 * run until a condition holds, views found by text, and recorded events.
 */
public final class TestServer {

    public interface Condition {
        boolean holds();
    }

    public static StubServer start() throws Exception {
        StubServer server = StubServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    /**
     * Runs the main looper, its clock moving in 50 ms steps, until condition holds; fails after
     * 10 s.
     */
    public static void waitFor(Condition condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not reached in 10 s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The shown TextView under root whose text is text, or null. */
    public static TextView findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the nearest view holding a click listener, from view up. */
    public static void tap(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * Writes a partner app's configuration (JSON texts, in the app's file format) into the folder
     * ConfigureUtils reads for uuid, and loads it.
     */
    public static void loadPartnerConfig(Context context, String uuid, String app, String... modules) throws Exception {
        Variable.MULTI_APP_ID = uuid;
        File dir = new File(MultiAppsConfigureUtil.getAppConfigDir(context));
        dir.mkdirs();
        write(new File(dir, ConfigureUtils.APP_CONFIG), app);
        for (int i = 0; i < modules.length; i++) {
            write(new File(dir, "module_" + i), modules[i]);
        }
        ConfigureUtils.init(context, null);
    }

    private static void write(File file, String json) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(ConfigureUtils.encode(json).getBytes("UTF-8"));
        }
    }

    /** The value of a field of target or of its classes, for what a screen keeps to itself. */
    public static Object field(Object target, String name) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (ReflectiveOperationException e) {
                // look further up
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** Records the events it is registered for. */
    public static class Events {
        public final List<EventBean> received = new ArrayList<>();

        public void onEventMainThread(EventBean event) {
            received.add(event);
        }
    }
}
