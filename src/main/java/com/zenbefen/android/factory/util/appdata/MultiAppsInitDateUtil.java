/*
 * Finishes switching to a multi-app configuration. init reloads the configuration through
 * ConfigureUtils.init; on success, replacrConfig copies chosen api and attrs values from
 * MultiAppsConfigureUtil.origin_config_map into ConfigureUtils.config_map, getAppData fetches app
 * data from the app_api URL, and the main activity is started. A non-empty error string from the
 * reload is shown in a dialog instead. resetAppConfig clears Variable.MULTI_APP_ID, reloads,
 * fetches the data again and finishes the current activity.
 */
package com.zenbefen.android.factory.util.appdata;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.zenbefen.android.factory.base.BaseApplication;
import com.zenbefen.android.factory.compbase.R;
import com.zenbefen.android.factory.interfaces.DoNextListener;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.json.JsonUtil;
import com.zenbefen.android.factory.util.ui.DialogUtil;
import com.zenbefen.android.factory.util.ui.ToastUtil;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.widget.CustomDialog;
import com.zenbefen.android.library.EventUtil;
import com.zenbefen.android.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class MultiAppsInitDateUtil {


    public static void init(final Context mContext) {

        ConfigureUtils.init(mContext, new ConfigureUtils.InItCallBack() {
            @Override
            public void onFinish(String str) {
                // An empty string from ConfigureUtils.init means the reload succeeded; any other
                // text is the error message shown below.
                if (TextUtils.isEmpty(str)) {
                    replacrConfig();
                    getAppData(mContext, new DoNextListener() {
                        @Override
                        public void doNext() {
                            Intent intent = new Intent(mContext, ConfigureUtils.getMainActivity());
                            mContext.startActivity(intent);
                            // The flag is true when the flow began in getAppUUID, which gives no
                            // animation; otherwise the new screen slides in from the right.
                            if (MultiAppsConfigureUtil.IS_MAIN_MODULE) {
                                ((Activity) mContext).overridePendingTransition(0, 0);
                            } else {
                                ((Activity) mContext).overridePendingTransition(R.anim.slide_in_right, R.anim.anim_fade_out);
                            }
                            // Tells the MainTab subscribers to refresh, then closes the progress
                            // dialog opened by MultiAppsConfigureUtil.
                            EventUtil.getInstance().post("MainTab", "RefreshTab", null);
                            DialogUtil.dismissProgress();
                        }
                    });
                } else {
                    DialogUtil.dismissProgress();
                    // The button only dismisses the dialog, so the current screen stays and no app
                    // data is fetched.
                    final CustomDialog dialog = new CustomDialog(mContext);
                    dialog.setTitle(Util.getString(R.string.config_error));
                    dialog.setMessage(str);
                    dialog.addButton(Util.getString(R.string.exit),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                    dialog.show();
                }
            }
        });
    }

    /**
     * Reads slash paths such as "attrs/shareStyle" from origin_config_map, with an empty string as
     * default, so a missing key writes "" into the new configuration. E.g. an origin shareStyle of
     * "2" ends up as attrs.shareStyle "2".
     */
    private static void replacrConfig() {
        String userInfo = ConfigureUtils.getMultiValue(MultiAppsConfigureUtil.origin_config_map, "api/userInfo", "");
        ConfigureUtils.api_map = ConfigureUtils.replaceMap(ConfigureUtils.api_map, "userInfo", userInfo);

        // config_map holds "api" and "attrs" as JSON strings, so each nested map is edited as a
        // map and then serialized back.
        ConfigureUtils.config_map = ConfigureUtils.replaceMap(ConfigureUtils.config_map, "api", JsonUtil.getJsonFromObject(ConfigureUtils.api_map));
        Map<String, String> attrs_map = ConfigureUtils.toMap(ConfigureUtils.getMultiValue(ConfigureUtils.config_map, "attrs", ""));

        String shareStyle = ConfigureUtils.getMultiValue(MultiAppsConfigureUtil.origin_config_map, "attrs/shareStyle", "");
        String share_plant = ConfigureUtils.getMultiValue(MultiAppsConfigureUtil.origin_config_map, "attrs/share_plant", "");
        String webViewStyle = ConfigureUtils.getMultiValue(MultiAppsConfigureUtil.origin_config_map, "attrs/webViewStyle", "");
        String webviewDownRefresh = ConfigureUtils.getMultiValue(MultiAppsConfigureUtil.origin_config_map, "attrs/webviewDownRefresh", "");
        String webNavTextcolor = ConfigureUtils.getMultiValue(MultiAppsConfigureUtil.origin_config_map, "attrs/webNavTextcolor", "");
        String userLoginType = ConfigureUtils.getMultiValue(MultiAppsConfigureUtil.origin_config_map, "attrs/userLoginType", "");
        String hasInvitationCode = ConfigureUtils.getMultiValue(MultiAppsConfigureUtil.origin_config_map, "attrs/hasInvitationCode", "");
        String startAppLoginFirst = ConfigureUtils.getMultiValue(MultiAppsConfigureUtil.origin_config_map, "attrs/startAppLoginFirst", "");
        String zanNeedLogin = ConfigureUtils.getMultiValue(MultiAppsConfigureUtil.origin_config_map, "attrs/zanNeedLogin", "");
        String showLoginRules = ConfigureUtils.getMultiValue(MultiAppsConfigureUtil.origin_config_map, "attrs/showLoginRules", "");
        String hideLoginNovel = ConfigureUtils.getMultiValue(MultiAppsConfigureUtil.origin_config_map, "attrs/hideLoginNovel", "");
        String jifenCenterTopStyle = ConfigureUtils.getMultiValue(MultiAppsConfigureUtil.origin_config_map, "attrs/jifenCenterTopStyle", "");

        attrs_map = ConfigureUtils.replaceMap(attrs_map, "shareStyle", shareStyle);
        attrs_map = ConfigureUtils.replaceMap(attrs_map, "share_plant", share_plant);
        attrs_map = ConfigureUtils.replaceMap(attrs_map, "webViewStyle", webViewStyle);
        attrs_map = ConfigureUtils.replaceMap(attrs_map, "webviewDownRefresh", webviewDownRefresh);
        attrs_map = ConfigureUtils.replaceMap(attrs_map, "webNavTextcolor", webNavTextcolor);
        attrs_map = ConfigureUtils.replaceMap(attrs_map, "userLoginType", userLoginType);
        attrs_map = ConfigureUtils.replaceMap(attrs_map, "hasInvitationCode", hasInvitationCode);

        attrs_map = ConfigureUtils.replaceMap(attrs_map, "startAppLoginFirst", startAppLoginFirst);

        attrs_map = ConfigureUtils.replaceMap(attrs_map, "zanNeedLogin", zanNeedLogin);
        attrs_map = ConfigureUtils.replaceMap(attrs_map, "showLoginRules", showLoginRules);
        attrs_map = ConfigureUtils.replaceMap(attrs_map, "hideLoginNovel", hideLoginNovel);
        attrs_map = ConfigureUtils.replaceMap(attrs_map, "jifenCenterTopStyle", jifenCenterTopStyle);
        // These two keys are forced to fixed values whatever the origin configuration holds.
        attrs_map = ConfigureUtils.replaceMap(ConfigureUtils.replaceMap(attrs_map, "firstNavbarPic", "0"), "statusbar_color", "#000000");
        // Written back once, after all replacements, so config_map gets every changed attribute in
        // a single serialization.
        ConfigureUtils.config_map = ConfigureUtils.replaceMap(ConfigureUtils.config_map, "attrs", JsonUtil.getJsonFromObject(attrs_map));
    }


    /**
     * Sends config_map's uuid as a parameter to the app_api URL. ConfigureUtils.initAppData
     * consumes the response before the listener runs. On a request error it shows a toast, closes
     * the dialog and does not call the listener.
     */
    public static void getAppData(final Context mContext, final DoNextListener mDoNextListener) {

        String uuid = ConfigureUtils.getMultiValue(ConfigureUtils.config_map, "uuid", "");
        HashMap<String, String> params = new HashMap<>();
        params.put("uuid", uuid);
        String app_api = ConfigureUtils.getUrl(ConfigureUtils.config_map, "app_api", params);
        LogUtil.d(app_api);
        DataRequestUtil.getInstance(mContext).request(app_api, new DataRequestUtil.SuccessResponseListener() {

            @Override
            public void successResponse(String response) {
                ConfigureUtils.initAppData(response);
                if (mDoNextListener != null) {
                    mDoNextListener.doNext();
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {

            @Override
            public void errorResponse(String error) {
                ToastUtil.showToast(mContext, "配置文件下载失败，请稍后再试");
                DialogUtil.dismissProgress();
            }
        });

    }

    /**
     * The multi-app id is cleared before ConfigureUtils.init, so the reload runs with no app id
     * set. The error string passed to onFinish is not checked here; the data is fetched and the
     * current activity is finished either way.
     */
    public static void resetAppConfig(final Context mContext) {
        Variable.MULTI_APP_ID = null;
        ConfigureUtils.init(mContext, new ConfigureUtils.InItCallBack() {
            @Override
            public void onFinish(String str) {
                getAppData(mContext, new DoNextListener() {
                    @Override
                    public void doNext() {
                        BaseApplication.getInstance().getActivity().finish();
                        if (MultiAppsConfigureUtil.IS_MAIN_MODULE) {
                            BaseApplication.getInstance().getActivity().overridePendingTransition(0, 0);
                        }
                    }
                });
            }
        });
    }
}
