/*
 * Binds a list of MomentsBean posts to feed rows and wires each row's taps. A row shows the
 * author, time and text, pictures or a video preview, praise avatars and comments; taps lead to a
 * profile, reply, praise, share, report, delete or video playback. Two per-position SparseArrays
 * are filled in appendData and emptied in clearData. They remember whether a post's text is cut to
 * three lines and whether its comments are cut to three entries, so that state survives row
 * recycling. getView reads both maps and the click handlers flip them. Praise and delete requests
 * post a "success" event with the row position under the module sign: praise only on a valid
 * response, delete after any response.
 */
package com.zenbefen.android.factory.adpter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.adapter.DataListAdapter;
import com.zenbefen.android.factory.bean.CommentItemBean;
import com.zenbefen.android.factory.bean.IndexPicBean;
import com.zenbefen.android.factory.bean.MomentsBean;
import com.zenbefen.android.factory.bean.PraiseItemBean;
import com.zenbefen.android.factory.listeners.OnClickEffectiveListener;
import com.zenbefen.android.factory.login.ILoginListener;
import com.zenbefen.android.factory.login.LoginUtil;
import com.zenbefen.android.factory.modmomentsstyle1.R;
import com.zenbefen.android.factory.parse.MomentJsonParse;
import com.zenbefen.android.factory.ui.views.NoScrollGridView;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.util.json.JsonUtil;
import com.zenbefen.android.factory.util.ui.ImageLoaderUtil;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.AutoNextLineLinearlayout;
import com.zenbefen.android.factory.widgets.CommentListView;
import com.zenbefen.android.library.EventUtil;
import com.zenbefen.android.util.ConvertUtils;
import com.zenbefen.android.util.CustomToast;
import com.zenbefen.android.util.DataConvertUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * List adapter whose items are MomentsBean objects. Configuration for the module named by sign is
 * read once in the constructor.
 */
public class MomentsAdapetr extends DataListAdapter {
    private Context mContext;
    private String sign;
    /**
     * Configuration map of the module named by sign. It is null when ConfigureUtils has none, and
     * then api_data is null too.
     */
    protected Map<String, String> module_data;
    protected Map<String, String> api_data;
    /**
     * Per position, true means the post text is collapsed to three lines with a "全文" toggle. false
     * means it is fully expanded.
     */
    private SparseArray<Boolean> spreadMap;
    /**
     * Per position, true means only the first three comments are shown. false means all are shown.
     * getView treats a missing entry as "show all".
     */
    private SparseArray<Boolean> commentMap;

    /**
     * Module sign used for community pages, the profile and report screens, and by the comment
     * list. It defaults to an empty string when the attribute is absent.
     */
    private String modulSignForCommunity;
    /**
     * Colour applied to the author name and the report/delete label.
     */
    private int selectColor;

    public MomentsAdapetr(Context mContext, String sign) {
        this.mContext = mContext;
        this.sign = sign;
        module_data = ConfigureUtils.getModuleData(sign);
        // The "api" entry is converted into the map that praiseAction and deleteAction use to
        // build request URLs.
        api_data = module_data != null ? ConfigureUtils.toMap(module_data.get("api")) : null;
        modulSignForCommunity = ConfigureUtils.getMultiValue(module_data, "attrs/modulSignForCommunity", "");
        spreadMap = new SparseArray<>();
        commentMap = new SparseArray<>();

        // Takes the module's button background colour. It falls back to the global colorScheme
        // attribute, and then to the literal default.
        selectColor = ConfigureUtils.getMultiColor(module_data, "attrs/button_backgroundcolor",
                ConfigureUtils.getMultiValue(ConfigureUtils.config_map, "attrs/colorScheme", "#ef4850"));

    }

