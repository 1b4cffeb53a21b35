/*
 * Rebuilds itself as one TextView per comment on each setDatas call. A line's author name is a
 * ClickableSpan when the bean has a user id, and the replied-to name is never one. Taps on a name
 * use the sign from setSign to reach the user page, while taps elsewhere on a line go to the item
 * listener with the comment's index and bean.
 */
package com.zenbefen.android.factory.widgets;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.bean.CommentItemBean;
import com.zenbefen.android.factory.util.Go2Util;

import java.util.List;

/**
 * Comments as lines of "name: text" or "name 回复 name: text". A tapped line goes to the
 * OnItemClickListener; a tapped name opens that user's page in the community module (setSign).
 */
public class CommentListView extends LinearLayout {
    private String sign;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position, CommentItemBean bean);
    }

    public CommentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setDatas(List<CommentItemBean> comments) {
        // Each call replaces all earlier lines.
        removeAllViews();
        for (int i = 0; i < comments.size(); i++) {
            final int position = i;
            final CommentItemBean bean = comments.get(i);
            SpannableStringBuilder text = new SpannableStringBuilder();
            appendName(text, bean.getUsername(), bean.getUserid());
            // Only a non-empty reply name adds the " 回复 " part, so "a 回复 b: hi" needs both names
            // and "a: hi" needs only one.
            if (!TextUtils.isEmpty(bean.getReply_uname())) {
                text.append(" 回复 ");
                appendName(text, bean.getReply_uname(), null);
            }
            text.append(": ").append(bean.getContent());
            TextView line = new TextView(getContext());
            line.setText(text);
            line.setTextColor(0xff333333);
            // Without a movement method the TextView would not pass taps to its ClickableSpans.
            line.setMovementMethod(LinkMovementMethod.getInstance());
            line.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position, bean);
                    }
                }
            });
            addView(line);
        }
    }

    private void appendName(SpannableStringBuilder text, String name, final String userId) {
        // The start is taken before appending, so the span covers exactly the name; a null name
        // appends nothing and leaves an empty span.
        int start = text.length();
        text.append(name == null ? "" : name);
        if (userId != null) {
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Bundle bundle = new Bundle();
                    bundle.putString("user_id", userId);
                    // Until setSign is called, sign is null when passed to Go2Util.join.
                    Go2Util.goTo(getContext(), Go2Util.join(sign, "CommunityHomePage", null), "", "", bundle);
                }
            }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
