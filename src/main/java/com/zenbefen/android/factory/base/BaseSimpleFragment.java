package com.zenbefen.android.factory.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.actionbar.HogeActionBar;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.library.bean.EventBean;
import com.zenbefen.android.util.ConvertUtils;

/**
 * A module fragment with its title bar. The content sits below the bar, or under it when
 * isBelowActionBar is false. Outside the main screen the bar has a back button.
 */
public abstract class BaseSimpleFragment extends BaseFragment implements HogeActionBar.OnMenuClickListener {
    protected Activity mActivity;
    protected HogeActionBar actionBar;
    protected SystemBarTintManager tintManager;
    /** The screen's root, kept clear of the status bar while it is tinted. */
    protected View layout_4;
    /** Horizontal flings on the screen call left2Right and right2Left. */
    protected boolean mCanL2R = true;
    /** The tab to show first, from the "index" argument. */
    protected int index;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
        if (getArguments() != null) {
            index = ConvertUtils.toInt(getArguments().getString("index"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final GestureDetector swipe = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
                float dx = down == null ? 0 : up.getX() - down.getX();
                if (mCanL2R && Math.abs(dx) > Util.toDip(80) && Math.abs(dx) > 2 * Math.abs(up.getY() - down.getY())) {
                    if (dx > 0) {
                        left2Right();
                    } else {
                        right2Left();
                    }
                }
                return false;
            }
        });
        RelativeLayout root = new RelativeLayout(mContext) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                swipe.onTouchEvent(ev);
                return super.dispatchTouchEvent(ev);
            }

            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                // takes the strokes that nothing under them takes, so they still reach swipe
                return true;
            }
        };
        layout_4 = root;
        if (tintManager == null) {
            tintManager = new SystemBarTintManager(mActivity);
        }
        actionBar = new HogeActionBar(mContext);
        actionBar.setId(R.id.action_bar);
        actionBar.setMenuClickListener(this);
        initActionBar();
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (isBelowActionBar()) {
            lp.addRule(RelativeLayout.BELOW, R.id.action_bar);
        }
        root.addView(getContentView(inflater), lp);
        root.addView(actionBar, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actionBar.getActionBarHeight()));
        return root;
    }

    protected abstract View getContentView(LayoutInflater inflater);

    protected boolean isBelowActionBar() {
        return true;
    }

    /**
     * Title and colour from the module's configuration.
     */
    protected void initActionBar() {
        actionBar.setModuleStyle(module_data);
        if (!(mActivity instanceof MainActivity)) {
            actionBar.addBackView();
        }
    }

    @Override
    public void onMenuClick(int mid, View v) {
        if (mid == HogeActionBar.MENU_BACK) {
            goBack();
        }
    }

    protected void goBack() {
        mActivity.finish();
    }

    /**
     * Called each time the fragment's tab is shown again.
     */
    protected void dynamicChangeTab() {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            dynamicChangeTab();
        }
    }

    public void onEventMainThread(EventBean event) {
    }

    public void left2Right() {
    }

    public void right2Left() {
    }
}
