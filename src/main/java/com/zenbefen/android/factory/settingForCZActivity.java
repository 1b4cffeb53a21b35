/*
 * Settings screen built on BaseSimpleActivity. onCreate reads the intent flag, the module's
 * solidify list and a main colour with a fallback, sets the layout, and then runs assignViews
 * followed by initView. The order matters: solidify must be loaded before assignViews calls
 * isHasSolidify, and views must be found before initView uses them. initView fills each row
 * through a UserSettingUtil and then calls setListener, whose handlers pass cache, push, logout,
 * about, rating and share actions to that helper. onResume shows the quit button only while
 * Variable.SETTING_USER_TOKEN is non-empty.
 */
package com.zenbefen.android.factory;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.constants.SolidifyData;
import com.zenbefen.android.factory.listeners.OnClickEffectiveListener;
import com.zenbefen.android.factory.usercenter.R;
import com.zenbefen.android.factory.util.ColorUtil;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.UserSettingUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ViewBackGroundUtil;
import com.zenbefen.android.factory.variable.Variable;

import java.util.List;

public class settingForCZActivity extends BaseSimpleActivity {

    private TextView setting_current_version,setting_clear_cache_size,setting_quit;
    private LinearLayout setting_font_ll,setting_clear_cache_ll,setting_introduce,
            setting_support, setting_about_ll;
    private RadioGroup font_radiogroup;
    private RadioButton font_small_rb,font_normal_rb,font_big_rb;
    private CheckBox setting_neight,setting_notify;

    public static final String IS_FROM_MINEFORWX = "IS_FROM_MINEFORWX";//是否来自于"我的----微信直购"
    /**
     * Static, so it is shared across instances, and each onCreate overwrites it with the current
     * module_data.
     */
    private static List<String> solidify;//模块固化配置参数
    private boolean isFromWx = false;//是否来自于"我的----微信直购"

    /**
     * A copy of Variable.HAS_INVITATIONCODE taken in onCreate; later changes to the global are not
     * seen.
     */
    protected boolean show_invitationCode;

    private LinearLayout info_recommend_btn;//分享有礼
    private View info_recommend_btn_line;//分享有礼分割线
    /**
     * Resolved in onCreate and used as the quit button's background colour.
     */
    private int mainColor;
    /**
     * Only the exact string "1" keeps the introduce row visible.
     */
    private String isShowIntroduce;

