package com.zenbefen.android.factory.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.library.bean.EventBean;

/**
 * The main screen: its fragment goes into R.id.fragment_container, below the MultiAppsActionBar
 * that shows while a partner app is shown. sign is the module that opened it, when one did.
 */
public abstract class MainActivity extends FragmentActivity {
    protected Context mContext;
    protected String sign;
    protected Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.main_activity_layout);
        findViewById(R.id.multiapp_action_bar).setVisibility(ConfigureUtils.isMultiAppModle() ? View.VISIBLE : View.GONE);
        Bundle extra = getIntent().getBundleExtra("extra");
        if (extra != null) {
            sign = extra.getString("sign");
        }
    }

    public void onEventMainThread(EventBean event) {
    }

    public abstract void rightClick();

    public abstract void left2Right();

    public abstract void gotoChild(Bundle bundle);

    public abstract boolean isMenuOpen();
}
