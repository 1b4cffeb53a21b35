/*
 * Binds MixMediaBean entries from the inherited items list into recycled grid cells, each showing
 * a logo, a programme line, a name and a marker icon for audio or video. The constructor computes
 * one image size from the screen width and reads the module's isInteract setting once; getView
 * applies both to every cell. A click opens either the live interactive screen or the
 * ModMixMediaStyle2Detail1 page, passing the bean's id and audio flag.
 */
package com.zenbefen.android.factory.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.bean.MixMediaBean;
import com.zenbefen.android.factory.modmixmediastyle2.R;
import com.zenbefen.android.factory.service.AudioService;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ui.ImageLoaderUtil;
import com.zenbefen.android.factory.util.ui.ThemeUtil;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.util.ConvertUtils;
import com.zenbefen.android.util.SharedPreferenceService;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;
import java.util.Map;

public class ModMixMediaStyle2GridAdapter extends DataListAdapter {
    private Context mContext;
    private Map<String, String> module_data;
    private int picWidth, picHeight;
    /**
     * One LayoutParams instance, built in the constructor and set on every inflated cell image, so
     * all cells share the same image size.
     */
    private RelativeLayout.LayoutParams imagepar;
    /**
     * Kept as the raw configured string (default "0") and converted to a boolean only when a cell
     * is clicked.
     */
    private String isInteract;


    public ModMixMediaStyle2GridAdapter(Context context, Map<String, String> module_data) {
        mContext = context;
        this.module_data = module_data;

        // Three columns from the screen width less a 32 margin; e.g. if Variable.WIDTH is 1080 and
        // Util.toDip(32) returns 96, picWidth is (1080 - 96) / 3 = 328 and picHeight is (int) (328
        // * 0.729) = 239.
        picWidth = (Variable.WIDTH - Util.toDip(32)) / 3;
        picHeight = (int) (picWidth * 0.729);

        imagepar = new RelativeLayout.LayoutParams(picWidth, picHeight);

        isInteract = ConfigureUtils.getMultiValue(module_data, "attrs/isInteract", "0");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated only when the grid supplies no recycled view; the holder caches the child
            // views so later binds skip findViewById.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.mixmedia2_header_grid_item, null);

            holder.mixmedia_header_grid_item_image = convertView.findViewById(R.id.mixmedia_header_grid_item_image);
            holder.mixmedia_header_grid_item_curname = convertView.findViewById(R.id.mixmedia_header_grid_item_curname);
            holder.mixmedia_header_grid_item_name = convertView.findViewById(R.id.mixmedia_header_grid_item_name);
            holder.mixmedia_header_grid_item_mark = convertView.findViewById(R.id.mixmedia_header_grid_item_mark);
            holder.mixmedia_header_grid_item_image.setLayoutParams(imagepar);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every item must be a MixMediaBean, otherwise this cast throws ClassCastException.
        final MixMediaBean bean = (MixMediaBean) items.get(position);
        holder.mixmedia_header_grid_item_curname.setText(bean.getProgram());
        holder.mixmedia_header_grid_item_name.setText(bean.getName());
        ImageLoaderUtil.loadingImgWithOutAnim(mContext, bean.getLogo(), holder.mixmedia_header_grid_item_image, picWidth, picHeight);

        // Audio beans get the playing icon only when AudioService is playing, its MODE is "live"
        // and the saved live_play_id equals this bean's id; e.g. a bean with id "5" shows icon2
        // only while live stream "5" plays, other audio beans show the plain audio icon, and
        // non-audio beans always show the video icon.
        if (ConvertUtils.toBoolean(bean.getAudio_only())) {
            if (AudioService.playing && TextUtils.equals("live", AudioService.MODE) && TextUtils.equals(bean.getId(),
                    SharedPreferenceService.getInstance(mContext).get("live_play_id", ""))) {
                ThemeUtil.setImageResource(mContext, holder.mixmedia_header_grid_item_mark, R.drawable.mixmedia2_audio_play_icon2);
            } else {
                ThemeUtil.setImageResource(mContext, holder.mixmedia_header_grid_item_mark, R.drawable.mixmedia2_audio_play_icon);
            }
        } else {
            ThemeUtil.setImageResource(mContext, holder.mixmedia_header_grid_item_mark, R.drawable.mixmedia2_video_play_icon);
        }

        // Set again on every bind because a recycled cell may now show another bean; the anonymous
        // listener captures this position's final bean.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<>();
                params.put("id", bean.getId());
                params.put("isAudio", bean.getAudio_only());
                // The isInteract flag picks the route; both routes use the module's uniqueid and
                // the bean's outlink.
                if (ConvertUtils.toBoolean(isInteract)) {
                    Go2Util.goLiveInteractive(mContext, module_data.get("uniqueid"), params, null, bean.getOutlink());
                } else {
                    Go2Util.goTo(mContext, Go2Util.join(module_data.get("uniqueid"), "ModMixMediaStyle2Detail1",
                            params), bean.getOutlink(), "", null);
                }

            }
        });

        return convertView;
    }


    class ViewHolder {
        RoundedImageView mixmedia_header_grid_item_image;
        TextView mixmedia_header_grid_item_curname;
        TextView mixmedia_header_grid_item_name;
        ImageView mixmedia_header_grid_item_mark;
    }

}
