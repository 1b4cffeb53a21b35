/*
 * Holds one comment as plain string fields, each written by its setter and read by its getter.
 * Nothing is parsed or checked, and a field stays null until its setter runs. Times and flags stay
 * as the strings they were given.
 */
package com.zenbefen.android.factory.bean;

public class CommentItemBean {
    private String id;
    private String content;
    private String userid;
    private String username;
    private String avatar;
    /**
     * Kept apart from id, so a comment can carry a second id next to its own.
     */
    private String comment_id;
    private String reply_uid;
    /**
     * The name of the user being replied to, next to reply_uid.
     */
    private String reply_uname;
    private String post_content;
    private String noticetype;
    /**
     * A string, used as it was received.
     */
    private String create_time;
    /**
     * A string too, not a boolean.
     */
    private String isVerify;

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getComment_id() {
        return comment_id;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }

    public void setReply_uid(String reply_uid) {
        this.reply_uid = reply_uid;
    }

    public String getReply_uname() {
        return reply_uname;
    }

    public void setReply_uname(String reply_uname) {
        this.reply_uname = reply_uname;
    }

    public String getPost_content() {
        return post_content;
    }

    public void setPost_content(String post_content) {
        this.post_content = post_content;
    }

    public String getNoticetype() {
        return noticetype;
    }

    public void setNoticetype(String noticetype) {
        this.noticetype = noticetype;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getIsVerify() {
        return isVerify;
    }

    public void setIsVerify(String isVerify) {
        this.isVerify = isVerify;
    }
}
