/*
 * Builds a multi-app navigation bar by inflating a layout, colouring it from the origin config
 * map, and titling it with the main and multi app names joined by a middle dot. It then chooses
 * the search text's visibility and the bar's height from MultiAppsConfigureUtil.IS_MAIN_MODULE,
 * and finally wires the click listeners. Every constructor calls initView after super, so
 * barHeight starts at the base class value and only the main-module branch overrides it. Back
 * resets the app config; location, search text and voice each open an outlink through Go2Util.
 */
package com.zenbefen.android.factory.actionbar;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.compbase.R;
import com.zenbefen.android.factory.listeners.OnClickEffectiveListener;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.appdata.MultiAppsConfigureUtil;
import com.zenbefen.android.factory.util.appdata.MultiAppsInitDateUtil;
import com.zenbefen.android.factory.util.ui.ThemeUtil;
import com.zenbefen.android.util.SizeUtils;

public class MultiAppsActionBar extends BaseActionBar {
    /**
     * Kept so the click listeners can reach the context after construction.
     */
    private Context mContext;

    private ImageView multiapp_actionbar_back, multiapp_actionbar_location,
            multiapp_actionbar_voice;
    private TextView multiapp_actionbar_searchtext, multiapp_actionbar_title;

    public MultiAppsActionBar(Context context) {
        super(context);
        initView(context);
    }

    public MultiAppsActionBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MultiAppsActionBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        // Inflated with a null root, so the XML root's layout_* attributes are ignored; the
        // addView calls below supply the real width and height.
        ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.multiapp_actionbar_layout, null);
        // The colour comes from the origin config map, not the current module's config_map.
        layout.setBackgroundColor(ConfigureUtils.getMultiColor(MultiAppsConfigureUtil.origin_config_map, "attrs/navBarBackground", ""));
        multiapp_actionbar_back = (ImageView) layout.findViewById(R.id.multiapp_actionbar_back);
        multiapp_actionbar_location = (ImageView) layout.findViewById(R.id.multiapp_actionbar_location);
        multiapp_actionbar_searchtext = (TextView) layout.findViewById(R.id.multiapp_actionbar_searchtext);
        multiapp_actionbar_title = (TextView) layout.findViewById(R.id.multiapp_actionbar_title);
        multiapp_actionbar_voice = (ImageView) layout.findViewById(R.id.multiapp_actionbar_voice);
        // The main name comes from the origin config while the second name comes from the current
        // config_map; both default to empty when the key is absent.
        String MainAppName = ConfigureUtils.getMultiValue(MultiAppsConfigureUtil.origin_config_map, "app_name", "");
        String MultiAppName = ConfigureUtils.getMultiValue(ConfigureUtils.config_map, "app_name", "");
        // For example, a main name "A" and a multi-app name "B" give the title "A·B".
        Util.setText(multiapp_actionbar_title, MainAppName + "·" + MultiAppName);
        // The logo is attached as the left drawable before the sizing calls below run on the
        // title.
        ThemeUtil.setDrawableLeft(mContext, multiapp_actionbar_title, R.drawable.daohanglogo);
        // Search text icons are sized to 20×20 dp-converted pixels and title icons to 35×35.
        Util.setCompoundDrawables(multiapp_actionbar_searchtext, Util.dip2px(20), Util.dip2px(20), 0);
        Util.setCompoundDrawables(multiapp_actionbar_title, Util.dip2px(35), Util.dip2px(35), 0);
        // The main module shows the search text and uses a 90dp height, while other modules hide
        // it and use 45dp. barHeight follows the child's height.
        if(MultiAppsConfigureUtil.IS_MAIN_MODULE){
            Util.setVisibility(multiapp_actionbar_searchtext, View.VISIBLE);
            barHeight = SizeUtils.dp2px(90);
            this.addView(layout, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, SizeUtils.dp2px(90)));
        }else{
            Util.setVisibility(multiapp_actionbar_searchtext, View.GONE);
            // barHeight is left at the value the base constructor set.
            this.addView(layout, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, SizeUtils.dp2px(45)));
        }
        // Runs last because the listeners use the view fields assigned above.
        setListener();
    }

    private void setListener() {
        multiapp_actionbar_back.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                // Back does not close anything here; it resets the app configuration through
                // MultiAppsInitDateUtil using the stored context.
                MultiAppsInitDateUtil.resetAppConfig(mContext);
            }
        });
        multiapp_actionbar_location.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                // Each destination link is looked up at click time, so a config change after
                // construction still applies; the other Go2Util arguments are empty strings and a
                // null bundle.
                Go2Util.goTo(mContext, "", MultiAppsConfigureUtil.getActionBarRightOutlink(), "", null);
            }
        });
        multiapp_actionbar_searchtext.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                Go2Util.goTo(mContext, "", MultiAppsConfigureUtil.getSearchOutlink(), "", null);
            }
        });
        multiapp_actionbar_voice.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                Go2Util.goTo(mContext, "", MultiAppsConfigureUtil.getVoiceOutlink(), "", null);
            }
        });
    }
}
