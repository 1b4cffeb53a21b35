/*
 * Runs a two-list column editor. tagList holds the chosen columns in a draggable adapter, and
 * hideList holds the hidden ones in a non-drag adapter; ColumnSortUtil loads both. Tapping a
 * hidden tile marks it is_dy "1" and moves it to tagList, while deleting a chosen tile sends it
 * back to hideList if it carries that mark. A long press or the finish button enters delete mode,
 * in which touch-down starts a drag and taps no longer reach mTabItemClickListener; pressing
 * finish again leaves the mode and saves. Each edit changes the field lists first and then pushes
 * them into the adapters with updateItems.
 */
package com.zenbefen.android.factory.views.tab;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.factory.bean.TagBean;
import com.zenbefen.android.factory.compbase.R;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ui.ThemeUtil;
import com.zenbefen.android.factory.views.recycledrag.DragBaseRecyclerAdapter;
import com.zenbefen.android.factory.views.recycledrag.ItemTouchCallBack;
import com.zenbefen.android.factory.views.recycledrag.OnRecyclerItemClickListener;
import com.zenbefen.android.factory.widget.CustomDialog;
import com.zenbefen.android.util.ResourceUtils;

public class TabSortStyle3Layout extends TabSortBaseViewNew {
    /**
     * Header buttons, looked up once in initHeaderView. tabFinish toggles delete mode, and
     * tabReset is hidden here although its listener is still set.
     */
    private TextView tabFinish, tabReset;

    public static TabSortStyle3Layout getInstance(Context context) {
        return new TabSortStyle3Layout(context);
    }

    public TabSortStyle3Layout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabSortStyle3Layout(Context context) {
        super(context);
    }

    @Override
    public void initBaseView() {
        // Assigns tabSortView first, then lets the base class finish the setup.
        tabSortView = LayoutInflater.from(mContext).inflate(R.layout.tab_sort_layout3, null);
        super.initBaseView();
    }

