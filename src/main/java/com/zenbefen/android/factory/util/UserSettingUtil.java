/*
 * Backs the settings screen. It binds a font-size radio group and a night-mode box to preference
 * keys, and stores the notification choice both in the preferences and in Variable. It measures
 * and clears the cache and opens the about page, the store page and the share chooser through
 * Go2Util. The cache is the app's cache folder plus every table in fdb whose schema mentions
 * save_time, which includes the tables Util.save creates, so the cache methods find those tables
 * by schema rather than by name.
 */
package com.zenbefen.android.factory.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.util.SharedPreferenceService;
import com.zenbefen.android.util.file.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * What the settings screen does: reading and saving the reading settings, the cache, signing
 * out, and the about, score and share pages.
 */
public class UserSettingUtil {
    private static final String FONT_SIZE = "news_detail_font_size";
    private static final String NIGHT = "news_detail_night";
    public static final String RECEIVE_NOTIFY = "receive_notify";
    /**
     * Stored values of the font setting; their order must match the order of the radio buttons in
     * the group.
     */
    private static final String[] FONT_SIZES = {"small", "normal", "big"};
    private final Context context;
    private final SQLiteDatabase fdb;
    private final SharedPreferenceService preferences;
    private final String sign;

    public interface LoginOutExtraActionListener {
        void loginOutExtraAction();
    }

    public UserSettingUtil(Context context, SQLiteDatabase fdb, SharedPreferenceService preferences, String sign) {
        this.context = context;
        this.fdb = fdb;
        this.preferences = preferences;
        this.sign = sign;
    }

    /**
     * Checks the saved detail font size (small, normal, big: the group's buttons in order) and
     * saves the one chosen; listener, when given, is told too.
     */
    public void setNewsDetailFont(final RadioGroup group, final RadioGroup.OnCheckedChangeListener listener) {
        // A missing key reads as normal, index 1; a stored value not in FONT_SIZES gives -1, which
        // Math.max turns into the first button, small.
        int saved = java.util.Arrays.asList(FONT_SIZES).indexOf(preferences.get(FONT_SIZE, "normal"));
        group.check(group.getChildAt(Math.max(saved, 0)).getId());
        // The listener is attached after check(), so restoring the saved size neither writes it
        // back nor calls the caller's listener.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // The checked id is mapped back to its child position, so the third button stores
                // big.
                preferences.put(FONT_SIZE, FONT_SIZES[group.indexOfChild(group.findViewById(checkedId))]);
                if (listener != null) {
                    listener.onCheckedChanged(radioGroup, checkedId);
                }
            }
        });
    }

    public void setNewsDetailNeight(CheckBox checkBox) {
        checkBox.setChecked(preferences.get(NIGHT, false));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                preferences.put(NIGHT, isChecked);
            }
        });
    }

    /**
     * Takes the box's new state as the notification setting.
     */
    public void setPushSwitcher2(CheckBox checkBox) {
        // Reads the box's current state rather than toggling it, so this must run after the box
        // has changed.
        Variable.IS_RECEIVE_NOTIFY = checkBox.isChecked();
        preferences.put(RECEIVE_NOTIFY, Variable.IS_RECEIVE_NOTIFY);
    }

    /**
     * The size of the cached answers in fdb and of the cached files.
     */
    public void getCacheSize(TextView textView) {
        // Starts with the bytes of every file under the cache folder, then adds the summed text
        // length of the data column of each cache table.
        long size = folderSize(context.getCacheDir());
        for (String table : cacheTables()) {
            Cursor cursor = fdb.rawQuery("SELECT SUM(LENGTH(data)) FROM " + table, null);
            if (cursor.moveToFirst()) {
                size += cursor.getLong(0);
            }
            cursor.close();
        }
        // Below 1 MB the size shows in KB, else in MB, with two decimals and a dot: 1536 bytes
        // shows 1.50KB, 3145728 shows 3.00MB.
        textView.setText(size < 1024 * 1024 ? String.format(Locale.US, "%.2fKB", size / 1024f) : String.format(Locale.US, "%.2fMB", size / 1024f / 1024f));
    }

    public void clearCacheSize(TextView textView) {
        for (String table : cacheTables()) {
            // Only rows are deleted; the tables stay, so Util.find and Util.save keep working
            // afterwards.
            fdb.delete(table, null, null);
        }
        File[] files = context.getCacheDir().listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            FileHelper.deleteFile(files[i]);
        }
        // Re-measures rather than writing zero, so the label shows what is actually left.
        getCacheSize(textView);
    }

    private List<String> cacheTables() {
        List<String> tables = new ArrayList<>();
        Cursor cursor = fdb.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND sql LIKE '%save_time%'", null);
        while (cursor.moveToNext()) {
            tables.add(cursor.getString(0));
        }
        cursor.close();
        return tables;
    }

    /**
     * A plain file, or a folder that cannot be listed, counts its own length; a folder counts the
     * sum of its children, so an empty folder counts 0.
     */
    private static long folderSize(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += folderSize(child);
        }
        return size;
    }

    public void goLoginOut(LoginOutExtraActionListener listener) {
        // The token is cleared before the caller's action runs, so that action already sees the
        // signed-out state; listener must not be null.
        Variable.SETTING_USER_TOKEN = "";
        listener.loginOutExtraAction();
    }

    public void goAboutUs() {
        Go2Util.goTo(context, Go2Util.join(sign, "About", null), "", "", null);
    }

    /**
     * The app store's page of this app.
     */
    public void goScoreAction() {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
    }

    /**
     * Shares the app: its name and link.
     */
    public void goRecommendbyShare() {
        // The configured app name serves as both title and body, and SHARE_URL_DEFAULT as the link
        // that goShareActivity appends on a new line.
        String name = ConfigureUtils.getMultiValue(ConfigureUtils.config_map, "app_name", "");
        Bundle bundle = new Bundle();
        bundle.putString("title", name);
        bundle.putString("content", name);
        bundle.putString("content_url", Variable.SHARE_URL_DEFAULT);
        Go2Util.goShareActivity(context, sign, bundle, null);
    }
}
