/*
 * Renders a programme schedule from a list of PlayBean entries, inflating a fresh row for each
 * position without view recycling. Each row gets a fixed height, an alternating background, the
 * start time and the title. Colours and the marker depend on the bean's display flag, a comparison
 * of its start time with the current time, the inherited selected position and the fragment's
 * static canSeeBack flag; the selected row uses the configured button colour and a live icon that
 * is animated for audio.
 */
package com.zenbefen.android.factory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.factory.fragment.ModMixMediaStyle2LiveProgramFragment;
import com.zenbefen.android.factory.modmixmediastyle2.R;
import com.zenbefen.android.factory.player.bean.PlayBean;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ui.ThemeUtil;
import com.zenbefen.android.util.DataConvertUtil;

import java.util.List;
import java.util.Map;

public class ModMixMediaStyle2LiveProgramAdapter extends DataListAdapter {
    private Context mContext;
    private List<PlayBean> list;
    private int buttonColor;
    private boolean isAudio;

    /**
     * isAudio is unboxed into a primitive field, so passing null throws NullPointerException.
     */
    public ModMixMediaStyle2LiveProgramAdapter(Context mContext, List<PlayBean> list, Map<String, String> moduleData, Boolean isAudio) {
        this.mContext = mContext;
        this.list = list;
        this.isAudio = isAudio;
        buttonColor = ConfigureUtils.getMultiColor(moduleData, "attrs/button_backgroundcolor", "#ef4850");
    }

    @Override
    public int getCount() {
        // A null list reports zero rows; getItem and getView still index the list directly.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public List getItems() {
        return list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call; convertView is ignored.
        View view = LayoutInflater.from(mContext).inflate(R.layout.mixmedia2_program_list_item, null);

        TextView mTime = (TextView) view.findViewById(R.id.item_time);
        TextView mName = (TextView) view.findViewById(R.id.item_name);
        ImageView mMark = (ImageView) view.findViewById(R.id.item_mark);

        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.toDip(40)));

        // Even positions (0, 2, 4) get a light grey background, odd positions white.
        if (position % 2 == 0) {
            view.setBackgroundColor(0xfff0eff4);
        } else {
            view.setBackgroundColor(0xffffffff);
        }


        PlayBean bean = list.get(position);
        mTime.setText(bean.getStime());
        mName.setText(bean.getTitle());
        // Joins dates and start_time with a space, then formats the result with the pattern
        // "yyyy-MM-dd HH:mm" before comparing it with the current time.
        String time = bean.getDates() + " " + bean.getStart_time();
        // The marker is hidden first so each branch below only has to turn it on.
        Util.setVisibility(mMark, View.INVISIBLE);
        // A row is greyed out when display is "0" or compareTime returns true for its start time
        // against now; neither the selection highlight nor the marker applies then.
        if ("0".equals(bean.getDisplay()) || DataConvertUtil.compareTime(DataConvertUtil.formatTime(time, "yyyy-MM-dd HH:mm"),
                DataConvertUtil.getNowTime("yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm")) {
            mName.setTextColor(0xffb4b4b4);
            mTime.setTextColor(0xffb4b4b4);
        } else {
            // Rows with display and zhi_play both "1" show the marker even when not selected.
            if ("1".equals(bean.getDisplay()) && "1".equals(bean.getZhi_play())) {
                Util.setVisibility(mMark, View.VISIBLE);
            }
            if (selected == position) {
                Util.setVisibility(mMark, View.VISIBLE);
                mName.setTextColor(buttonColor);
                mTime.setTextColor(buttonColor);
                if (isAudio) {
                    ThemeUtil.setGifResource(mContext, mMark, R.raw.mixmedia2_audio_isliving);
                } else {
                    ThemeUtil.setImageResource(mContext, mMark, R.drawable.mixmedia2_video_isliving);
                }
            } else {
                // Clears the marker image, so an unselected row made visible above shows an empty
                // marker area.
                mMark.setImageBitmap(null);
                // canSeeBack is a static field of the fragment, shared by every adapter instance.
                if (ModMixMediaStyle2LiveProgramFragment.canSeeBack) {
                    mName.setTextColor(0xff666666);
                    mTime.setTextColor(0xff666666);
                } else {
                    mName.setTextColor(0xffB4B4B4);
                    mTime.setTextColor(0xffB4B4B4);
                }
            }
        }

        return view;
    }
}
