package com.zenbefen.android.factory.util;

import android.content.Context;
import android.text.TextUtils;

import com.zenbefen.android.factory.util.json.JsonUtil;
import com.zenbefen.android.util.CustomToast;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An answer is valid when it is JSON and not the server's error object ({"ErrorCode": "x",
 * "ErrorText": "..."} with x other than "0").
 */
public class ValidateHelper {

    public static boolean isValidData(Context context, String data) {
        return isValidData(context, data, true);
    }

    /**
     * showError shows the server's ErrorText, when there is one, for an error answer.
     */
    public static boolean isValidData(Context context, String data, boolean showError) {
        if (TextUtils.isEmpty(data)) {
            return false;
        }
        String text = data.trim();
        try {
            if (text.startsWith("[")) {
                new JSONArray(text);
                return true;
            }
            JSONObject obj = new JSONObject(text);
            String code = JsonUtil.parseJsonBykey(obj, "ErrorCode");
            if (TextUtils.isEmpty(code) || "0".equals(code)) {
                return true;
            }
            if (showError) {
                CustomToast.showToast(context, JsonUtil.parseJsonBykey(obj, "ErrorText"), 0);
            }
        } catch (Exception e) {
            // not JSON
        }
        return false;
    }

    public static boolean isHogeValidData(Context context, String data) {
        return isValidData(context, data, true);
    }

    public static boolean isHogeValidData(Context context, String data, boolean showError) {
        return isValidData(context, data, showError);
    }

    public static void showFailureError(Context context, String message) {
        CustomToast.showToast(context, "网络连接失败，请稍后再试", 0);
    }
}
