package com.zenbefen.android.factory.views.comp;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.zenbefen.android.factory.bean.TabData;
import com.zenbefen.android.factory.ui.views.interfaces.OnPageSelectListener;

import java.util.ArrayList;

/**
 * A scrolling row of tabs over a ViewPager, with a line under the selected tab. A tapped tab is
 * reported to the OnPageSelectListener and shown in the pager.
 */
public class CompColumnBarBase extends HorizontalScrollView {
    private final LinearLayout itemLayout;
    private final View driver;
    private ViewPager viewPager;
    private IColumnBarItem columnBarItem;
    private OnPageSelectListener pageSelectListener;
    private ArrayList<TabData> tags = new ArrayList<>();
    private int position;
    private boolean columnAverage;
    private int extraWidthPixels;

    public interface IColumnBarItem {
        View getItemView(int position, TabData bean);
    }

    public CompColumnBarBase(Context context, ViewPager viewPager, int driverColor) {
        super(context);
        this.viewPager = viewPager;
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        FrameLayout content = new FrameLayout(context);
        itemLayout = new LinearLayout(context);
        content.addView(itemLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        driver = new View(context);
        driver.setBackgroundColor(driverColor);
        content.addView(driver, new FrameLayout.LayoutParams(0, Math.max(2, (int) (2 * context.getResources().getDisplayMetrics().density)), android.view.Gravity.BOTTOM));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public CompColumnBarBase setIColumnBarItem(IColumnBarItem columnBarItem) {
        this.columnBarItem = columnBarItem;
        return this;
    }

    public CompColumnBarBase setCurrentIndex(int position) {
        this.position = position;
        return this;
    }

    public CompColumnBarBase setPageSelectListener(OnPageSelectListener pageSelectListener) {
        this.pageSelectListener = pageSelectListener;
        return this;
    }

    public CompColumnBarBase setTagsList(ArrayList<TabData> tags) {
        this.tags = tags;
        return this;
    }

    /**
     * Tabs share the bar's width (less the extra width) equally instead of each taking its own.
     */
    public CompColumnBarBase setColumnAverage(boolean columnAverage) {
        this.columnAverage = columnAverage;
        return this;
    }

    public CompColumnBarBase showDriver(boolean show) {
        driver.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * Width beside the bar, such as arrows, left out when tabs share the width.
     */
    public CompColumnBarBase setExtraWidthPixels(int extraWidthPixels) {
        this.extraWidthPixels = extraWidthPixels;
        return this;
    }

    /**
     * Builds the tabs and selects the current index, telling the listener.
     */
    public void showColunmBar() {
        itemLayout.removeAllViews();
        int width = (getResources().getDisplayMetrics().widthPixels - extraWidthPixels) / Math.max(1, tags.size());
        for (int i = 0; i < tags.size(); i++) {
            final int index = i;
            View item = columnBarItem.getItemView(i, tags.get(i));
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
            LinearLayout.LayoutParams lp = columnAverage ? new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1);
            itemLayout.addView(item, lp);
        }
        select(position);
    }

    private void select(int index) {
        updatePosition(index, true);
        if (pageSelectListener != null) {
            pageSelectListener.onPageSelect(index);
        }
        if (viewPager != null && viewPager.getCurrentItem() != index) {
            viewPager.setCurrentItem(index, true);
        }
    }

    public int getPosition() {
        return position;
    }

    public int getTagSize() {
        return tags.size();
    }

    /**
     * Marks the tab at position selected and puts the line under it, scrolling it into view
     * when smooth.
     */
    public void updatePosition(int position, boolean smooth) {
        this.position = position;
        for (int i = 0; i < itemLayout.getChildCount(); i++) {
            itemLayout.getChildAt(i).setSelected(i == position);
        }
        move(position, 0);
        View item = itemLayout.getChildAt(position);
        if (item != null && smooth) {
            smoothScrollTo(Math.max(0, item.getLeft() - (getWidth() - item.getWidth()) / 2), 0);
        }
    }

    /**
     * Puts the line offset of the way from the tab at position to the next one, as the pager
     * scrolls.
     */
    public void move(int position, float offset) {
        View item = itemLayout.getChildAt(position);
        if (item == null) {
            return;
        }
        View next = itemLayout.getChildAt(position + 1);
        int left = item.getLeft();
        int width = item.getWidth();
        if (next != null) {
            left += (int) ((next.getLeft() - left) * offset);
            width += (int) ((next.getWidth() - width) * offset);
        }
        // a translation, not a margin: a margin would widen the bar and stop its tabs stretching
        driver.setTranslationX(left);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) driver.getLayoutParams();
        if (lp.width != width) {
            lp.width = width;
            driver.setLayoutParams(lp);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        move(position, 0);
    }
}
