package com.zenbefen.android.factory.util;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.main.MultiTabActivity;
import com.zenbefen.android.factory.util.appdata.MultiAppsConfigureUtil;
import com.zenbefen.android.factory.util.file.WriteConfigures;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.util.file.FileHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The app's configuration: one app-wide file (APP_CONFIG) and one file per module
 * ("module_" + sign), each the Base64 of its JSON text. Maps hold each key's value as text;
 * nested objects stay JSON text, which getMultiValue walks with "a/b/c" paths.
 */
public class ConfigureUtils {
    public static final String APP_CONFIG = "app_config";
    private static final String MODULE_PREFIX = "module_";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static Map<String, String> config_map = new HashMap<>();
    public static Map<String, String> api_map = new HashMap<>();
    public static Map<String, String> baseset_map = new HashMap<>();
    public static Map<String, String> template_map = new HashMap<>();
    private static Map<String, Map<String, String>> module_map = new HashMap<>();
    /** Views that the main screen's side-swipe gesture leaves to themselves. */
    private static final Set<View> ingoreViews = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    public interface InItCallBack {
        /**
         * str is empty when the configuration loaded, else the reason it did not.
         */
        void onFinish(String str);
    }

    /**
     * Loads the partner app's configuration while Variable.MULTI_APP_ID is set, else the origin
     * app's (from assets, or from WriteConfigures' folder), and offers its outlinks to the
     * multi-app bar (which keeps the origin's). The maps are filled before this returns; the
     * callback, which may be null, runs on the main thread.
     */
    public static void init(Context context, final InItCallBack callBack) {
        String error = "";
        try {
            Map<String, String> files = new HashMap<>();
            if (isMultiAppModle()) {
                readDir(MultiAppsConfigureUtil.getAppConfigDir(context), files);
            } else if (Variable.IS_APK_CONFIG) {
                for (String name : context.getAssets().list("android")) {
                    files.put(name, FileHelper.readAssetFile(context, "android/" + name));
                }
            } else {
                readDir(WriteConfigures.getConfigDir(context), files);
            }
            Map<String, String> app = toMap(decodeJosn(files.get(APP_CONFIG)));
            if (app.isEmpty()) {
                error = "配置文件" + APP_CONFIG + "缺失或无法解析";
            } else {
                Map<String, Map<String, String>> modules = new HashMap<>();
                for (Map.Entry<String, String> file : files.entrySet()) {
                    if (file.getKey().startsWith(MODULE_PREFIX)) {
                        Map<String, String> module = toMap(decodeJosn(file.getValue()));
                        modules.put(getMultiValue(module, "uniqueid", file.getKey().substring(MODULE_PREFIX.length())), module);
                    }
                }
                config_map = app;
                api_map = toMap(app.get("api"));
                baseset_map = toMap(app.get("baseset"));
                template_map = toMap(app.get("template"));
                module_map = modules;
                MultiAppsConfigureUtil.setSearchOutlink(getMultiValue(app, "attrs/searchOutlink", ""));
                MultiAppsConfigureUtil.setVoiceOutlink(getMultiValue(app, "attrs/voiceOutlink", ""));
                MultiAppsConfigureUtil.setActionBarRightOutlink(getMultiValue(app, "attrs/actionBarRightOutlink", ""));
            }
        } catch (Exception e) {
            error = "配置文件读取失败：" + e.getMessage();
        }
        if (callBack == null) {
            return;
        }
        final String result = error;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callBack.onFinish(result);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callBack.onFinish(result);
                }
            });
        }
    }

    private static void readDir(String dir, Map<String, String> files) {
        File[] list = new File(dir).listFiles();
        if (list != null) {
            for (File file : list) {
                files.put(file.getName(), FileHelper.readFromSDCard(file.getPath()));
            }
        }
    }

    public static Class<?> getMainActivity() {
        return MultiTabActivity.class;
    }

    public static boolean isMultiAppModle() {
        return !TextUtils.isEmpty(Variable.MULTI_APP_ID);
    }

    /**
     * Takes the app data answered by app_api: its share_url is the default share link.
     */
    public static void initAppData(String data) {
        Variable.SHARE_URL_DEFAULT = getMultiValue(toMap(data), "share_url", "");
    }

    public static Map<String, String> getModuleData(String sign) {
        return sign == null ? null : module_map.get(sign);
    }

    /**
     * Fills layout with the loading view.
     */
    public static void getLoadingGifView(Context context, LinearLayout layout) {
        layout.removeAllViews();
        layout.setGravity(Gravity.CENTER);
        layout.addView(LayoutInflater.from(context).inflate(R.layout.base_request_layout, layout, false));
    }

    /**
     * The module's "solidify" list: names of the parts fixed into it (SolidifyData).
     */
    public static List<String> readModuleSolidify(Map<String, String> module_data) {
        List<String> solidify = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(getMultiValue(module_data, "solidify", "[]"));
            for (int i = 0; i < array.length(); i++) {
                solidify.add(array.getString(i));
            }
        } catch (Exception e) {
            solidify.clear();
        }
        return solidify;
    }

    /**
     * True for a module that has no tab in the app's menu.
     */
    public static boolean isMoreModule(String sign) {
        return !getMultiValue(config_map, "menu", "[]").contains("\"" + sign + "\"");
    }

    public static void addIngoreView(View view) {
        ingoreViews.add(view);
    }

    public static String decodeJosn(String data) {
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        try {
            return new String(Base64.decode(data.trim(), Base64.DEFAULT), UTF8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    public static String encode(String data) {
        return Base64.encodeToString(data.getBytes(UTF8), Base64.NO_WRAP);
    }

    /**
     * A JSON object's keys with their values as text; empty for null or invalid JSON.
     */
    public static Map<String, String> toMap(String json) {
        Map<String, String> map = new LinkedHashMap<>();
        if (TextUtils.isEmpty(json)) {
            return map;
        }
        try {
            JSONObject obj = new JSONObject(json);
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, obj.isNull(key) ? "" : obj.optString(key));
            }
        } catch (Exception e) {
            map.clear();
        }
        return map;
    }

    public static Map<String, String> replaceMap(Map<String, String> map, String key, String value) {
        if (map == null) {
            map = new LinkedHashMap<>();
        }
        map.put(key, value);
        return map;
    }

    /**
     * The value at path "a/b/c": a from the map, then b and c inside the JSON text found so
     * far. defaultValue when any step is missing or the value is empty.
     */
    public static String getMultiValue(Map<String, String> map, String path, String defaultValue) {
        if (map == null || TextUtils.isEmpty(path)) {
            return defaultValue;
        }
        String[] keys = path.split("/");
        String value = map.get(keys[0]);
        for (int i = 1; i < keys.length && !TextUtils.isEmpty(value); i++) {
            value = toMap(value).get(keys[i]);
        }
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    public static int getMultiColor(Map<String, String> map, String path, String defaultColor) {
        return ColorUtil.getColor(getMultiValue(map, path, defaultColor));
    }

    public static int getMultiNum(Map<String, String> map, String path, int defaultNum) {
        try {
            return (int) Float.parseFloat(getMultiValue(map, path, String.valueOf(defaultNum)));
        } catch (NumberFormatException e) {
            return defaultNum;
        }
    }

    public static String getUrl(Map<String, String> map, String key) {
        return getUrl(map, key, null);
    }

    /**
     * The URL stored under key, with the appkey (the module's while Variable.MODULE_API_KEY is
     * set), the signed-in user's access_token and the given params. It always holds a "?", so
     * callers append "&x=y".
     */
    public static String getUrl(Map<String, String> map, String key, Map<String, String> params) {
        String url = getMultiValue(map, key, "");
        String appkey = TextUtils.isEmpty(Variable.MODULE_API_KEY) ? getMultiValue(config_map, "appkey", "") : Variable.MODULE_API_KEY;
        StringBuilder sb = new StringBuilder(url).append(url.contains("?") ? "&" : "?");
        sb.append("appkey=").append(Uri.encode(appkey));
        if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
            sb.append("&access_token=").append(Uri.encode(Variable.SETTING_USER_TOKEN));
        }
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                sb.append('&').append(param.getKey()).append('=').append(Uri.encode(param.getValue()));
            }
        }
        return sb.toString();
    }
}