    @Override
    public void setAdapter() {
        // Rebuilds the column data from fdb and sign on every call. hideList is the list handed to
        // customAdapter, so later edits to it are shown by calling updateItems.
        columnSortUtil = new ColumnSortUtil(fdb, sign);
        hideList = columnSortUtil.getHideColumns();
        // The hidden list uses non-drag mode, so its tiles show the add icon and no slot is
        // treated as fixed.
        customAdapter = new TabDragRecycleStyle3Adapter(hideList, R.layout.tab_drag_item3, false);
        customRecycleView.setAdapter(customAdapter);

        customRecycleView.addOnItemTouchListener(new OnRecyclerItemClickListener(customRecycleView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh, int position) {
                // Ignores taps on an empty list or past its end, such as a position that is stale
                // after a removal.
                if (hideList != null && !hideList.isEmpty() && position < hideList.size()) {
                    TagBean deleteBean = hideList.get(position);
                    // Marks the bean as added here, so a later delete returns it to hideList.
                    deleteBean.setIs_dy("1");
                    hideList.remove(position);
                    customAdapter.updateItems(hideList);
                    tagList.add(deleteBean);
                    dragAdapter.updateItems(tagList);
                }
            }
        });
        // Drag mode keeps slot 0 fixed, since moveLimit reports any move that touches it.
        dragAdapter = new TabDragRecycleStyle3Adapter(tagList, R.layout.tab_drag_item3, true);
        //设置item拖拽方式
        itemTouchHelper = new ItemTouchHelper(new ItemTouchCallBack(dragAdapter));
        itemTouchHelper.attachToRecyclerView(dragRecycleView);
        dragRecycleView.setAdapter(dragAdapter);
        dragAdapter.setDragItemListener(new DragBaseRecyclerAdapter.DragDeleteListener() {
            @Override
            public void dragDelete(int position, TagBean bean) {
                // Only beans marked "1" return to hideList; any other bean just leaves tagList.
                // Either way, is_dy ends up as "0".
                if ("1".equals(bean.getIs_dy())) {
                    bean.setIs_dy("0");
                    hideList.add(bean);
                }
                // A subscribed column loses its subscribe value when it is removed.
                if (columnSortUtil.isSubscribeColumn(bean)) {
                    bean.setSubscribe("");
                }
                bean.setIs_dy("0");
                try {
                    tagList.remove(bean);
                } catch (Exception e) {

                }
                // Refreshes both adapters, because the bean may have moved from one list to the
                // other.
                dragAdapter.updateItems(tagList);
                customAdapter.updateItems(hideList);
            }

            @Override
            public void onLongClick() {
                // A long press enters delete mode only if it is not already on, and switches the
                // header button to the finish label.
                if (!dragAdapter.isShowDelete()) {
                    dragAdapter.showDelete();
                    tabFinish.setText(Util.getString(R.string.app_finish));
                }
            }

            @Override
            public void onTouch(RecyclerView.ViewHolder vh) {
                // Dragging starts only in delete mode; outside it, a touch-down does nothing here.
                if (dragAdapter.isShowDelete()) {
                    itemTouchHelper.startDrag(vh);
                }
            }

            @Override
            public void onClick(int position) {
                // Taps open a tab only outside delete mode, so editing never switches tabs.
                if (!dragAdapter.isShowDelete() && mTabItemClickListener != null) {
                    mTabItemClickListener.onTabItemClick(position);
                }
            }
        });
    }

    @Override
    protected void resetTextAfterSave() {
        // Puts the header button back to its edit label after a save.
        tabFinish.setText(Util.getString(R.string.colunm_edit));
    }

    @Override
    public void setTabSortVisibility(boolean isVisible, int position, ITabSort listener) {
        super.setTabSortVisibility(isVisible, position, listener);
    }

    @Override
    public void initHeaderView(View headerView) {
        super.initHeaderView(headerView);
        // Views and listeners are set up only on the first call; later calls only reset the finish
        // label at the end.
        if (tabFinish == null) {
            tabFinish = (TextView) headerView.findViewById(R.id.tab_finish);
            tabReset = (TextView) headerView.findViewById(R.id.tab_reset);
            TextView tabText = (TextView) headerView.findViewById(R.id.tab_text);
            tabText.setTextSize(15);
            SpannableString spannableString = new SpannableString(ResourceUtils.getString(R.string.my_column));
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#999999"));
            // Greys the last four characters of my_column and shrinks them to 80%; the string
            // needs at least four characters or the span range is invalid.
            spannableString.setSpan(new RelativeSizeSpan(0.8f), spannableString.length() - 4, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(colorSpan, spannableString.length() - 4, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tabText.setText(spannableString);
            Util.setVisibility(tabReset, View.GONE);
            // Themes both buttons with the configured colorScheme color, falling back to
            // "#000000", as both the text color and a rounded stroke background.
            int mainColor = ConfigureUtils.getMultiColor(ConfigureUtils.config_map, "attrs/colorScheme", "#000000");
            tabFinish.setTextColor(mainColor);
            ThemeUtil.setStrokeBg(tabFinish, mainColor, Util.toDip(20));
            tabReset.setTextColor(mainColor);
            ThemeUtil.setStrokeBg(tabReset, mainColor, Util.toDip(20));
            tabFinish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving delete mode saves the current order, while entering it only shows
                    // the delete buttons.
                    if (dragAdapter.isShowDelete()) {
                        dragAdapter.hideDelete();
                        save(true, position, false);
                        tabFinish.setText(Util.getString(R.string.colunm_edit));
                    } else {
                        dragAdapter.showDelete();
                        tabFinish.setText(Util.getString(R.string.app_finish));
                    }
                }
            });
            tabReset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomDialog dialog = new CustomDialog(mContext);
                    dialog.setTitle(Util.getString(R.string.reset_state) + "？");
                    dialog.addButton(Util.getString(R.string.app_cancel), null);
                    dialog.addButton(Util.getString(R.string.app_confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Resets the columns from netList and reloads both adapters. It then
                            // points tagList and hideList at the adapters' own lists, so later
                            // edits change the lists being shown, and finally saves.
                            columnSortUtil.updateAllColumn(netList);
                            dragAdapter.updateItems(columnSortUtil.getSelectedTags());
                            customAdapter.updateItems(columnSortUtil.getHideColumns());
                            tagList = dragAdapter.getItems();
                            hideList = customAdapter.getItems();
                            save(true, position, false);
                        }
                    });
                    dialog.show();
                }
            });
        }
        // Every call restores the edit label, even when the header was already set up.
        tabFinish.setText(Util.getString(R.string.colunm_edit));
    }
}
