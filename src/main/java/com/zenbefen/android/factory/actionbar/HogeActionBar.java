/*
 * Builds a title bar in code. initView adds four children: a row pinned left, a menu row pinned
 * right, a single-line white 18sp title centred on the bar, and a 1px divider along the bottom.
 * Views given to addLeftView or addMenu go through menuView, which reports a tap with its mid to
 * the listener from setMenuClickListener. The optional progress line is added by initProgressBar,
 * and setProgress and hideProgress need that call first, since progressBar is null until then.
 */
package com.zenbefen.android.factory.actionbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Util;

import java.util.Map;

/**
 * The screens' title bar: left views, a centred title and menu views on the right. A tap on a
 * left or menu view is reported with its id to the OnMenuClickListener.
 */
public class HogeActionBar extends BaseActionBar {
    /** Menu id of the back button. */
    public static final int MENU_BACK = -2;
    private LinearLayout leftLayout;
    private LinearLayout menuLayout;
    private TextView titleView;
    private View divider;
    private ProgressBar progressBar;
    /**
     * Read when a tap happens, not when a view is added, so a listener set after addMenu still
     * gets taps; while it is null, taps are dropped.
     */
    private OnMenuClickListener menuClickListener;

    public interface OnMenuClickListener {
        void onMenuClick(int mid, View v);
    }

    public HogeActionBar(Context context) {
        super(context);
        initView(context);
    }

    public HogeActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        leftLayout = new LinearLayout(context);
        leftLayout.setGravity(Gravity.CENTER_VERTICAL);
        // Full bar height, so the press background of each added view fills the bar vertically.
        RelativeLayout.LayoutParams leftLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftLp.addRule(ALIGN_PARENT_LEFT);
        addView(leftLayout, leftLp);

        menuLayout = new LinearLayout(context);
        menuLayout.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams menuLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        menuLp.addRule(ALIGN_PARENT_RIGHT);
        addView(menuLayout, menuLp);

        // Added after both rows, so it draws above them; it is centred on the whole bar whatever
        // the rows' widths.
        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setTextColor(Color.WHITE);
        titleView.setSingleLine();
        RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleLp.addRule(CENTER_IN_PARENT);
        addView(titleView, titleLp);

        divider = new View(context);
        // ARGB with alpha 0x33, so black at about 20% opacity.
        divider.setBackgroundColor(0x33000000);
        // Height 1 is in pixels.
        RelativeLayout.LayoutParams dividerLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        dividerLp.addRule(ALIGN_PARENT_BOTTOM);
        addView(divider, dividerLp);
    }

    public void setMenuClickListener(OnMenuClickListener listener) {
        this.menuClickListener = listener;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Title and colour from the module's configuration.
     */
    public void setModuleStyle(Map<String, String> module_data) {
        // Title falls back from attrs/navBarTitle to the module's name, then to "".
        setTitle(ConfigureUtils.getMultiValue(module_data, "attrs/navBarTitle", ConfigureUtils.getMultiValue(module_data, "name", "")));
        // Colour falls back from the module's attrs/navBarBackground to the app-wide one in
        // config_map, then to "#ec5a70".
        setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/navBarBackground",
                ConfigureUtils.getMultiValue(ConfigureUtils.config_map, "attrs/navBarBackground", "#ec5a70")));
    }

    public void addBackView() {
        ImageView back = new ImageView(getContext());
        back.setImageResource(R.drawable.nav_back);
        // Horizontal padding of Util.toDip(12) on each side widens the tap area.
        back.setPadding(Util.toDip(12), 0, Util.toDip(12), 0);
        // Goes on the left row with the press effect, reported to the listener as MENU_BACK (-2).
        addLeftView(MENU_BACK, back, true);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void hideDivider() {
        divider.setVisibility(View.GONE);
    }

    /**
     * Wraps the drawable in an ImageView padded Util.toDip(10) on each side, with the press
     * effect.
     */
    public void addMenu(int mid, int resId) {
        ImageView image = new ImageView(getContext());
        image.setImageResource(resId);
        image.setPadding(Util.toDip(10), 0, Util.toDip(10), 0);
        addMenu(mid, image, true);
    }

    public void addMenu(int mid, View view) {
        addMenu(mid, view, true);
    }

    public void addMenu(int mid, View view, boolean pressEffect) {
        // Views are appended in call order, so the first menu added sits leftmost in the
        // right-hand row.
        menuLayout.addView(menuView(mid, view, pressEffect));
    }

    /**
     * pressEffect gives the view a darker background while it is pressed.
     */
    public void addLeftView(int mid, View view, boolean pressEffect) {
        leftLayout.addView(menuView(mid, view, pressEffect));
    }

    /**
     * Adds the progress line along the bar's bottom, hidden until setProgress.
     */
    public void initProgressBar() {
        // Horizontal style; a ProgressBar's max is 100 by default, so setProgress takes percent
        // directly, e.g. 40 fills 40% of the line.
        progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setVisibility(View.GONE);
        // Three dip high and drawn last, over the divider at the bottom.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Util.toDip(3));
        lp.addRule(ALIGN_PARENT_BOTTOM);
        addView(progressBar, lp);
    }

    /**
     * Shows percent done on the progress line.
     */
    public void setProgress(int percent) {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(percent);
    }

    public void hideProgress() {
        hideProgress(true);
    }

    /**
     * Hides the progress line; complete fills it first.
     */
    public void hideProgress(boolean complete) {
        if (complete) {
            // The value stays at 100 until the next setProgress.
            progressBar.setProgress(100);
        }
        progressBar.setVisibility(View.GONE);
    }

    public void removeAllLeftView() {
        leftLayout.removeAllViews();
    }

    private View menuView(final int mid, View view, boolean pressEffect) {
        // The selector replaces any background the caller gave the view.
        if (pressEffect) {
            view.setBackgroundResource(R.drawable.menu_press_selector);
        }
        // This replaces any click listener the caller set on the view.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuClickListener != null) {
                    menuClickListener.onMenuClick(mid, v);
                }
            }
        });
        return view;
    }
}