    /**
     * Created in initView; every listener in setListener relies on it being non-null.
     */
    private UserSettingUtil settingUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);

        if(getIntent()!=null){
            // Falls back to false when the intent carries no such extra.
            isFromWx = getIntent().getBooleanExtra(IS_FROM_MINEFORWX,false);
        }

        solidify = ConfigureUtils.readModuleSolidify(module_data);
        show_invitationCode = Variable.HAS_INVITATIONCODE;
        // The fallback for firstNavbarBackground is the string value of navBarBackground, which
        // itself defaults to "#ec5a70".
        mainColor = ConfigureUtils.getMultiColor(module_data, "attrs/firstNavbarBackground", ConfigureUtils.getMultiValue(module_data, "attrs/navBarBackground", "#ec5a70"));
        // -1 is treated as a failed lookup and replaced with "#ec5a70"; opaque white is also -1 as
        // an int, so it is replaced too.
        if(mainColor == -1){
            mainColor = ColorUtil.getColor("#ec5a70");
        }
        // The content view must be set before assignViews, since every findViewById call there
        // depends on it.
        setContentView(R.layout.usercenter0_set_cz_activity);

        assignViews();
        initView();

    }

    private void assignViews() {
        setting_font_ll = (LinearLayout) findViewById(R.id.setting_font_ll);
        font_radiogroup = (RadioGroup) findViewById(R.id.font_radiogroup);
        font_small_rb = (RadioButton) findViewById(R.id.font_small_rb);
        font_normal_rb = (RadioButton) findViewById(R.id.font_normal_rb);
        font_big_rb = (RadioButton) findViewById(R.id.font_big_rb);
        setting_neight = (CheckBox) findViewById(R.id.setting_neight);

        setting_notify = (CheckBox) findViewById(R.id.setting_notify);
        setting_clear_cache_ll = (LinearLayout) findViewById(R.id.setting_clear_cache_ll);
        setting_clear_cache_size = (TextView) findViewById(R.id.setting_clear_cache_size);
        setting_introduce = (LinearLayout) findViewById(R.id.setting_introduce);
        setting_support = (LinearLayout) findViewById(R.id.setting_support);
        setting_current_version = (TextView) findViewById(R.id.setting_current_version);
        setting_about_ll = (LinearLayout) findViewById(R.id.setting_about_ll);
        setting_quit = (TextView) findViewById(R.id.setting_quit);
        info_recommend_btn = (LinearLayout) findViewById(R.id.info_recommend_btn);
        info_recommend_btn_line = findViewById(R.id.info_recommend_btn_line);
        // The share-reward row and its divider are shown together only when the solidify list
        // contains SolidifyData.tuijian.
        if(isHasSolidify(SolidifyData.tuijian)){
            info_recommend_btn.setVisibility(View.VISIBLE);
            info_recommend_btn_line.setVisibility(View.VISIBLE);
        }else{
            info_recommend_btn.setVisibility(View.GONE);
            info_recommend_btn_line.setVisibility(View.GONE);
        }
    }

    /**
     * 判断固化配置中是否包含该参数
     * @param isHasParams
     * @return
     */
    protected boolean isHasSolidify(String isHasParams){
        // Requires onCreate to have filled solidify first, because the check is a plain
        // equals-based contains on that list.
        return solidify.contains(isHasParams);
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        actionBar.setTitle("设置");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so a login or logout done in another screen is reflected when
        // the user returns.
        if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
            // 如果没有登录，注销把状态改为未登录，不必显示退出按钮
            Util.setVisibility(setting_quit, View.GONE);
        } else {
            // 否则显示退出按钮
            Util.setVisibility(setting_quit, View.VISIBLE);
        }
    }


    private void initView() {
        // A missing key yields "0", which hides the row.
        isShowIntroduce= ConfigureUtils.getMultiValue(module_data,"attrs/introduce","0");
        if(!TextUtils.equals("1",isShowIntroduce)){
            setting_introduce.setVisibility(View.GONE);
        }
        setting_quit.setBackgroundDrawable(ViewBackGroundUtil.myCustomShape(8, mainColor, 0, mainColor));
        // fdb, mSharedPreferenceService and sign come from BaseSimpleActivity.
        settingUtil = new UserSettingUtil(mContext, fdb, mSharedPreferenceService, sign);
        // The helper fills the cache-size text, binds the font radio group with a null second
        // argument, and binds the night-mode checkbox.
        settingUtil.getCacheSize(setting_clear_cache_size);
        settingUtil.setNewsDetailFont(font_radiogroup,null);
        settingUtil.setNewsDetailNeight(setting_neight);
        // The notify checkbox starts from the global Variable.IS_RECEIVE_NOTIFY flag rather than
        // from the helper.
        setting_notify.setChecked(Variable.IS_RECEIVE_NOTIFY);
        // For example, a version name of 3.1 displays as " V 3.1".
        setting_current_version.setText(" V " + Util.getVersionName(mContext));

        setListener();
    }
    /**
     * 添加各种监听
     */
    private void setListener() {
        setting_introduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //关于看点
                Bundle bundle = new Bundle();
                // The About screen receives ABOUT_TYPE "4" and a url looked up from api_map under
                // userInfo/about_kan.
                bundle.putString("ABOUT_TYPE", "4");
                bundle.putString("url",ConfigureUtils.getUrl(ConfigureUtils.api_map, "userInfo/about_kan"));
                // The destination is formed by Go2Util.join from the module sign and "About".
                Go2Util.goTo(mContext, Go2Util.join(sign, "About", null), "", "",bundle);
            }
        });
        setting_quit.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                // After logout the callback calls onResume directly to hide the quit button, then
                // closes the screen with finish.
                settingUtil.goLoginOut(new UserSettingUtil.LoginOutExtraActionListener() {
                    @Override
                    public void loginOutExtraAction() {
                        onResume();
                        finish();
                    }
                });
            }
        });
        setting_notify.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                // The push switch handling is passed to the helper along with the checkbox that
                // was clicked.
                settingUtil.setPushSwitcher2(setting_notify);
            }
        });
        setting_clear_cache_ll.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                // The size TextView is passed in so the helper can update the shown size after
                // clearing.
                settingUtil.clearCacheSize(setting_clear_cache_size);
            }
        });
        setting_about_ll.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                // Opens the about-us page through the helper, separate from the introduce row
                // above.
                settingUtil.goAboutUs();
            }
        });
        setting_support.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                // The rating action is handled entirely by the helper.
                settingUtil.goScoreAction();
            }
        });

        info_recommend_btn.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                // Runs only when the row is tapped, and the row is visible only when solidify
                // contains tuijian.
                settingUtil.goRecommendbyShare();
            }
        });

    }
}
