/*
 * Turns the JSON text of a list of moments into MomentsBean objects with nested pictures, one
 * video, comments and praising users, and sizes and loads a moment image into an ImageView.
 * getMomentsList walks the outer array. For each item it fills the flat fields, then parses each
 * nested part in its own try block, so a broken part leaves that field unset and the rest of the
 * item is kept. Comment text goes through getReplyList, and each picture object goes through
 * parseImages. setImgView sizes the view from the stored picture size and calls loadImage, which
 * hands the URL and sizes to ImageLoaderUtil.
 */
package com.zenbefen.android.factory.parse;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenbefen.android.factory.bean.CommentItemBean;
import com.zenbefen.android.factory.bean.IndexPicBean;
import com.zenbefen.android.factory.bean.MomentsBean;
import com.zenbefen.android.factory.bean.MomentsVideoBean;
import com.zenbefen.android.factory.bean.PraiseItemBean;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.json.JsonUtil;
import com.zenbefen.android.factory.util.ui.ImageLoaderUtil;
import com.zenbefen.android.factory.util.ui.ThemeUtil;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.util.ConvertUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MomentJsonParse {

	/**
	 * Returns an empty list, never null, when data is not a JSON array. An exception outside the
	 * inner try blocks ends the loop, but items added before it are kept.
	 */
	public static ArrayList<MomentsBean> getMomentsList(String data) {
		ArrayList<MomentsBean> momentsList = new ArrayList<MomentsBean>();
		MomentsBean momentsItem;
		try {
			JSONArray array = new JSONArray(data);
			int len = array.length();
			for (int i = 0; i < len; i++) {
				momentsItem = new MomentsBean();
				JSONObject item = array.getJSONObject(i);
				momentsItem.setId(JsonUtil.parseJsonBykey(item, "id"));
				momentsItem.setContent(JsonUtil.parseJsonBykey(item, "content"));
				momentsItem.setUser_name(JsonUtil.parseJsonBykey(item, "user_name"));
				momentsItem.setUser_id(JsonUtil.parseJsonBykey(item, "user_id"));
				momentsItem.setForum_id(JsonUtil.parseJsonBykey(item, "forum_id"));
				momentsItem.setPics_num(JsonUtil.parseJsonBykey(item, "pics_num"));
				momentsItem.setIs_have_indexpic(JsonUtil.parseJsonBykey(item, "is_have_indexpic"));
				momentsItem.setIs_have_video(JsonUtil.parseJsonBykey(item, "is_have_video"));
				momentsItem.setCreate_time(JsonUtil.parseJsonBykey(item, "create_time"));
				momentsItem.setContent_url(JsonUtil.parseJsonBykey(item, "content_url"));
				momentsItem.setIs_praised(JsonUtil.parseJsonBykey(item, "is_praised"));
				momentsItem.setIsVerify(JsonUtil.parseJsonBykey(item, "isVerify"));
				momentsItem.setMy_post(JsonUtil.parseJsonBykey(item, "my_post"));
				try {
					JSONObject images_item = item.getJSONObject("avatar");
					if (images_item != null)
						momentsItem.setAvatar(JsonUtil.parseJsonBykey(images_item, "host")
								+ JsonUtil.parseJsonBykey(images_item, "dir")
								+ JsonUtil.parseJsonBykey(images_item, "filepath")
								+ JsonUtil.parseJsonBykey(images_item, "filename"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					JSONObject images_item = item.getJSONObject("indexpic");
					// Cover picture joined from the same four parts; unlike pics it keeps no size.
					if (images_item != null)
						momentsItem.setIndexpic(JsonUtil.parseJsonBykey(images_item, "host")
								+ JsonUtil.parseJsonBykey(images_item, "dir")
								+ JsonUtil.parseJsonBykey(images_item, "filepath")
								+ JsonUtil.parseJsonBykey(images_item, "filename"));
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					// data.contains tests the whole response text, not this item, so it skips the
					// work only when no item mentions the key; this item's own value makes the
					// real check.
					if (data.contains("pics") && !Util.isEmpty(JsonUtil.parseJsonBykey(item, "pics"))) {
						JSONArray images_array = item.getJSONArray("pics");
						ArrayList<IndexPicBean> images = new ArrayList<IndexPicBean>();
						// Each pics entry becomes one IndexPicBean, in array order.
						for (int j = 0; j < images_array.length(); j++) {
							JSONObject pics_item = images_array.getJSONObject(j);
							IndexPicBean images_item = parseImages(pics_item);
							images.add(images_item);
						}
						momentsItem.setPics(images);
					}
				} catch (Exception E) {
					E.printStackTrace();
				}
				
				try {
					if (data.contains("videos") && !Util.isEmpty(JsonUtil.parseJsonBykey(item, "videos"))) {
						JSONArray videos_array = item.getJSONArray("videos");
						// Only the first video in the array is kept.
						if(videos_array != null && videos_array.length() > 0) {
							JSONObject videos_item = videos_array.getJSONObject(0);
							MomentsVideoBean momentsVideoBean = new MomentsVideoBean();
							try {
								// A missing or malformed cover image leaves img unset, but m3u8 is
								// still stored.
								JSONObject images_item = videos_item.getJSONObject("img");
								if (images_item != null)
									momentsVideoBean.setImg(parseImages(images_item));
							} catch (Exception e) {
								e.printStackTrace();
							}
							momentsVideoBean.setM3u8(JsonUtil.parseJsonBykey(videos_item, "m3u8"));
							momentsItem.setVideos(momentsVideoBean);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					if (data.contains("comment") && !Util.isEmpty(JsonUtil.parseJsonBykey(item, "comment"))) {
						// The comment value is read back as text and parsed again by getReplyList
						// as a JSON array.
						momentsItem.setComment(getReplyList(JsonUtil.parseJsonBykey(item, "comment")));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					if (data.contains("praise_user") && !Util.isEmpty(JsonUtil.parseJsonBykey(item, "praise_user"))) {
						JSONArray praise_array = item.getJSONArray("praise_user");
						ArrayList<PraiseItemBean> praise_user = new ArrayList<PraiseItemBean>();
						int len1 = praise_array.length();
						for (int j = 0; j < len1; j++) {
							PraiseItemBean praiseItemBean = new PraiseItemBean();
							JSONObject item_praise = praise_array.getJSONObject(j);
							// Each praising user keeps an id, name and post id, plus an avatar
							// when one can be read.
							praiseItemBean.setUser_id(JsonUtil.parseJsonBykey(item_praise, "user_id"));
							praiseItemBean.setUser_name(JsonUtil.parseJsonBykey(item_praise, "user_name"));
							praiseItemBean.setPost_id(JsonUtil.parseJsonBykey(item_praise, "post_id"));
							try {
								JSONObject images_item = item_praise.getJSONObject("avatar");
								if (images_item != null)
									praiseItemBean.setAvatar(JsonUtil.parseJsonBykey(images_item, "host")
											+ JsonUtil.parseJsonBykey(images_item, "dir")
											+ JsonUtil.parseJsonBykey(images_item, "filepath")
											+ JsonUtil.parseJsonBykey(images_item, "filename"));
							} catch (Exception e) {
								e.printStackTrace();
							}
							praise_user.add(praiseItemBean);
						}
						momentsItem.setPraise_user(praise_user);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				momentsList.add(momentsItem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return momentsList;
	}
	
	/**
	 * Parses a JSON array text of comments, storing to_user_id and to_user_name in the reply
	 * fields. It returns an empty list, not null, for text that is not an array, and keeps the
	 * items parsed before any failure.
	 */
	public static ArrayList<CommentItemBean> getReplyList(String data) {
		ArrayList<CommentItemBean> replyList = new ArrayList<CommentItemBean>();
		CommentItemBean ReplyBean;
		try {
			JSONArray array = new JSONArray(data);
			int len = array.length();
			for (int i = 0; i < len; i++) {
				ReplyBean = new CommentItemBean();
				JSONObject item = array.getJSONObject(i);
				ReplyBean.setId(JsonUtil.parseJsonBykey(item, "id"));
				ReplyBean.setContent(JsonUtil.parseJsonBykey(item, "content"));
				ReplyBean.setUserid(JsonUtil.parseJsonBykey(item, "user_id"));
				ReplyBean.setUsername(JsonUtil.parseJsonBykey(item, "user_name"));
				ReplyBean.setReply_uid(JsonUtil.parseJsonBykey(item, "to_user_id"));
				ReplyBean.setComment_id(JsonUtil.parseJsonBykey(item, "comment_id"));
				ReplyBean.setReply_uname(JsonUtil.parseJsonBykey(item, "to_user_name"));
				ReplyBean.setPost_content(JsonUtil.parseJsonBykey(item, "post_content"));
				ReplyBean.setNoticetype(JsonUtil.parseJsonBykey(item, "noticetype"));
				ReplyBean.setCreate_time(JsonUtil.parseJsonBykey(item, "create_time"));
				ReplyBean.setIsVerify(JsonUtil.parseJsonBykey(item, "isVerify"));
				
				try {
					// Avatar URL joined from the four parts, as for moments.
					JSONObject img_item = item.getJSONObject("avatar");
					if (img_item != null)
						ReplyBean.setAvatar(JsonUtil.parseJsonBykey(img_item, "host")
								+ JsonUtil.parseJsonBykey(img_item, "dir")
								+ JsonUtil.parseJsonBykey(img_item, "filepath")
								+ JsonUtil.parseJsonBykey(img_item, "filename"));
				} catch (Exception e) {
					e.printStackTrace();
				}

				replyList.add(ReplyBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return replyList;
	}

	/**
	 * The URL is the four path parts joined in order. Height and width are copied as strings only
	 * when the key exists; they are left unset when absent and set to "0" when reading fails.
	 */
	public static IndexPicBean parseImages(JSONObject pics_item) {
		IndexPicBean ImageBean = new IndexPicBean();
		String url = JsonUtil.parseJsonBykey(pics_item, "host")
				+ JsonUtil.parseJsonBykey(pics_item, "dir")
				+ JsonUtil.parseJsonBykey(pics_item, "filepath")
				+ JsonUtil.parseJsonBykey(pics_item, "filename");
		ImageBean.setUrl(url);
		try {
			if(pics_item.has("imgheight")){
				ImageBean.setImgheight(JsonUtil.parseJsonBykey(pics_item, "imgheight"));
			}
		} catch (Exception e) {
			ImageBean.setImgheight("0");
		}
		try {
			if(pics_item.has("imgwidth")){
				ImageBean.setImgwidth(JsonUtil.parseJsonBykey(pics_item, "imgwidth"));
			}
		} catch (Exception e) {
			ImageBean.setImgwidth("0");
		}
		
		return ImageBean;
	}
	
	public static void loadImage(Context mContext, final IndexPicBean imagesData, ImageView imageView,int imageWidth,int imageHeight,int default_pic){
		// Passing 0 selects the ImageLoaderUtil.loading_50 placeholder.
		if(default_pic==0){
			default_pic = ImageLoaderUtil.loading_50;
		}
		// The placeholder is shown and nothing is loaded when there is no bean or when
		// Util.isActivityRun returns true for the context.
		if (imagesData == null || Util.isActivityRun(mContext)) {
			ThemeUtil.setImageResource(mContext, imageView, default_pic);
			return;
		}
		if(TextUtils.isEmpty(imagesData.getUrl())){
			ThemeUtil.setImageResource(mContext, imageView, default_pic);
			return;
		}
		HashMap<String, Object> options = new HashMap<String, Object>();
		options.put(ImageLoaderUtil.IMAGE_URL, TextUtils.isEmpty(imagesData.getUrl()) ? ""
				: imagesData.getUrl());
		int width=0;
		// An empty stored width or height becomes 0: width "640" with an empty height gives an
		// original size of "640,0".
		if(!TextUtils.isEmpty(imagesData.getImgwidth())){
			width=ConvertUtils.toInt(imagesData.getImgwidth());
		}
		int height=0;
		if(!TextUtils.isEmpty(imagesData.getImgheight())){
			height=ConvertUtils.toInt(imagesData.getImgheight());
		}
		options.put(ImageLoaderUtil.PLEASE_HOLDER,default_pic);
		// Sizes go to the loader as "width,height" strings: the stored size first, then the target
		// view size.
		options.put(ImageLoaderUtil.ORIGINAL_WIDTH_HEIGHT,width+","+height);
		options.put(ImageLoaderUtil.WIDTH_HEIGHT,imageWidth+","+imageHeight);
		ImageLoaderUtil.loadingImg(mContext, imageView, options, null);
	}
	
	public static void setImgView(final String sign,final Context mContext,final IndexPicBean pic,ImageView img){
        int pics_width = ConvertUtils.toInt(pic.getImgwidth());
        int pics_height = ConvertUtils.toInt(pic.getImgheight());
        // WIDTH is Variable.WIDTH less 124 dp, converted with Util.dip2px; it is the widest size
        // kept as is.
        int WIDTH = Variable.WIDTH-Util.dip2px(124.0F);
        int real_width = Util.toDip(120.0F);
        int real_height = Util.toDip(180.0F);

		// A zero width or height means the size is not known, so a fixed 120x180 dp box is used.
		if(pics_width ==0 || pics_height==0){
            LinearLayout.LayoutParams imgLp = new LinearLayout.LayoutParams(real_width, real_height);
            imgLp.setMargins(0,Util.toDip(12.0F),0,0);
            img.setLayoutParams(imgLp);
            loadImage(mContext, pic, img,real_width,real_height,0);
        } else {
            // Oversized images are scaled down, keeping their aspect ratio
            if (pics_width > WIDTH) {
                // Worked example with WIDTH 900 and a 1200x800 image: 1200 > 900, 26% gives 312,
                // which fits, so the height is 800 * 312 / 1200 = 208. A 4000 px wide image gives
                // 1040, which is over 900, so the width drops to 450.
                real_width = (int) (pics_width * 0.26);
                if (real_width > WIDTH) {
                    real_width = (int) (WIDTH * 0.5);
                }
                // Multiplies before dividing in integer arithmetic, so the ratio is kept and the
                // result rounds down.
                real_height = pics_height * real_width / pics_width;
            } else {
                // Images no wider than WIDTH are shown at their stored pixel size.
                real_width = pics_width;
                real_height = pics_height;
            }
            LinearLayout.LayoutParams imgLp = new LinearLayout.LayoutParams(real_width, real_height);
            imgLp.setMargins(0,Util.toDip(12.0F),0,0);
            img.setLayoutParams(imgLp);
            loadImage(mContext, pic, img,real_width,real_height,0);
        }
	    // A tap opens the target joined from sign and "ImageViewer", passing the picture URL as
	    // "url" in the bundle.
	    img.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                if(pic!=null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url",pic.getUrl());
                    Go2Util.goTo(mContext,Go2Util.join(sign,"ImageViewer", null),"","",bundle);
                }
            }
        });
    }
}
