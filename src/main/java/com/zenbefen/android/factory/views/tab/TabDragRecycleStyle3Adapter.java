/*
 * Binds tag beans into fixed-size tiles for a tab grid, in one of two modes chosen by isDrag. In
 * drag mode slot 0 gets its own title color and never shows a delete button, and moveLimit flags
 * any move that touches slot 0. Outside drag mode every tile shows an add icon. bindView sends
 * delete, click, long-click and touch-down on each tile to the inherited listener, which makes
 * every decision about what happens next.
 */
package com.zenbefen.android.factory.views.tab;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.factory.bean.TagBean;
import com.zenbefen.android.factory.compbase.R;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.recycledrag.DragBaseRecyclerAdapter;
import com.zenbefen.android.factory.views.recycledrag.DragBaseViewHolder;

import java.util.List;

public class TabDragRecycleStyle3Adapter extends DragBaseRecyclerAdapter {
    /**
     * Chooses the mode: true for the ordered, draggable list; false for a list whose tiles show
     * the add icon.
     */
    private boolean isDrag;

    /**
     * Defaults to drag mode with the tab_drag_item3 layout.
     */
    public TabDragRecycleStyle3Adapter(List<TagBean> items) {
        this(items, true);
    }

    public TabDragRecycleStyle3Adapter(List<TagBean> items, boolean isDrag) {
        super(items);
        res = R.layout.tab_drag_item3;
        this.isDrag = isDrag;
    }

    /**
     * Lets the caller pick the item layout, which must still contain item_text, item_del and
     * item_add, because TabViewHolder looks them up and bindView uses them without null checks.
     */
    public TabDragRecycleStyle3Adapter(List<TagBean> items, int res,boolean isDrag) {
        super(items);
        this.res = res;
        this.isDrag = isDrag;
    }

    @Override
    public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stores the parent's context in the inherited mContext field; inflating with attachToRoot
        // false leaves adding the view to the RecyclerView.
        mContext = parent.getContext();
        View itemView = LayoutInflater.from(mContext).inflate(res, parent, false);
        return new TabViewHolder(itemView);
    }

    @Override
    public void finishDrag() {

    }

    @Override
    public void bindView(final DragBaseViewHolder dragBaseViewHolder, final int position) {
        final TabViewHolder holder = (TabViewHolder) dragBaseViewHolder;
        final TagBean bean = items.get(position);
        // Other slots show their delete button only while the inherited showDelete flag is set at
        // bind time.
        if (isDrag && position == 0) {
            holder.titleTv.setTextColor(0xffdb4035);
            Util.setVisibility(holder.deleteImg, View.GONE);
        } else {
            holder.titleTv.setTextColor(0xff999999);
            Util.setVisibility(holder.deleteImg, showDelete ? View.VISIBLE : View.GONE);
        }
        if (isDrag) {
            Util.setVisibility(holder.addImg, View.GONE);
        } else {
            Util.setVisibility(holder.addImg, View.VISIBLE);
        }
        // Shrinks the text as names grow: up to two characters use 15, exactly three use 12, and
        // four or more use 10. An empty name gets 15.
        if (bean.getName().length() <= 2) {
            holder.titleTv.setTextSize(15);
        } else if (bean.getName().length() == 3) {
            holder.titleTv.setTextSize(12);
        }
        else {
            holder.titleTv.setTextSize(10);
        }
        holder.titleTv.setText(bean.getName());
        // Each listener reports the position captured when this row was bound, and the delete
        // listener also passes that row's bean.
        holder.deleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.dragDelete(position, bean);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onLongClick();
                }
                // Returns false so the long press is not marked as consumed.
                return false;
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(position);
                }
            }
        });
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && listener != null) {
                    listener.onTouch(holder);
                }
                // Returning false lets the touch continue to the click and long-click listeners,
                // so ACTION_DOWN only notifies the listener.
                return false;
            }
        });
    }

    @Override
    public boolean moveLimit(int fromPosition, int toPosition) {
        return fromPosition == 0 || toPosition == 0;
    }

    class TabViewHolder extends DragBaseViewHolder {
        public View itemView;
        public TextView titleTv;
        public ImageView deleteImg,addImg;

        /**
         * Sizes each tile before the view lookups: the width is a quarter of Variable.WIDTH minus
         * 15 dip, and the height is 42 dip. For example, with WIDTH at 1080 the width is 270 minus
         * toDip(15). This needs the inflated view to already have layout params, which inflating
         * with a parent provides.
         */
        public TabViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            lp.width = Variable.WIDTH / 4  - Util.toDip(15);
            lp.height = Util.toDip(42);
            itemView.setLayoutParams(lp);
            titleTv = (TextView) itemView.findViewById(R.id.item_text);
            deleteImg = (ImageView) itemView.findViewById(R.id.item_del);
            addImg = (ImageView) itemView.findViewById(R.id.item_add);
        }
    }
}
