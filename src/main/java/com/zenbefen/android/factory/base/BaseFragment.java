/*
 * onAttach gathers shared objects and resolves the module. sign comes from the "sign" argument
 * unless already set, module_data is looked up by sign unless already set, sign is then taken from
 * the module's uniqueid if still null, and api_data is built from the module's "api" entry. A
 * subclass that presets module_data or sign must do it before attach. initBaseViews needs the
 * content view built first.
 */
package com.zenbefen.android.factory.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.util.CustomToast;
import com.zenbefen.android.util.SharedPreferenceService;

import java.util.Map;

/**
 * Base of the module fragments. The module comes from the "sign" argument, unless a subclass
 * set module_data itself before it was attached.
 */
public class BaseFragment extends Fragment {
    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    protected View mContentView;
    protected Map<String, String> module_data;
    protected Map<String, String> api_data;
    protected String sign;
    protected SQLiteDatabase fdb;
    protected DataRequestUtil mDataRequestUtil;
    protected SharedPreferenceService mSharedPreferenceService;
    protected View mRequestLayout;
    protected View mLoadingFailureLayout;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        fdb = BaseApplication.getInstance().getDatabase();
        mDataRequestUtil = DataRequestUtil.getInstance(context);
        mSharedPreferenceService = SharedPreferenceService.getInstance(context);
        // The argument is read only when sign was not preset.
        if (sign == null && getArguments() != null) {
            sign = getArguments().getString("sign");
        }
        if (module_data == null) {
            module_data = ConfigureUtils.getModuleData(sign);
        }
        if (sign == null) {
            // Gives a preset module its sign, e.g. the live fragments that pass module_data get
            // theirs from uniqueid.
            sign = ConfigureUtils.getMultiValue(module_data, "uniqueid", null);
        }
        if (api_data == null) {
            // Passes null to toMap when there is no module.
            api_data = ConfigureUtils.toMap(module_data == null ? null : module_data.get("api"));
        }
    }

    protected void showToast(int resId, int type) {
        CustomToast.showToast(mContext, resId, type);
    }

    protected void initBaseViews() {
        initBaseViews(mContentView);
    }

    /**
     * Adds the loading layout (shown) and the failure layout (hidden) over view.
     */
    protected void initBaseViews(View view) {
        // The view must be a ViewGroup, otherwise this cast throws ClassCastException.
        ViewGroup group = (ViewGroup) view;
        mRequestLayout = mLayoutInflater.inflate(R.layout.base_request_layout, group, false);
        // Both layouts are added as last children, so they draw over the content already in group.
        group.addView(mRequestLayout);
        mLoadingFailureLayout = mLayoutInflater.inflate(R.layout.base_failure_layout, group, false);
        mLoadingFailureLayout.setVisibility(View.GONE);
        group.addView(mLoadingFailureLayout);
    }
}