    @Override
    public void appendData(ArrayList appendItems) {
        super.appendData(appendItems);
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                if (spreadMap != null && spreadMap.size() > 0) {
                    if (i >= spreadMap.size()) {
                        spreadMap.put(i, true);
                    }
                } else {
                    spreadMap.put(i, true);
                }

                if (commentMap != null && commentMap.size() > 0) {
                    if (i >= commentMap.size()) {
                        commentMap.put(i, true);
                    }
                } else {
                    commentMap.put(i, true);
                }
            }
        }
    }

    @Override
    public void clearData() {
        super.clearData();
        spreadMap.clear();
        commentMap.clear();
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated. It is
     * stored as the row view's tag.
     */
    class ViewHolder {
        ImageView avatar, moment_item_pic_one;
        TextView name, time;
        TextView content, moments_oper_tv, moment_reply_opr_tv, momment_item_report;
        ImageView momment_item_favor_icon, momment_item_video_pic, momment_certification_icon;
        NoScrollGridView noScrollgridview;
        RelativeLayout momment_item_video_layout;
        LinearLayout moment_item_base_layout, momment_item_comment_layout, momment_item_like_layout, momment_item_share_layout;
        AutoNextLineLinearlayout moment_item_praise_layout1;
        CommentListView moment_item_reply_layout;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated and its holder filled. A recycled row reuses its holder, so
        // every view below must be fully reset on each bind.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.moments_item_layout, null);
            holder.avatar = (ImageView) convertView.findViewById(R.id.momment_item_avatar);

            holder.name = (TextView) convertView.findViewById(R.id.momment_item_name);
            holder.time = (TextView) convertView.findViewById(R.id.momment_item_item);
            holder.content = (TextView) convertView.findViewById(R.id.momment_item_content);
            holder.momment_item_favor_icon = (ImageView) convertView.findViewById(R.id.momment_item_favor_icon);
            holder.noScrollgridview = (NoScrollGridView) convertView.findViewById(R.id.noScrollgridview);

            holder.momment_item_video_layout = (RelativeLayout) convertView.findViewById(R.id.momment_item_video_layout);

            holder.moment_item_pic_one = (ImageView) convertView.findViewById(R.id.moment_item_pic_one);
            holder.moment_item_base_layout = (LinearLayout) convertView.findViewById(R.id.moment_item_base_layout);

            holder.momment_item_video_pic = (ImageView) convertView.findViewById(R.id.momment_item_video_pic);

            holder.moment_item_praise_layout1 = (AutoNextLineLinearlayout) convertView.findViewById(R.id.moment_item_praise_layout1);

            holder.moment_item_reply_layout = (CommentListView) convertView.findViewById(R.id.moment_item_reply_layout);

            holder.momment_item_comment_layout = (LinearLayout) convertView.findViewById(R.id.momment_item_comment_layout);
            holder.momment_item_like_layout = (LinearLayout) convertView.findViewById(R.id.momment_item_like_layout);
            holder.momment_item_share_layout = (LinearLayout) convertView.findViewById(R.id.momment_item_share_layout);
            holder.momment_certification_icon = (ImageView) convertView.findViewById(R.id.momment_certification_icon);
            holder.moments_oper_tv = (TextView) convertView.findViewById(R.id.moments_oper_tv);
            holder.moment_reply_opr_tv = (TextView) convertView.findViewById(R.id.moment_reply_opr_tv);
            holder.momment_item_report = (TextView) convertView.findViewById(R.id.momment_item_report);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final MomentsBean bean = (MomentsBean) items.get(position);
        if (!TextUtils.isEmpty(bean.getAvatar())) {
            ImageLoaderUtil.loadingImg(mContext, bean.getAvatar(), holder.avatar, R.drawable.user_icon_info_avatar_default, Util.toDip(40), Util.toDip(40));
        } else {
            holder.avatar.setImageResource(R.drawable.user_icon_info_avatar_default);
        }
        // The certification badge shows only when isVerify is exactly "2". Any other value,
        // including null, hides it.
        Util.setVisibility(holder.momment_certification_icon, TextUtils.equals("2", bean.getIsVerify()) ? View.VISIBLE : View.GONE);
        holder.name.setText(bean.getUser_name());
        holder.name.setTextColor(selectColor);
        holder.momment_item_report.setTextColor(selectColor);
        // create_time holds seconds and is scaled to milliseconds, so "1500000000" becomes
        // 1500000000000. Long.parseLong throws if the value is null or not numeric.
        holder.time.setText(DataConvertUtil.getRefrshTime(Long.parseLong(bean.getCreate_time()) * 1000, "yyyy-MM-dd"));

        final TextView content = holder.content;
        final CommentListView commentLayout = holder.moment_item_reply_layout;

        holder.content.setText(bean.getContent());
        // Text is set first, then the no-op task defers the line-count check to onPostExecute on
        // the main thread. This gives the TextView a chance to be laid out, since getLineCount
        // reports 0 before layout.
        new myAsyncTask(position, holder.moments_oper_tv, holder.content).execute();


        holder.momment_item_favor_icon.setImageResource(TextUtils.equals("1", bean.getIs_praised()) ? R.drawable.moments_favored_icon : R.drawable.moments_favor_icon);

        // Picture posts win over video posts. One picture goes to the single ImageView; two or
        // more get a new MomentsPicsAdapter on the grid on every bind. Each branch hides the other
        // media views because the row may be recycled.
        if (TextUtils.equals("1", bean.getIs_have_indexpic()) && bean.getPics() != null && bean.getPics().size() > 0) {
            Util.setVisibility(holder.momment_item_video_layout, View.GONE);
            if (bean.getPics().size() == 1) {
                Util.setVisibility(holder.noScrollgridview, View.GONE);
                Util.setVisibility(holder.moment_item_pic_one, View.VISIBLE);
                IndexPicBean indexPicBean = bean.getPics().get(0);
                MomentJsonParse.setImgView(sign, mContext, indexPicBean, holder.moment_item_pic_one);
            } else {
                Util.setVisibility(holder.noScrollgridview, View.VISIBLE);
                Util.setVisibility(holder.moment_item_pic_one, View.GONE);
                MomentsPicsAdapter adapter = new MomentsPicsAdapter(mContext, sign, bean.getPics());
                holder.noScrollgridview.setAdapter(adapter);
            }
        } else if (TextUtils.equals("1", bean.getIs_have_video()) && bean.getVideos() != null) {
            Util.setVisibility(holder.noScrollgridview, View.GONE);
            Util.setVisibility(holder.moment_item_pic_one, View.GONE);
            Util.setVisibility(holder.momment_item_video_layout, View.VISIBLE);
            MomentJsonParse.loadImage(mContext, bean.getVideos().getImg(), holder.momment_item_video_pic, Util.toDip(160), Util.toDip(86), 0);
        } else {
            Util.setVisibility(holder.noScrollgridview, View.GONE);
            Util.setVisibility(holder.momment_item_video_layout, View.GONE);
            Util.setVisibility(holder.moment_item_pic_one, View.GONE);
        }

        // The praise-and-comment block is shown when at least one of the two lists is non-empty.
        // Each list then toggles its own sub-view.
        if ((bean.getPraise_user() != null && bean.getPraise_user().size() > 0) ||
                (bean.getComment() != null && bean.getComment().size() > 0)) {
            Util.setVisibility(holder.moment_item_base_layout, View.VISIBLE);
            if (bean.getPraise_user() != null && bean.getPraise_user().size() > 0) {
                Util.setVisibility(holder.moment_item_praise_layout1, View.VISIBLE);
                // Clears avatars from the previous bind before re-adding. The moments_empty view
                // is always the first child, followed by one avatar per praising user in list
                // order.
                holder.moment_item_praise_layout1.removeAllViews();

                View view = LayoutInflater.from(mContext).inflate(R.layout.moments_empty, null);
                holder.moment_item_praise_layout1.addView(view);

                int size = bean.getPraise_user().size();
                for (int i = 0; i < size; i++) {
                    final PraiseItemBean itemBean = bean.getPraise_user().get(i);
                    View praiseView = LayoutInflater.from(mContext).inflate(R.layout.moment_praise_item, null);
                    RoundedImageView circleImageView = (RoundedImageView) praiseView.findViewById(R.id.moments_praise_photo);
                    ImageLoaderUtil.loadingImg(mContext, itemBean.getAvatar(), circleImageView, R.drawable.user_icon_info_avatar_default, Util.toDip(20), Util.toDip(20));
                    holder.moment_item_praise_layout1.addView(praiseView);
                    // Each avatar opens that user's community home page, passing user_id in the
                    // bundle.
                    praiseView.setOnClickListener(new OnClickEffectiveListener() {
                        @Override
                        public void onClickEffective(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("user_id", itemBean.getUser_id());
                            Go2Util.goTo(mContext, Go2Util.join(modulSignForCommunity, "CommunityHomePage", null), "", "", bundle);
                        }
                    });
                }
            } else {
                Util.setVisibility(holder.moment_item_praise_layout1, View.GONE);
            }

            // 显示评论信息
            if (bean.getComment() != null && bean.getComment().size() > 0) {
                // Comment lists longer than three get the toggle. commentMap decides whether all
                // comments show with "收起评论" or only the first three show with a "全部评论(n)" count;
                // with 5 comments and a true entry the label reads "全部评论(5)". Lists of three or
                // fewer always show in full with the toggle hidden.
                if (bean.getComment().size() > 3) {
                    holder.moment_reply_opr_tv.setVisibility(View.VISIBLE);
                    if (commentMap.get(position) == null || !commentMap.get(position)) {
                        holder.moment_item_reply_layout.setDatas(bean.getComment());
                        holder.moment_reply_opr_tv.setText("收起评论");
                    } else {
                        holder.moment_item_reply_layout.setDatas(bean.getComment().subList(0, 3));
                        holder.moment_reply_opr_tv.setText("全部评论(" + bean.getComment().size() + ")");
                    }
                } else {
                    holder.moment_reply_opr_tv.setVisibility(View.GONE);
                    holder.moment_item_reply_layout.setDatas(bean.getComment());
                }
                Util.setVisibility(holder.moment_item_reply_layout, View.VISIBLE);
                holder.moment_item_reply_layout.setSign(modulSignForCommunity);
            } else {
                Util.setVisibility(holder.moment_item_reply_layout, View.GONE);
                holder.moment_reply_opr_tv.setVisibility(View.GONE);
            }

            // Tapping a comment opens the MomentReply page in reply mode. The bundle carries the
            // post id, the tapped comment's id, sendReply=true and this row's position, and goes
            // through LoginUtil.goLoginGo2.
            holder.moment_item_reply_layout.setOnItemClickListener(new CommentListView.OnItemClickListener() {

                @Override
                public void onItemClick(int position1, CommentItemBean mbean) {
                    if (bean != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("post_id", bean.getId());
                        bundle.putString("reply_id", mbean.getComment_id());
                        bundle.putBoolean("sendReply", true);
                        bundle.putInt("position", position);
                        LoginUtil.goLoginGo2(mContext, sign, "MomentReply", bundle);
                    }
                }
            });

        } else {
            Util.setVisibility(holder.moment_item_base_layout, View.GONE);
        }

        // 进入个人主页
        holder.avatar.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("user_id", bean.getUser_id());
                Go2Util.goTo(mContext, Go2Util.join(modulSignForCommunity, "CommunityHomePage", null), "", "", bundle);

            }
        });
        // 回复评论
        holder.momment_item_comment_layout.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                if (bean != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("post_id", bean.getId());
                    bundle.putInt("position", position);
                    LoginUtil.goLoginGo2(mContext, sign, "MomentReply", bundle);
                }
            }
        });
        // 点赞
        holder.momment_item_like_layout.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                // With no user token, login is launched through a Handler one second later. On
                // login success the praise request is sent. With a token, the request goes out
                // immediately using the post's current is_praised value.
                if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
                    // A no-argument Handler is bound to the Looper of the thread that created it.
                    // Here that is the thread handling the click.
                    Handler handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            LoginUtil.getInstance(mContext).goLogin(sign, new ILoginListener() {
                                @Override
                                public void onLoginSuccess(Context mContext) {
                                    praiseAction(position, bean.getId(), bean.getIs_praised());
                                }
                            });
                        }
                    };
                    handler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    praiseAction(position, bean.getId(), bean.getIs_praised());
                }
            }
        });
        // 分享
        holder.momment_item_share_layout.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                share(bean);
            }
        });

        // 举报或者删除
        if (TextUtils.equals("1", bean.getMy_post())) {
            holder.momment_item_report.setText(Util.getString(R.string.moments_delete));
        } else {
            holder.momment_item_report.setText(Util.getString(R.string.moments_report));
        }
        holder.momment_item_report.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                if (TextUtils.equals("1", bean.getMy_post())) {
                    // Same delayed-login pattern as praise: deletion runs after login succeeds, or
                    // at once if a token already exists.
                    if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
                        Handler handler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                LoginUtil.getInstance(mContext).goLogin(sign, new ILoginListener() {
                                    @Override
                                    public void onLoginSuccess(Context mContext) {
                                        deleteAction(position, bean.getId());
                                    }
                                });
                            }
                        };
                        handler.sendEmptyMessageDelayed(0, 1000);
                    } else {
                        deleteAction(position, bean.getId());
                    }
                } else {
                    // Report goes to the community module's CommunitySubmitReport page. The bundle
                    // carries the post content and id, and "forum" is built by
                    // ConvertUtils.outFirstNotEmpty from the navBarTitle and name attributes.
                    Bundle bundle = new Bundle();
                    bundle.putString("forum", ConvertUtils.outFirstNotEmpty(ConfigureUtils.getMultiValue(module_data, "attrs/navBarTitle", ""), ConfigureUtils.getMultiValue(module_data, "name", "")));
                    bundle.putString("content", bean.getContent());
                    bundle.putString("id", bean.getId());
                    LoginUtil.goLoginGo2(mContext, modulSignForCommunity, "CommunitySubmitReport", bundle);
                }
            }
        });
        // 全文
        holder.moments_oper_tv.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                // Flips the collapsed state for this position and applies it directly to the
                // captured TextView, without rebinding the row. true goes to unlimited lines with
                // "收起", false goes back to three lines with "全文". The size check skips the toggle
                // while the map is empty.
                if (spreadMap != null && spreadMap.size() > 0) {
                    boolean spread = spreadMap.get(position);
                    if (spread) {
                        content.setMaxLines(Integer.MAX_VALUE);
                        spreadMap.put(position, false);
                        ((TextView) v).setText("收起");
                    } else {
                        content.setMaxLines(3);
                        spreadMap.put(position, true);
                        ((TextView) v).setText("全文");
                    }
                }

            }
        });

        // 全部评论
        holder.moment_reply_opr_tv.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                // Nothing to toggle without comments. Otherwise the state is flipped and the
                // captured comment list is refilled with either all comments or the first three.
                if (bean.getComment() == null || bean.getComment().size() == 0) {
                    return;
                }
                if (commentMap != null && commentMap.size() > 0) {
                    boolean commentopr = commentMap.get(position);
                    if (commentopr) {
                        commentLayout.setDatas(bean.getComment());
                        commentMap.put(position, false);
                        ((TextView) v).setText("收起评论");
                    } else {
                        // subList(0, 3) is only reached here after getView showed this toggle,
                        // which it does only for lists longer than three.
                        commentLayout.setDatas(bean.getComment().subList(0, 3));
                        commentMap.put(position, true);
                        ((TextView) v).setText("全部评论(" + bean.getComment().size() + ")");
                    }
                }
            }
        });


        // 视频
        holder.momment_item_video_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Playback starts only when an m3u8 URL is present. The player always receives a
                // fixed 4:3 ratio, and the post text as its title.
                if (bean.getVideos() != null && !TextUtils.isEmpty(bean.getVideos().getM3u8())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", bean.getVideos().getM3u8());
                    bundle.putString("ratio_width", "4");
                    bundle.putString("ratio_height", "3");
                    bundle.putString("title", bean.getContent());
                    bundle.putString("pic_url", bean.getIndexpic());
                    bundle.putString("content_url", bean.getContent_url());
                    Go2Util.goTo(mContext, Go2Util.join(sign, "VideoPlayer", null), "", "", bundle);
                }
            }
        });

        return convertView;
    }


    /**
     * Does no background work. It exists so onPostExecute runs later on the main thread, after
     * getView has returned.
     */
    private class myAsyncTask extends AsyncTask<Void, Void, Void> {
        TextView mOpenCloseDetail;
        TextView mContent;
        int position;

        myAsyncTask(int position, TextView mOpenCloseDetail, TextView mContent) {
            this.mOpenCloseDetail = mOpenCloseDetail;
            this.mContent = mContent;
            this.position = position;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Text longer than three lines shows the toggle, with its state taken from spreadMap
            // (a null entry counts as expanded). Text of three lines or fewer is capped at three
            // and the toggle is hidden.
            if (mContent.getLineCount() > 3) {
                if (spreadMap.get(position) != null && spreadMap.get(position)) {
                    mContent.setMaxLines(3);
                    mOpenCloseDetail.setText("全文");
                } else {
                    mContent.setMaxLines(Integer.MAX_VALUE);
                    mOpenCloseDetail.setText("收起");
                }

                mOpenCloseDetail.setVisibility(View.VISIBLE);
            } else {
                mContent.setMaxLines(3);
                mOpenCloseDetail.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the share bundle from the post. Both title and content are the post text, and
     * content_url falls back to Variable.SHARE_URL_DEFAULT when the post has none. A null bean
     * does nothing.
     */
    public void share(MomentsBean bean) {
        if (bean != null) {
            Bundle bundle = new Bundle();
            String url = TextUtils.isEmpty(bean.getContent_url()) ? Variable.SHARE_URL_DEFAULT : bean.getContent_url();
            bundle.putString("content", bean.getContent());

            bundle.putString("module", "common");
            bundle.putString("pic_url", bean.getIndexpic());
            bundle.putString("title", bean.getContent());
            bundle.putString("content_url", url);

            Go2Util.goShareActivity(mContext, sign, bundle, null);
        }
    }

    // 点赞
    private void praiseAction(int position, String post_id, String isPraise) {
        String url;
        String op = TextUtils.equals("1", isPraise) ? "&op=del" : "";
        url = ConfigureUtils.getUrl(api_data, "momentsPraise") + "&post_id=" + post_id + op;

        DataRequestUtil.getInstance(mContext).request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                // Only a response that passes ValidateHelper shows the toast and posts the success
                // event. Other responses are dropped silently, and no error listener is passed.
                if (ValidateHelper.isHogeValidData(mContext, response)) {
                    String tishi = TextUtils.equals("1", isPraise) ? "取消点赞成功" : "点赞成功";
                    CustomToast.showToast(mContext, tishi, 0);
                    EventUtil.getInstance().post(sign, "success", position);
                }
            }
        }, null);

    }

    // 删除
    private void deleteAction(int position, String post_id) {
        // The delete URL is the configured momentsDelete URL with the post id appended. The call
        // is made the same way as the praise request.
        String url = ConfigureUtils.getUrl(api_data, "momentsDelete") + "&post_id=" + post_id;
        DataRequestUtil.getInstance(mContext).request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                JSONObject object = null;
                try {
                    object = new JSONObject(response);
                    // ErrorCode "0" counts as success. Any other code, or a body that fails to
                    // parse as JSON, shows the failure toast.
                    if (TextUtils.equals("0", JsonUtil.parseJsonBykey(object, "ErrorCode"))) {
                        CustomToast.showToast(mContext, "删除成功", 0);
                    } else {
                        CustomToast.showToast(mContext, "删除失败", 0);
                    }
                } catch (Exception e) {
                    CustomToast.showToast(mContext, "删除失败", 0);
                }
                // The event is posted after every response, whether or not deletion succeeded.
                EventUtil.getInstance().post(sign, "success", position);
            }
        }, null);

    }
}
