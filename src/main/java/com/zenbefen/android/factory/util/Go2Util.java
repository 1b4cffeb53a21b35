package com.zenbefen.android.factory.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Map;

/**
 * Routes look like "app://sign/Name?k=v". Name X opens com.zenbefen.android.factory.XActivity;
 * an empty name opens the main screen on the module. The screen gets an "extra" bundle with
 * the sign, the route's params and the caller's bundle.
 */
public class Go2Util {
    private static final String SCHEME = "app://";
    private static final String SCREEN_PACKAGE = "com.zenbefen.android.factory.";

    public static String join(String sign, String name, Map<String, String> params) {
        StringBuilder route = new StringBuilder(SCHEME).append(sign).append('/').append(name);
        if (params != null && !params.isEmpty()) {
            char sep = '?';
            for (Map.Entry<String, String> param : params.entrySet()) {
                route.append(sep).append(param.getKey()).append('=').append(Uri.encode(param.getValue()));
                sep = '&';
            }
        }
        return route.toString();
    }

    /**
     * Opens outlink when there is one (a route, or a web page by ACTION_VIEW), else route.
     */
    public static void goTo(Context context, String route, String outlink, String title, Bundle bundle) {
        String link = TextUtils.isEmpty(outlink) ? route : outlink;
        if (TextUtils.isEmpty(link)) {
            return;
        }
        Intent intent;
        if (link.startsWith("http://") || link.startsWith("https://")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        } else {
            Uri uri = Uri.parse(link);
            String name = uri.getPath() == null ? "" : uri.getPath().replace("/", "");
            Bundle extra = new Bundle();
            extra.putString("sign", uri.getAuthority());
            for (String key : uri.getQueryParameterNames()) {
                extra.putString(key, uri.getQueryParameter(key));
            }
            if (!TextUtils.isEmpty(title)) {
                extra.putString("title", title);
            }
            if (bundle != null) {
                extra.putAll(bundle);
            }
            if (TextUtils.isEmpty(name)) {
                intent = new Intent(context, ConfigureUtils.getMainActivity());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            } else {
                intent = new Intent().setClassName(context, SCREEN_PACKAGE + name + "Activity");
            }
            intent.putExtra("extra", extra);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The share chooser: title as subject, content and the link as text. The link is the
     * bundle's content_url, else the shareMap's.
     */
    public static void goShareActivity(Context context, String sign, Bundle bundle, Map<String, String> shareMap) {
        String link = bundle.getString("content_url");
        if (TextUtils.isEmpty(link) && shareMap != null) {
            link = shareMap.get("content_url");
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, bundle.getString("title"));
        send.putExtra(Intent.EXTRA_TEXT, bundle.getString("content", "") + (TextUtils.isEmpty(link) ? "" : "\n" + link));
        Intent chooser = Intent.createChooser(send, "分享到");
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    public static void startDetailActivity(Context context, String sign, String name, Map<String, String> params, Bundle bundle) {
        goTo(context, join(sign, name, params), "", "", bundle);
    }

    /**
     * The image-selection screen; it leaves the chosen paths in Bimp.drr.
     */
    public static void go2ImagesSelection(Context context, Bundle bundle) {
        goTo(context, join("", "ImagesSelection", null), "", "", bundle);
    }

    /**
     * The live channel screen for params' "id", of module sign: its outlink when it has one.
     */
    public static void goLiveInteractive(Context context, String sign, Map<String, String> params, Bundle bundle, String outlink) {
        if (!TextUtils.isEmpty(outlink)) {
            goTo(context, "", outlink, "", bundle);
            return;
        }
        Bundle extra = bundle == null ? new Bundle() : new Bundle(bundle);
        extra.putString("sign", sign);
        for (Map.Entry<String, String> param : params.entrySet()) {
            extra.putString(param.getKey(), param.getValue());
        }
        Intent intent = new Intent().setClassName(context, SCREEN_PACKAGE + "LiveInteractiveActivity").putExtra("extra", extra);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void goUserCenterActivity(Context context, String sign) {
        goTo(context, join(sign, "ModUserCenter", null), "", "", null);
    }
}
