package com.zenbefen.android.factory.actionbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.util.Util;

/**
 * The screens' title bar: left views, a centred title and menu views on the right. A tap on a
 * left or menu view is reported with its id to the OnMenuClickListener.
 */
public class HogeActionBar extends BaseActionBar {
    private LinearLayout leftLayout;
    private LinearLayout menuLayout;
    private TextView titleView;
    private View divider;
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
        RelativeLayout.LayoutParams leftLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftLp.addRule(ALIGN_PARENT_LEFT);
        addView(leftLayout, leftLp);

        menuLayout = new LinearLayout(context);
        menuLayout.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams menuLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        menuLp.addRule(ALIGN_PARENT_RIGHT);
        addView(menuLayout, menuLp);

        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setTextColor(Color.WHITE);
        titleView.setSingleLine();
        RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleLp.addRule(CENTER_IN_PARENT);
        addView(titleView, titleLp);

        divider = new View(context);
        divider.setBackgroundColor(0x33000000);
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

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void hideDivider() {
        divider.setVisibility(View.GONE);
    }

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
        menuLayout.addView(menuView(mid, view, pressEffect));
    }

    /**
     * pressEffect gives the view a darker background while it is pressed.
     */
    public void addLeftView(int mid, View view, boolean pressEffect) {
        leftLayout.addView(menuView(mid, view, pressEffect));
    }

    public void removeAllLeftView() {
        leftLayout.removeAllViews();
    }

    private View menuView(final int mid, View view, boolean pressEffect) {
        if (pressEffect) {
            view.setBackgroundResource(R.drawable.menu_press_selector);
        }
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
