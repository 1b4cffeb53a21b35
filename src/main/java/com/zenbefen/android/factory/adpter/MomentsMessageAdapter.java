/*
 * Shows a list of moment notifications, one CommentItemBean per row: avatar, verified badge, user
 * name, post text, date and a colored reply line. A notice type of "1" shows the reply text and
 * hides the praise view; any other type does the reverse. The module configuration for the given
 * sign is loaded once, when the adapter is built.
 */
package com.zenbefen.android.factory.adpter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbefen.android.factory.bean.CommentItemBean;
import com.zenbefen.android.factory.modmomentsstyle1.R;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.views.recyclerview.adapter.BaseSimpleRecycleAdapter;
import com.zenbefen.android.factory.views.recyclerview.adapter.RVBaseViewHolder;
import com.zenbefen.android.util.DataConvertUtil;

import java.util.Map;

/**
 * 朋友圈消息
 */
 public class MomentsMessageAdapter extends BaseSimpleRecycleAdapter<RVBaseViewHolder> {
	private Context mContext;
	private String sign;
	protected Map<String, String> module_data;
	public MomentsMessageAdapter(Context context,String sign) {
		super(context);
		this.mContext=context;
		this.sign=sign;
		// Looked up once, when the adapter is built, and kept for the adapter's whole life.
		this.module_data = ConfigureUtils.getModuleData(sign);
	}
	@Override
	public RVBaseViewHolder getViewHolder(View view) {
		return new RVBaseViewHolder(view);
	}

	@Override
	public RVBaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int position, boolean isItem) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.moments_message_item, null);
		return new RVBaseViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RVBaseViewHolder holder, int position, boolean isItem) {
		super.onBindViewHolder(holder, position, isItem);
		// Every entry in the base class's items list must be a CommentItemBean, or this cast
		// throws a ClassCastException.
		CommentItemBean bean=(CommentItemBean) items.get(position);

		// A non-empty avatar URL is loaded at 45 dp square, with the default avatar as
		// placeholder. An empty or null URL sets the default drawable directly.
		if (!TextUtils.isEmpty(bean.getAvatar())) {
			holder.setImageView(R.id.moments_message_avatar,bean.getAvatar(),Util.toDip(45),
					Util.toDip(45),R.drawable.user_icon_info_avatar_default);
		}else{
			holder.setImageResource(R.id.moments_message_avatar, R.drawable.user_icon_info_avatar_default);
		}
		// TextUtils.equals treats null safely, so a null or any value other than "2" hides the
		// badge.
		holder.setVisibility(R.id.momment_message_certification_icon, (TextUtils.equals("2",bean.getIsVerify()) ? View.VISIBLE:View.GONE));
		//点赞显示的部分和评论显示的部分不同
		if (TextUtils.equals("1", bean.getNoticetype())) {
			// Only notice type "1" reaches this branch. A null or any other type shows the praise
			// view instead.
			holder.setVisibility(R.id.moments_message_content, View.VISIBLE);
			holder.setVisibility(R.id.moments_message_praise, View.GONE);
		}else {
			holder.setVisibility(R.id.moments_message_content, View.GONE);
			holder.setVisibility(R.id.moments_message_praise, View.VISIBLE);
		}
		holder.setTextView(R.id.moments_message_name, bean.getUsername());
		holder.setTextView(R.id.moments_message_statue, bean.getPost_content());
		try {
			// create_time is taken as seconds and scaled to milliseconds. A missing or non-numeric
			// value is caught, and the time view is emptied.
			holder.setTextView(R.id.moments_message_time, DataConvertUtil.getRefrshTime(Long.parseLong(bean.getCreate_time()) * 1000,"yyyy-MM-dd"));
		} catch (Exception e) {
			e.printStackTrace();
			holder.setTextView(R.id.moments_message_time, "");
		}
		// The reply text is built and set even when this view is hidden for a praise notice.
		TextView replyTv = ((TextView) holder.retrieveView(R.id.moments_message_content));

		String reply = "";
		String reply_name=TextUtils.isEmpty(bean.getReply_uname()) ? "" : bean.getReply_uname();
		String content=bean.getContent();
		String replyMark = "";
		// With no reply name, the prefix and the colon both stay empty, so the text is just the
		// content.
		if (!TextUtils.isEmpty(reply_name)) {
			reply = "回复了";
			replyMark = "：";
		}
		// With reply_name "Amy" and content "hi", the text is "回复了Amy：hi". The spans are 0–3 dark,
		// 3–6 blue-grey and 6–end dark. With no name, the first two spans have zero length and the
		// third covers the whole text.
		SpannableString ss = new SpannableString(reply + reply_name + replyMark + content);
		ss.setSpan(new ForegroundColorSpan(0xff333333), 0, reply.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(Color.parseColor("#67718a")), reply.length(), reply.length() + reply_name.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(0xff333333), reply.length() + reply_name.length(), ss.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// A transparent highlight stops the pressed text from showing a tinted background under
		// LinkMovementMethod.
		replyTv.setHighlightColor(Color.TRANSPARENT);
		replyTv.setText(ss);
		replyTv.setMovementMethod(LinkMovementMethod.getInstance());

	}

}
