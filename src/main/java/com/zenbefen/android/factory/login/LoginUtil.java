package com.zenbefen.android.factory.login;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.stub.SignInService;
import com.zenbefen.android.util.CustomToast;

/**
 * Runs an action for the signed-in user: at once when there is one, else after signing in
 * through the sign-in service, whose token is kept in Variable.SETTING_USER_TOKEN.
 */
public class LoginUtil {
    private final Context context;

    private LoginUtil(Context context) {
        this.context = context;
    }

    public static LoginUtil getInstance(Context context) {
        return new LoginUtil(context);
    }

    public void goLogin(String sign, final ILoginListener listener) {
        if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
            listener.onLoginSuccess(context);
            return;
        }
        SignInService.signIn(context, new SignInService.Callback() {
            @Override
            public void onSignedIn(String token) {
                Variable.SETTING_USER_TOKEN = token;
                listener.onLoginSuccess(context);
            }

            @Override
            public void onFailed() {
                CustomToast.showToast(context, "登录失败，请稍后再试", 0);
            }
        });
    }

    /**
     * Opens the screen name of module sign for the signed-in user.
     */
    public static void goLoginGo2(Context context, final String sign, final String name, final Bundle bundle) {
        getInstance(context).goLogin(sign, new ILoginListener() {
            @Override
            public void onLoginSuccess(Context context) {
                Go2Util.goTo(context, Go2Util.join(sign, name, null), "", "", bundle);
            }
        });
    }
}
