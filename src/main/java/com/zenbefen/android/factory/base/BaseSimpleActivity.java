/*
 * onCreate gathers the shared objects, resolves the module from the extra bundle's "sign", and
 * builds api_data from the module's "api" entry. The setContentView override wraps the layout in a
 * vertical LinearLayout under a HogeActionBar, then creates the tint manager and styles the bar.
 * Since initActionBar reads module_data, subclasses call super.onCreate before setContentView.
 * Taps on the bar come back to onMenuClick, where the back id closes the screen.
 */
package com.zenbefen.android.factory.base;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.zenbefen.android.factory.actionbar.HogeActionBar;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.library.bean.EventBean;
import com.zenbefen.android.util.CustomToast;
import com.zenbefen.android.util.SharedPreferenceService;

import java.util.Map;

/**
 * A module's screen under its title bar. The module is the "sign" of the "extra" bundle; the
 * bar has a back button (menu id -2) that closes the screen.
 */
public class BaseSimpleActivity extends FragmentActivity implements HogeActionBar.OnMenuClickListener {
    protected Context mContext;
    protected Activity mActivity;
    protected Map<String, String> module_data;
    protected Map<String, String> api_data;
    protected String sign;
    protected SQLiteDatabase fdb;
    protected DataRequestUtil mDataRequestUtil;
    protected SharedPreferenceService mSharedPreferenceService;
    protected HogeActionBar actionBar;
    protected SystemBarTintManager tintManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
        fdb = BaseApplication.getInstance().getDatabase();
        mDataRequestUtil = DataRequestUtil.getInstance(this);
        mSharedPreferenceService = SharedPreferenceService.getInstance(this);
        Bundle extra = getIntent().getBundleExtra("extra");
        // A missing extra or a missing "sign" leaves sign null.
        sign = extra == null ? null : extra.getString("sign");
        module_data = ConfigureUtils.getModuleData(sign);
        api_data = ConfigureUtils.toMap(module_data == null ? null : module_data.get("api"));
    }

    /**
     * Puts the layout below the title bar.
     */
    @Override
    public void setContentView(int layoutResID) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        actionBar = new HogeActionBar(this);
        actionBar.setMenuClickListener(this);
        // The bar gets the full width and the height from getActionBarHeight.
        root.addView(actionBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actionBar.getActionBarHeight()));
        // Inflated with root as parent but not attached, then given height 0 and weight 1, so it
        // takes all the height left under the bar.
        root.addView(LayoutInflater.from(this).inflate(layoutResID, root, false),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        super.setContentView(root);
        // Each call to setContentView builds a new bar and a new tint manager.
        tintManager = new SystemBarTintManager(this);
        // Runs inside setContentView, so module_data must already be set by onCreate.
        initActionBar();
    }

    /**
     * Title and colour from the module's configuration, and the back button.
     */
    protected void initActionBar() {
        actionBar.setModuleStyle(module_data);
        actionBar.addBackView();
    }

    /**
     * Gives the title bar its progress line, for uploads.
     */
    protected void initActionBarProgressBar() {
        // Needs setContentView first; actionBar is null before it.
        actionBar.initProgressBar();
    }

    @Override
    public void onMenuClick(int mid, View v) {
        // Other ids are ignored here; subclasses override this to handle their own menus.
        if (mid == HogeActionBar.MENU_BACK) {
            finish();
        }
    }

    /**
     * Events of EventUtil, for screens that register.
     */
    public void onEventMainThread(EventBean event) {
    }

    protected void showToast(int resId, int type) {
        CustomToast.showToast(this, resId, type);
    }

    protected void showToast(String msg, int type) {
        CustomToast.showToast(this, msg, type);
    }

    /**
     * Uses type 0.
     */
    protected void showToast(String msg) {
        CustomToast.showToast(this, msg, 0);
    }
}
