/*
 * Stand-in for the sign-in service (its login screen and account server). It signs in the demo
 * member at once, asking the app's userInfo/login API (the stub server) for a token.
 */
package com.zenbefen.android.stub;

import android.content.Context;

import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.json.JsonUtil;

import org.json.JSONObject;

public class SignInService {
    public static final String DEMO_MEMBER = "demo";

    public interface Callback {
        void onSignedIn(String token);

        void onFailed();
    }

    public static void signIn(Context context, final Callback callback) {
        String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "userInfo/login") + "&member_name=" + DEMO_MEMBER;
        DataRequestUtil.getInstance(context).request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                String token = "";
                try {
                    token = JsonUtil.parseJsonBykey(new JSONObject(response), "access_token");
                } catch (Exception e) {
                    // no token
                }
                if (token.isEmpty()) {
                    callback.onFailed();
                } else {
                    callback.onSignedIn(token);
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                callback.onFailed();
            }
        });
    }
}
