/*
 * Static helpers shared by the screens: dp sizing, null-tolerant view setters, activity and
 * network checks, a cache of raw answers in SQLite, and zip extraction. The cache keeps one table
 * per bean class, named by its simple name, keyed by url and created on first use by table(). find
 * reads a row back into a new instance of that class, and save writes one stamped with the current
 * time in milliseconds.
 */
package com.zenbefen.android.factory.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.util.CoreUtils;
import com.zenbefen.android.util.ResourceUtils;
import com.zenbefen.android.util.SizeUtils;
import com.zenbefen.android.util.file.FileHelper;
import com.zenbefen.android.util.file.FileIOUtils;

import java.io.File;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Util {

    /**
     * dp to pixels.
     */
    public static int toDip(float dp) {
        return SizeUtils.dp2px(dp);
    }

    public static int dip2px(float dp) {
        return toDip(dp);
    }

    public static String getString(int resId) {
        return ResourceUtils.getString(resId);
    }

    public static void setText(TextView textView, String text) {
        if (textView != null) {
            textView.setText(text == null ? "" : text);
        }
    }

    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Sizes the compound drawable at index (0 left, 1 top, 2 right, 3 bottom) to width x height.
     */
    public static void setCompoundDrawables(TextView textView, int width, int height, int index) {
        Drawable[] drawables = textView.getCompoundDrawables();
        // Only an existing drawable is resized; setCompoundDrawables uses the bounds just set,
        // unlike the intrinsic-bounds variant, so all four are passed back to apply the change.
        if (drawables[index] != null) {
            drawables[index].setBounds(0, 0, width, height);
            textView.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        }
    }

    /**
     * True when context is an activity that is closing or closed, whose views need no pictures.
     */
    public static boolean isActivityRun(Context context) {
        // Any context that is not an Activity, such as the application context, counts as running
        // and gives false.
        return context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed());
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Tints the status bar (and lets view keep clear of it) when enable, for upright screens;
     * off for full-screen ones.
     */
    public static void enabledSystemBarTintManager(SystemBarTintManager tintManager, Activity activity, View view, boolean enable) {
        if (tintManager != null) {
            tintManager.setStatusBarTintEnabled(enable);
        }
        if (view != null) {
            view.setFitsSystemWindows(enable);
        }
    }

    public static boolean isConnected() {
        NetworkInfo info = ((ConnectivityManager) CoreUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean hasStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static Handler getHandler(Context context) {
        // Each call makes a new Handler on the context's main looper, so work posted to it runs on
        // the UI thread.
        return new Handler(context.getMainLooper());
    }

    public static TextView getNewTextView(Context context) {
        TextView textView = new TextView(context);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return textView;
    }

    public static void hideSoftInput(View view) {
        ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isEmpty(String str) {
        // The literal text "null" also counts as empty, as when a JSON null has been read as a
        // string.
        return TextUtils.isEmpty(str) || "null".equals(str);
    }

    /**
     * The answer cached under url in the table of the bean class, or null.
     */
    public static Object find(SQLiteDatabase db, Class<?> clazz, String url) {
        // table() runs first and creates the table when needed, so a lookup for a class never
        // saved before finds no row and returns null instead of failing.
        Cursor cursor = db.rawQuery("SELECT data, save_time FROM " + table(db, clazz) + " WHERE url = ?", new String[]{url});
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // clazz must extend DBListBean and have an accessible no-argument constructor;
            // otherwise the exception is caught and null comes back, the same as a miss.
            DBListBean bean = (DBListBean) clazz.newInstance();
            bean.setData(cursor.getString(0));
            bean.setSave_time(cursor.getString(1));
            return bean;
        } catch (Exception e) {
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Caches data under url, replacing what was there, with the time it was saved.
     */
    public static void save(SQLiteDatabase db, Class<?> clazz, String data, String url) {
        // url is the primary key, so INSERT OR REPLACE keeps one row per url and a newer save
        // replaces both data and save_time.
        db.execSQL("INSERT OR REPLACE INTO " + table(db, clazz) + " (url, data, save_time) VALUES (?, ?, ?)",
                new Object[]{url, data, String.valueOf(System.currentTimeMillis())});
    }

    private static String table(SQLiteDatabase db, Class<?> clazz) {
        String table = clazz.getSimpleName();
        // save_time holds epoch milliseconds as text; this column name is also how UserSettingUtil
        // recognises these tables as cache.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (url TEXT PRIMARY KEY, data TEXT, save_time TEXT)");
        return table;
    }

    /**
     * Unpacks zip into folder; the zip itself is deleted afterwards when deleteZip is set.
     */
    public static void upZipFile(File zip, String folder, boolean deleteZip) throws Exception {
        ZipFile zipFile = new ZipFile(zip);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Entry names are resolved against folder, so an entry a/b.txt lands in
                // folder/a/b.txt.
                File target = new File(folder, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent folders are made for every file, since an archive need not list a
                // directory entry before the files inside it.
                target.getParentFile().mkdirs();
                // Each entry is read fully into memory, then written.
                FileIOUtils.writeFileFromBytesByStream(target, FileHelper.readBytes(zipFile.getInputStream(entry)));
            }
        } finally {
            // The archive is closed even when extraction fails, and because an exception skips the
            // rest, the zip is deleted only after a full extraction.
            zipFile.close();
        }
        if (deleteZip) {
            zip.delete();
        }
    }
}
