/*
 * Turns a caller-given list of views into swipeable pages in a ViewPager and stacks an inflated
 * tab bar over them in the same FrameLayout. The adapter reads the views field on each call, so
 * setViews swaps the list and tells the pager to recount. Swipes and outside calls both end in
 * onPageSelected, which marks the tab on the CompColumnBarBase and moves the pager only when it
 * shows another page. Colours and the bar height come from module_data through ConfigureUtils.
 */
package com.zenbefen.android.factory.views.tab;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.actionbar.HogeActionBar;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.views.comp.CompColumnBarBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Pages of views under a tab bar. The bar is the layout tagPagerLayoutId, whose
 * R.id.column_bar_layout holds the CompColumnBarBase; it lies over the top of the pages, which
 * keep that much room free themselves. onPageSelected runs once for each page the user turns to.
 */
public class SimplePagerView extends FrameLayout {
    private final ViewPager viewPager;
    private final View tabPagerView;
    private final CompColumnBarBase columnBar;
    /**
     * The pages, in order; the adapter reads this field on each call, so it changes only through
     * setViews, which also tells the pager.
     */
    private List<View> views = new ArrayList<>();
    /**
     * True only while onPageSelected is moving the pager itself, so the pager's own callback does
     * not call it a second time.
     */
    private boolean selecting;

    public SimplePagerView(Context context, int tagPagerLayoutId, Map<String, String> module_data, HogeActionBar actionBar) {
        super(context);
        viewPager = new ViewPager(context);
        viewPager.setId(R.id.simple_pager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Adds the list's own view object, so each view can be a page only once; a view
                // that already has a parent makes addView throw.
                container.addView(views.get(position));
                return views.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (!selecting) {
                    SimplePagerView.this.onPageSelected(position);
                }
            }
        });
        // Added before the tab bar, so the FrameLayout draws the bar on top of the pages.
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        tabPagerView = LayoutInflater.from(context).inflate(tagPagerLayoutId, this, false);
        tabPagerView.setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/CompColumnBar/columnBackground", "#ffffff"));
        columnBar = new CompColumnBarBase(context, viewPager, ConfigureUtils.getMultiColor(module_data, "attrs/button_backgroundcolor",
                ConfigureUtils.getMultiValue(ConfigureUtils.config_map, "attrs/colorScheme", "#ef4850")));
        ((ViewGroup) tabPagerView.findViewById(R.id.column_bar_layout)).addView(columnBar,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Height 0 here because setColumnHeight sets the real one next; it must run after addView,
        // since addView installs these params and would drop a height set earlier.
        addView(tabPagerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        setColumnHeight(ConfigureUtils.getMultiNum(module_data, "attrs/CompColumnBar/columnHeight", 35));
    }

    /**
     * Shows the page at position and marks its tab.
     */
    public void onPageSelected(int position) {
        columnBar.updatePosition(position, true);
        // After a swipe the pager already shows position, so only the tab changes; a call with 2
        // while on page 0 jumps the pager to 2 at once, with no scroll animation.
        if (viewPager.getCurrentItem() != position) {
            selecting = true;
            viewPager.setCurrentItem(position, false);
            selecting = false;
        }
    }

    public CompColumnBarBase getCompColumnBarBase() {
        return columnBar;
    }

    public void enableTabBar(boolean enable) {
        tabPagerView.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setViews(List<View> views) {
        this.views = views;
        viewPager.getAdapter().notifyDataSetChanged();
    }

    public View getTabPagerView() {
        return tabPagerView;
    }

    /**
     * Height of the tab bar, in dp.
     */
    public void setColumnHeight(int height) {
        tabPagerView.getLayoutParams().height = Util.toDip(height);
        tabPagerView.requestLayout();
    }

    public ViewPager getViewPager() {
        return viewPager;
    }
}
