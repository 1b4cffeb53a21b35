/*
 * One post with its author, text, counts and flags, plus nested media and reactions: pictures as
 * IndexPicBean, a video as MomentsVideoBean, praising users as PraiseItemBean and comments as
 * CommentItemBean. Scalar values, counts and yes/no flags included, are all held as text, so
 * callers compare them as strings and parse counts themselves. The lists and the video are null
 * until set.
 */
package com.zenbefen.android.factory.bean;

import java.util.ArrayList;

public class MomentsBean {
    private String id;
    private String content;
    private String user_id;
    private String user_name;
    private String avatar;
    /**
     * A count held as text, so any arithmetic on it needs parsing first.
     */
    private String num;
    private String create_time;
    private String content_url;
    /**
     * A flag held as text; compare it with string equality, such as "1".equals(...), which also
     * copes with null.
     */
    private String is_praised;
    private String isVerify;
    private String my_post;
    private String forum_id;
    private String pics_num;
    /**
     * Text flags for whether indexpic and videos carry something; they are set independently of
     * those fields, so the two can disagree if the source does.
     */
    private String is_have_indexpic;
    private String is_have_video;
    private String indexpic;
    /**
     * Each picture keeps its own address and size as text.
     */
    private ArrayList<IndexPicBean> pics;
    /**
     * Users who praised this post; the getter returns this list itself, not a copy.
     */
    private ArrayList<PraiseItemBean> praise_user;
    /**
     * Comment items; like the other lists here, handed out by reference, so changes through the
     * getter change the post.
     */
    private ArrayList<CommentItemBean> comment;
    /**
     * Set only when the post has a video, else null.
     */
    private MomentsVideoBean videos;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getContent_url() {
        return content_url;
    }

    public void setContent_url(String content_url) {
        this.content_url = content_url;
    }

    public String getIs_praised() {
        return is_praised;
    }

    public void setIs_praised(String is_praised) {
        this.is_praised = is_praised;
    }

    public String getIsVerify() {
        return isVerify;
    }

    public void setIsVerify(String isVerify) {
        this.isVerify = isVerify;
    }

    public String getMy_post() {
        return my_post;
    }

    public void setMy_post(String my_post) {
        this.my_post = my_post;
    }

    public void setForum_id(String forum_id) {
        this.forum_id = forum_id;
    }

    public void setPics_num(String pics_num) {
        this.pics_num = pics_num;
    }

    public String getIs_have_indexpic() {
        return is_have_indexpic;
    }

    public void setIs_have_indexpic(String is_have_indexpic) {
        this.is_have_indexpic = is_have_indexpic;
    }

    public String getIs_have_video() {
        return is_have_video;
    }

    public void setIs_have_video(String is_have_video) {
        this.is_have_video = is_have_video;
    }

    public String getIndexpic() {
        return indexpic;
    }

    public void setIndexpic(String indexpic) {
        this.indexpic = indexpic;
    }

    public ArrayList<IndexPicBean> getPics() {
        return pics;
    }

    public void setPics(ArrayList<IndexPicBean> pics) {
        this.pics = pics;
    }

    public ArrayList<PraiseItemBean> getPraise_user() {
        return praise_user;
    }

    public void setPraise_user(ArrayList<PraiseItemBean> praise_user) {
        this.praise_user = praise_user;
    }

    public ArrayList<CommentItemBean> getComment() {
        return comment;
    }

    public void setComment(ArrayList<CommentItemBean> comment) {
        this.comment = comment;
    }

    public MomentsVideoBean getVideos() {
        return videos;
    }

    public void setVideos(MomentsVideoBean videos) {
        this.videos = videos;
    }
}
