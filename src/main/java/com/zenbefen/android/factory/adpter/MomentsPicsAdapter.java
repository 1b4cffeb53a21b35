/*
 * Fills a grid of a moment's pictures. Cell width is worked out once in the constructor so that
 * three square cells fit the screen. Tapping any cell sends every picture URL and the tapped index
 * to the image viewer route built from the sign.
 */
package com.zenbefen.android.factory.adpter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.zenbefen.android.factory.adapter.DataListAdapter;
import com.zenbefen.android.factory.bean.IndexPicBean;
import com.zenbefen.android.factory.modmomentsstyle1.R;
import com.zenbefen.android.factory.parse.MomentJsonParse;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;

import java.util.ArrayList;

/**
 * 朋友圈图片GridView 的Adapter
 */
public class MomentsPicsAdapter extends DataListAdapter {

	private Context mContext;
	private int width;
	private String sign;
	private AbsListView.LayoutParams itemPar;
	private ArrayList<IndexPicBean> pics;

	public MomentsPicsAdapter(Context mContext, String sign,
			ArrayList<IndexPicBean> pics) {
		this.mContext = mContext;
		this.sign = sign;
		// Takes 97 dp off the screen width and splits the rest into three. For example, a WIDTH of
		// 1080 px and toDip(97) of 291 give (1080 − 291) / 3 = 263 px, since the division is
		// integer.
		width = (Variable.WIDTH - Util.toDip(45 + 16 + 16 + 20)) / 3;
		itemPar = new AbsListView.LayoutParams(width, AbsListView.LayoutParams.WRAP_CONTENT);
		this.pics = pics;
	}

	@Override
	public int getCount() {
		return pics.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.moments_pic_layout, null);
			holder.img = (ImageView) convertView.findViewById(R.id.moments_pic);
			// The same value is used for height and width, so every cell is square.
			holder.img.getLayoutParams().width = width;
			holder.img.getLayoutParams().height = width;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final IndexPicBean bean = pics.get(position);
		MomentJsonParse.loadImage(mContext, bean, holder.img, width, width, 0);
		// The listener is set again on every bind, so a recycled view opens the picture at its
		// current position.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// URLs are collected when the tap happens, from the whole list, so the viewer can
				// page through every picture.
				ArrayList<String> urlList = new ArrayList<String>();
				for (int i = 0; i < pics.size(); i++) {
					urlList.add(pics.get(i).getUrl());
				}
				String[] urls = new String[urlList.size()];
				urlList.toArray(urls);
				Bundle bundle = new Bundle();
				bundle.putSerializable("urls", urls);
				bundle.putInt("position", position);
				Go2Util.goTo(mContext,
						Go2Util.join(sign, "ImageViewer", null), "", "", bundle);
			}
		});

		return convertView;
	}

	class ViewHolder {
		ImageView img;
	}

}
