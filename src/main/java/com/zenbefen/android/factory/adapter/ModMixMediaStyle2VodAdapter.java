/*
 * Binds rows that each hold a list of up to three VodBean items, showing per slot an icon, a name
 * and an update date, and opening the ModMixMediaStyle2Detail2 page with the item's id and name on
 * click. The image size is computed once in the constructor with the same formula and ratio as
 * ModMixMediaStyle2GridAdapter. A null row is hidden as a whole; slots two and three are hidden
 * when the list is too short or holds null at that index.
 */
package com.zenbefen.android.factory.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.bean.VodBean;
import com.zenbefen.android.factory.listeners.OnClickEffectiveListener;
import com.zenbefen.android.factory.modmixmediastyle2.R;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ui.ImageLoaderUtil;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.util.ConvertUtils;
import com.zenbefen.android.util.DataConvertUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;
import java.util.Map;

public class ModMixMediaStyle2VodAdapter extends DataListAdapter {
    private Context mContext;
    private Map<String, String> module_data;
    private int width;
    private int height;
    /**
     * Module uniqueid (default ""), passed to the detail screen as its sign.
     */
    private String sign;

    public ModMixMediaStyle2VodAdapter(Context mContext, Map<String, String> module_data) {
        this.mContext = mContext;
        this.module_data = module_data;

        sign = ConfigureUtils.getMultiValue(module_data, "uniqueid", "");
        // E.g. if Variable.WIDTH is 1080 and Util.toDip(32) returns 96, width is 328 and height is
        // (int) (328 * 0.729) = 239.
        width = (Variable.WIDTH - Util.toDip(32)) / 3;
        height = (int) (width * 0.729);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.mixmedia2_list_item, null);

            holder.mixmedia_list_item4_audio_layout1 = convertView.findViewById(R.id.mixmedia_list_item4_audio_layout1);
            holder.mixmedia_list_item4_audio_image1 = convertView.findViewById(R.id.mixmedia_list_item4_audio_image1);
            holder.mixmedia_list_item4_audio_name1 = convertView.findViewById(R.id.mixmedia_list_item4_audio_name1);
            holder.mixmedia_list_item4_audio_biref1 = convertView.findViewById(R.id.mixmedia_list_item4_audio_biref1);

            holder.mixmedia_list_item4_audio_layout2 = convertView.findViewById(R.id.mixmedia_list_item4_audio_layout2);
            holder.mixmedia_list_item4_audio_image2 = convertView.findViewById(R.id.mixmedia_list_item4_audio_image2);
            holder.mixmedia_list_item4_audio_name2 = convertView.findViewById(R.id.mixmedia_list_item4_audio_name2);
            holder.mixmedia_list_item4_audio_biref2 = convertView.findViewById(R.id.mixmedia_list_item4_audio_biref2);

