/*
 * Fetches a per-app configuration package for multi-app mode and then hands off to
 * MultiAppsInitDateUtil.init. getAppUUID turns a location into an app_uuid. getAppConfigures asks
 * the server for the package's download_url and unique_id, and reuses a cached config.zip whose
 * MD5 equals unique_id; otherwise downloadConfig fetches, checks and unzips it, and initUserCenter
 * rewrites the unpacked user center and harvest modules before goInitApp stores the uuid. The
 * static usercenter_date, hrvest_date and hrvest_name are filled by getOriginConfigData, which has
 * to finish before a download for those rewrites to happen. Every failure path ends in showFilure,
 * which shows a toast and closes the progress dialog.
 */
package com.zenbefen.android.factory.util.appdata;

import android.content.Context;
import android.text.TextUtils;

import com.zenbefen.android.factory.encrypt.MD5;
import com.zenbefen.android.factory.interfaces.DoNextListener;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.util.file.WriteConfigures;
import com.zenbefen.android.factory.util.json.JsonUtil;
import com.zenbefen.android.factory.util.ui.DialogUtil;
import com.zenbefen.android.factory.util.ui.ToastUtil;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.util.CoreUtils;
import com.zenbefen.android.util.LogUtil;
import com.zenbefen.android.util.ThreadPoolUtil;
import com.zenbefen.android.util.file.FileHelper;
import com.zenbefen.android.util.file.FileIOUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiAppsConfigureUtil {
    /**
     * Set by getAppConfigures on each call; MultiAppsInitDateUtil reads it to choose the
     * transition animation when it opens the main activity.
     */
    public static boolean IS_MAIN_MODULE = true;
    public static final String CONFIGZIPDIR = "config/";
    public static final String CONFIGZIPFDIR = "mxu/";
    public static final String CONFIGZIPNAME = "config.zip";
    /**
     * Decoded data of the original app's user center module, captured by isSpecialConfig. While it
     * is null, initUserCenter leaves the downloaded user center module unchanged.
     */
    public static Map<String, String> usercenter_date;
    /**
     * Decoded data of the original app's harvest module. initUserCenter writes it into each
     * unpacked package under the file name stored in hrvest_name.
     */
    public static Map<String, String> hrvest_date;
    public static String hrvest_name;
    public static Map<String, String> origin_config_map;
    private static String searchOutlink;
    private static String voiceOutlink;
    private static String actionBarRightOutlink;

    /**
     * Same layout that getAppConfigures unpacks into, but keyed by Variable.MULTI_APP_ID, so it
     * points at a package only after goInitApp has stored that id; e.g. id "a1" gives FILE_PATH +
     * "mxu/<package>/a1/config/".
     */
    public static String getAppConfigDir(Context mContext) {
        return Variable.FILE_PATH + CONFIGZIPFDIR + mContext.getPackageName() + "/" + Variable.MULTI_APP_ID + "/" + CONFIGZIPDIR;
    }

    /**
     * Sends latitude and longitude to the locateInformation URL built from baseset_map. An
     * error_code of "0" yields data.app_uuid, which goes to getAppConfigures as the main module;
     * any other code, a parse exception or a request error ends in showFilure.
     */
    public static void getAppUUID(final Context mContext, String latitude,
                                  String longitude) {
        // The dialog stays open across the whole chain and is closed by showFilure or by
        // MultiAppsInitDateUtil; getAppConfigures opens a second one only if none is showing.
        DialogUtil.showProgress(mContext, "请稍后...", true);
        Map<String, String> params = new HashMap<>();
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        String locateInformation = ConfigureUtils.getUrl(
                ConfigureUtils.baseset_map, "locateInformation", params);
        DataRequestUtil.getInstance(mContext).request(locateInformation, new DataRequestUtil.SuccessResponseListener() {

            @Override
            public void successResponse(String response) {
                try {
                    JSONObject res = new JSONObject(response);
                    String error_code = JsonUtil.parseJsonBykey(res, "error_code");
                    if (!TextUtils.equals("0", error_code)) {
                        showFilure(mContext);
                    } else {
                        // The data value is parsed again as its own JSON object. A missing
                        // app_uuid gives an empty string, which getAppConfigures turns into a
                        // failure.
                        String app_uuid = new JSONObject(JsonUtil.parseJsonBykey(res, "data")).optString("app_uuid");
                        getAppConfigures(mContext, app_uuid, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showFilure(mContext);
                }

            }
        }, new DataRequestUtil.ErrorResponseListener() {

            @Override
            public void errorResponse(String error) {
                showFilure(mContext);
            }
        });
    }


    /**
     * An empty uuid fails at once without any request. Otherwise it prepares the cache directory
     * for this uuid and fetches the package description.
     */
    public static void getAppConfigures(final Context mContext, final String uuid,
                                        final boolean is_main_module) {
        if (TextUtils.isEmpty(uuid)) {
            showFilure(mContext);
        } else {
            if (!DialogUtil.isShowing()) {
                DialogUtil.showProgress(mContext, "请稍后...", true);
            }
            // Set before any request, so the init step that runs later sees the mode requested by
            // this call.
            IS_MAIN_MODULE = is_main_module;
            // Each uuid gets its own cache; e.g. uuid "a1" keeps the zip at FILE_PATH +
            // "mxu/<package>/a1/config.zip" and unpacks it into ".../a1/config/".
            final String configDir = Variable.FILE_PATH + CONFIGZIPFDIR + mContext.getPackageName() + "/" + uuid + "/";
            File f = new File(configDir);
            if (!f.exists()) {
                f.mkdirs();
            }
            String getAppInfo = "http://init.app-config.example/?m=clientapi&c=app&a=getAppConfigPackage&uuid=" + uuid;

            DataRequestUtil.getInstance(mContext).request(getAppInfo, new DataRequestUtil.SuccessResponseListener() {
                @Override
                public void successResponse(String response) {
                    // A response rejected by this check ends in failure, and the cached package is
                    // left untouched.
                    if (!ValidateHelper.isHogeValidData(mContext, response, true)) {
                        showFilure(mContext);
                    } else {

                        try {
                            JSONObject json = new JSONObject(response);
                            String download_url = json.optString("download_url");
                            String unique_id = json.optString("unique_id");
                            File configZip = new File(configDir + CONFIGZIPNAME);
                            // Reuse the cached package when its MD5 matches the server's id
                            if (configZip.exists()) {
                                // On a match the download, unzip and initUserCenter are all
                                // skipped, so the files unpacked earlier are used as they are. On
                                // a mismatch the stale zip is deleted so the download can write a
                                // fresh one.
                                String md5 = MD5.getFileMD5(configZip);
                                if (TextUtils.equals(md5, unique_id)) {
                                    goInitApp(mContext, uuid);
                                    return;
                                } else {
                                    FileHelper.deleteFile(configZip);
                                }
                            }

                            downloadConfig(mContext, uuid, configDir, download_url, unique_id);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            showFilure(mContext);
                        }

                    }

                }
            }, new DataRequestUtil.ErrorResponseListener() {
                @Override
                public void errorResponse(String error) {
                    showFilure(mContext);
                }
            });
        }

    }

    /**
     * Downloads into configDir as config.zip, verifies it against unique_id, unzips it into the
     * config/ subfolder and then runs initUserCenter, whose listener calls goInitApp.
     */
    private static void downloadConfig(final Context mContext, final String uuid, final String configDir, String configUrl, final String unique_id) {
        DataRequestUtil.getInstance(mContext).downLoad(configUrl, configDir,
                CONFIGZIPNAME, new DataRequestUtil.FileResponseListener() {

                    @Override
                    public void successResponse(File file) {
                        // Only a package whose MD5 is the server's id is unpacked
                        if (!TextUtils.equals(MD5.getFileMD5(file), unique_id)) {
                            FileHelper.deleteFile(file);
                            showFilure(mContext);
                            return;
                        }
                        // This is the config/ subfolder that getAppConfigDir resolves once the
                        // uuid is stored.
                        String targetdir = configDir + CONFIGZIPDIR;
                        try {
                            Util.upZipFile(file, targetdir, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                            showFilure(mContext);
                            return;
                        }
                        // initUserCenter runs on a pool thread, so goInitApp is reached only after
                        // both module files have been rewritten.
                        initUserCenter(mContext, targetdir, uuid, new DoNextListener() {
                            @Override
                            public void doNext() {
                                goInitApp(mContext, uuid);
                            }
                        });
                    }
                }, new DataRequestUtil.ErrorResponseListener() {

                    @Override
                    public void errorResponse(String error) {
                        showFilure(mContext);
                    }
                }, null);
    }

    /**
     * The shared end of every failure branch: it shows the toast and closes any progress dialog
     * still open.
     */
    private static void showFilure(Context mContext) {
        ToastUtil.showToast(mContext, "请求失败，请稍后再试");
        DialogUtil.dismissProgress();
    }

    /**
     * The uuid is stored before init, so code that reads Variable.MULTI_APP_ID, such as
     * getAppConfigDir, sees the new app.
     */
    private static void goInitApp(Context mContext, String uuid) {
        Variable.MULTI_APP_ID = uuid;
        MultiAppsInitDateUtil.init(mContext);
    }

    /**
     * On a cached thread, it swaps the original app's user center and harvest modules into the
     * unpacked package, then calls the listener. Any exception goes to showFilure and skips the
     * listener.
     */
    private static void initUserCenter(final Context mContext, final String targetdir, final String appid, final DoNextListener mDoNextListener) {
        ThreadPoolUtil.executeCachedThread(new Runnable() {
            @Override
            public void run() {
                try {
                    long time = System.currentTimeMillis();
                    // Overwrite the downloaded user center module with the original one, keeping its uniqueid and id
                    File[] files = new File(targetdir).listFiles();
                    for (File file : files) {
                        // Only module_ files are decoded; their native_ui value decides which one
                        // is the user center module.
                        if (file.getName().startsWith("module_")) {
                            Map<String, String> moduleData = ConfigureUtils.toMap(ConfigureUtils.decodeJosn(FileHelper.readFromSDCard(file.getPath())));
                            if (ConfigureUtils.getMultiValue(moduleData, "native_ui", "").startsWith("ModUserCenter")) {
                                // Runs only if the original module was captured, and stops at the
                                // first match. E.g. a downloaded module with uniqueid "x" and id
                                // "7" becomes the original module's data with those two values,
                                // re-encoded and written over the file.
                                if (usercenter_date != null) {
                                    String module_sign = ConfigureUtils.getMultiValue(moduleData, "uniqueid", "");
                                    String id = ConfigureUtils.getMultiValue(moduleData, "id", "");
                                    usercenter_date = ConfigureUtils.replaceMap(usercenter_date, "uniqueid", module_sign);
                                    usercenter_date = ConfigureUtils.replaceMap(usercenter_date, "id", id);
                                    FileIOUtils.writeFileFromBytesByStream(new File(file.getPath()), ConfigureUtils.encode(JsonUtil.getJsonFromObject(usercenter_date)).getBytes());
                                    break;
                                }
                            }
                        }
                    }

                    // The harvest module goes in under the original app's file name, and the file
                    // is created first if the package has none by that name.
                    if (hrvest_date != null) {
                        File hrvest_file = new File(targetdir + hrvest_name);
                        if (!hrvest_file.exists()) {
                            hrvest_file.createNewFile();
                        }
                        FileIOUtils.writeFileFromBytesByStream(hrvest_file, ConfigureUtils.encode(JsonUtil.getJsonFromObject(hrvest_date)).getBytes());
                    }
                    LogUtil.d("initUserCenter>>>>>>" + (System.currentTimeMillis() - time));
                    if (mDoNextListener != null) {
                        mDoNextListener.doNext();
                    }
                } catch (Exception e) {
                    showFilure(mContext);
                }

            }
        });

    }

    /**
     * On a pool thread, reads the app's own module_ files, from assets under "android/" when
     * Variable.IS_APK_CONFIG is set and otherwise from WriteConfigures.getConfigDir. It lets
     * isSpecialConfig keep the user center and harvest modules, so the statics are filled
     * asynchronously.
     */
    public static void getOriginConfigData(final Context mContext) {
        ThreadPoolUtil.executeCachedThread(new Runnable() {

            @Override
            public void run() {
                long time = System.currentTimeMillis();
                if (Variable.IS_APK_CONFIG) {
                    try {
                        for (String filename : CoreUtils.getContext().getAssets().list("android")) {
                            if (filename.startsWith("module_")) {
                                String configdate = FileHelper.readAssetFile(mContext, "android/" + filename);
                                // isSpecialConfig stores a matching module as a side effect; when
                                // several files match, the last one read wins.
                                if (isSpecialConfig(filename, configdate)) {
                                    continue;
                                }
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    for (File file : new File(WriteConfigures.getConfigDir(mContext)).listFiles()) {
                        if (file.getName().startsWith("module_")) {
                            String configdate = FileHelper.readFromSDCard(file.getPath());
                            if (isSpecialConfig(file.getName(), configdate)) {
                                continue;
                            }
                        }
                    }
                }
                LogUtil.d("getOriginConfigData>>>>>>" + (System.currentTimeMillis() - time));
            }
        });
    }

    /**
     * Decodes the file and looks at the prefix of native_ui. ModUserCenter goes to
     * usercenter_date; ModHarvest goes to hrvest_date together with its file name. Returns true
     * only for those two cases.
     */
    private static boolean isSpecialConfig(String filename, String configdate) {
        Map<String, String> moduleData = ConfigureUtils.toMap(ConfigureUtils.decodeJosn(configdate));
        String module_ui = ConfigureUtils.getMultiValue(moduleData, "native_ui", "");
        if (module_ui.startsWith("ModUserCenter")) {
            usercenter_date = moduleData;
            return true;
        } else if (module_ui.startsWith("ModHarvest")) {
            hrvest_date = moduleData;
            hrvest_name = filename;
            return true;
        }
        return false;
    }

    public static String getSearchOutlink() {
        return searchOutlink;
    }

    public static String getVoiceOutlink() {
        return voiceOutlink;
    }

    public static String getActionBarRightOutlink() {
        return actionBarRightOutlink;
    }

    /**
     * The value is stored only when ConfigureUtils.isMultiAppModle is false. In multi-app mode the
     * getter keeps returning the earlier value, which is null if nothing was ever set.
     */
    public static void setSearchOutlink(String searchOutlink) {
        if (!ConfigureUtils.isMultiAppModle()) {
            MultiAppsConfigureUtil.searchOutlink = searchOutlink;
        }
    }

    public static void setVoiceOutlink(String voiceOutlink) {
        if (!ConfigureUtils.isMultiAppModle()) {
            MultiAppsConfigureUtil.voiceOutlink = voiceOutlink;
        }
    }

    public static void setActionBarRightOutlink(String actionBarRightOutlink) {
        if (!ConfigureUtils.isMultiAppModle()) {
            MultiAppsConfigureUtil.actionBarRightOutlink = actionBarRightOutlink;
        }
    }
}
