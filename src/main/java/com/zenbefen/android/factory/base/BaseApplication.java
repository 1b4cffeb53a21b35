/*
 * At startup it sets up, in order: the instance, CoreUtils, screen width and file path in
 * Variable, the notification setting (true when never saved), the configuration, then the origin
 * app's configuration and data. Activity lifecycle callbacks keep the last created or resumed
 * activity. The cache database opens on the first getDatabase call and is then shared.
 */
package com.zenbefen.android.factory.base;

import android.app.Activity;
import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.UserSettingUtil;
import com.zenbefen.android.factory.util.appdata.MultiAppsConfigureUtil;
import com.zenbefen.android.factory.util.appdata.MultiAppsInitDateUtil;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.util.CoreUtils;
import com.zenbefen.android.util.SharedPreferenceService;

/**
 * Sets up what every screen needs: screen and storage values, the notification setting, the
 * origin app's configuration and data, the cache database, and the activity in front.
 */
public class BaseApplication extends Application {
    private static BaseApplication instance;
    private Activity activity;
    private SQLiteDatabase database;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so the init calls below can already reach getInstance.
        instance = this;
        CoreUtils.init(this);
        Variable.WIDTH = getResources().getDisplayMetrics().widthPixels;
        // The trailing "/" lets file names be appended directly.
        Variable.FILE_PATH = getFilesDir().getPath() + "/";
        Variable.IS_RECEIVE_NOTIFY = SharedPreferenceService.getInstance(this).get(UserSettingUtil.RECEIVE_NOTIFY, true);
        ConfigureUtils.init(this, null);
        // Must follow ConfigureUtils.init so it points at the loaded map; the assignment shares
        // that map object rather than copying it.
        MultiAppsConfigureUtil.origin_config_map = ConfigureUtils.config_map;
        MultiAppsConfigureUtil.getOriginConfigData(this);
        MultiAppsInitDateUtil.getAppData(this, null);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
                // Paused, stopped and destroyed do not clear this field, so it holds the latest
                // created or resumed activity whatever its state now.
                activity = a;
            }

            @Override
            public void onActivityResumed(Activity a) {
                activity = a;
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
            }
        });
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    /**
     * The activity created or resumed last.
     */
    public Activity getActivity() {
        return activity;
    }

    /**
     * The cache database (fdb of the base screens).
     */
    public synchronized SQLiteDatabase getDatabase() {
        // synchronized so two threads cannot both open it; once opened it is kept for the process.
        if (database == null) {
            database = openOrCreateDatabase("zenbefen_cache.db", MODE_PRIVATE, null);
        }
        return database;
    }
}