            holder.mixmedia_list_item4_audio_layout3 = convertView.findViewById(R.id.mixmedia_list_item4_audio_layout3);
            holder.mixmedia_list_item4_audio_image3 = convertView.findViewById(R.id.mixmedia_list_item4_audio_image3);
            holder.mixmedia_list_item4_audio_name3 = convertView.findViewById(R.id.mixmedia_list_item4_audio_name3);
            holder.mixmedia_list_item4_audio_biref3 = convertView.findViewById(R.id.mixmedia_list_item4_audio_biref3);
            // The same params object is shared by all three slot images of this row.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            holder.mixmedia_list_item4_audio_image1.setLayoutParams(params);
            holder.mixmedia_list_item4_audio_image2.setLayoutParams(params);
            holder.mixmedia_list_item4_audio_image3.setLayoutParams(params);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each row item is itself a list of VodBean, so this unchecked cast assumes the data was
        // grouped that way.
        List<VodBean> itemlist = (List<VodBean>) items.get(position);
        if (itemlist == null) {
            // INVISIBLE rather than GONE, so the row keeps its height in the list.
            convertView.setVisibility(View.INVISIBLE);
        } else {
            convertView.setVisibility(View.VISIBLE);
            // The first slot has no size or null check: a non-null row must contain at least one
            // non-null bean, or this throws.
            final VodBean bean01 = itemlist.get(0);
            ImageLoaderUtil.loadingImgWithOutAnim(mContext, bean01.getIcon(), holder.mixmedia_list_item4_audio_image1, width, height);
            holder.mixmedia_list_item4_audio_name1.setText(bean01.getName());
            String time = "";
            try {
                // content_update_time is taken as seconds and multiplied by 1000 for milliseconds,
                // e.g. 60 becomes 60000, then formatted as month and day.
                time = DataConvertUtil.timestampToString((ConvertUtils.toLong(bean01.getContent_update_time()) * 1000), "MM月dd日");
            } catch (Exception e) {

            }
            // Any parse or format failure is swallowed above, leaving the date label empty.
            holder.mixmedia_list_item4_audio_biref1.setText(time);
            // Listener replaced on every bind so a recycled row opens the bean it currently shows.
            holder.mixmedia_list_item4_audio_layout1.setOnClickListener(new OnClickEffectiveListener() {
                @Override
                public void onClickEffective(View v) {
                    goVodDetail(bean01);
                }
            });


            // Slot two is filled only when the list has a second entry and it is non-null; the
            // same rule applies to slot three.
            if (itemlist.size() > 1 && itemlist.get(1) != null) {
                Util.setVisibility(holder.mixmedia_list_item4_audio_layout2, View.VISIBLE);
                final VodBean bean02 = itemlist.get(1);
                ImageLoaderUtil.loadingImgWithOutAnim(mContext, bean02.getIcon(), holder.mixmedia_list_item4_audio_image2, width, height);
                holder.mixmedia_list_item4_audio_name2.setText(bean02.getName());
                String time2 = "";
                try {
                    time2 = DataConvertUtil.timestampToString((ConvertUtils.toLong(bean02.getContent_update_time()) * 1000), "MM月dd日");
                } catch (Exception e) {

                }
                holder.mixmedia_list_item4_audio_biref2.setText(time2);
                holder.mixmedia_list_item4_audio_layout2.setOnClickListener(new OnClickEffectiveListener() {
                    @Override
                    public void onClickEffective(View v) {
                        goVodDetail(bean02);
                    }
                });
            } else {
                // INVISIBLE keeps the slot's space, so a short last row keeps its items in their
                // grid positions.
                Util.setVisibility(holder.mixmedia_list_item4_audio_layout2, View.INVISIBLE);
            }

            if (itemlist.size() > 2 && itemlist.get(2) != null) {
                Util.setVisibility(holder.mixmedia_list_item4_audio_layout3, View.VISIBLE);
                final VodBean bean03 = itemlist.get(2);
                ImageLoaderUtil.loadingImgWithOutAnim(mContext, bean03.getIcon(), holder.mixmedia_list_item4_audio_image3, width, height);
                holder.mixmedia_list_item4_audio_name3.setText(bean03.getName());
                String time3 = "";
                try {
                    time3 = DataConvertUtil.timestampToString((ConvertUtils.toLong(bean03.getContent_update_time()) * 1000), "MM月dd日");
                } catch (Exception e) {

                }
                holder.mixmedia_list_item4_audio_biref3.setText(time3);
                holder.mixmedia_list_item4_audio_layout3.setOnClickListener(new OnClickEffectiveListener() {
                    @Override
                    public void onClickEffective(View v) {
                        goVodDetail(bean03);
                    }
                });
            } else {
                Util.setVisibility(holder.mixmedia_list_item4_audio_layout3, View.INVISIBLE);
            }
        }

        return convertView;
    }

    /**
     * Passes only the bean's id and name to the detail screen, under the module's sign.
     */
    private void goVodDetail(VodBean bean) {
        Bundle bundle = new Bundle();
        bundle.putString("id", bean.getId());
        bundle.putString("name", bean.getName());
        Go2Util.startDetailActivity(mContext, sign, "ModMixMediaStyle2Detail2", null, bundle);
    }

    class ViewHolder {
        RelativeLayout mixmedia_list_item4_audio_layout1;
        RoundedImageView mixmedia_list_item4_audio_image1;
        TextView mixmedia_list_item4_audio_name1;
        TextView mixmedia_list_item4_audio_biref1;
        RelativeLayout mixmedia_list_item4_audio_layout2;
        RoundedImageView mixmedia_list_item4_audio_image2;
        TextView mixmedia_list_item4_audio_name2;
        TextView mixmedia_list_item4_audio_biref2;
        RelativeLayout mixmedia_list_item4_audio_layout3;
        RoundedImageView mixmedia_list_item4_audio_image3;
        TextView mixmedia_list_item4_audio_name3;
        TextView mixmedia_list_item4_audio_biref3;

    }
}
