/*
 * One user who praised a post: user id, name, avatar and the post's id, all as text. MomentsBean
 * keeps a list of these in praise_user.
 */
package com.zenbefen.android.factory.bean;

public class PraiseItemBean {
    private String user_id;
    private String user_name;
    private String avatar;
    private String post_id;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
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

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }
}
