/*
 * Screen for composing a moments post made of text, up to nine photos or one video, and an
 * optional location, which it sends as a multipart request while the action bar shows upload
 * progress. Photos are held as file paths in the shared static list Bimp.drr. A video is held as a
 * thumbnail Bitmap in videoList, with its path in videoUrl. The grid adapter shows photo tiles
 * first and the video tile after them. Camera and picker results come back through
 * onActivityResult, which fills these holders and refreshes the grid, while checkPicAndVideoNum
 * keeps photos and a video from being mixed. Upload callbacks only post messages to handler, and
 * on success the shared photo list is cleared and the activity finishes.
 */
package com.zenbefen.android.factory;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.zenbefen.android.factory.adapter.DataListAdapter;
import com.zenbefen.android.factory.base.BaseApplication;
import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.constants.CameraConfig;
import com.zenbefen.android.factory.images.Bimp;
import com.zenbefen.android.factory.listeners.OnClickEffectiveListener;
import com.zenbefen.android.factory.modmomentsstyle1.R;
import com.zenbefen.android.factory.ui.views.NoScrollGridView;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.util.ui.ImageLoaderUtil;
import com.zenbefen.android.factory.util.ui.ImagePathUtil;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.widget.MMAlert;
import com.zenbefen.android.library.EventUtil;
import com.zenbefen.android.library.baidumap.bean.CurrentLocationListener;
import com.zenbefen.android.library.baidumap.util.LocationUtil;
import com.zenbefen.android.util.CustomToast;
import com.zenbefen.android.util.StorageUtils;
import com.zenbefen.android.util.bitmap.BitmapCompressUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class ModMomentsStyle1ReleaseActivity extends BaseSimpleActivity {

    private EditText edit_content;
    private NoScrollGridView noScrollgridview;
    private LinearLayout location_layout;
    private ProgressBar loading_progress;
    private TextView detail_location;
    private ImageView send_btn;
    private GridViewPicAdapter gridViewAdapter;
    /**
     * Ids that initActionBar attaches to the cancel and publish views; onMenuClick switches on
     * them to tell the two apart.
     */
    private final int MENU_CANCLE = 1002;
    private final int MENU_SEND = 1003;
    private ScrollView scrollView;
    /**
     * Becomes true only when an address is shown. It decides whether upLoadData sends latitude and
     * longitude, and whether tapping the location chip removes the location or fetches a new one.
     */
    protected boolean location_is_add = false;
    protected String latitude = "";
    protected String longitude = "";
    /**
     * A non-empty value means a video is attached. checkPicAndVideoNum and upLoadData both test
     * this value, and it is cleared to "" whenever a thumbnail can't be made or the video tile is
     * deleted.
     */
    private String videoUrl;/*视频资源*/
    /**
     * Path of the JPEG thumbnail that MySavePic writes on its background thread. upLoadData sends
     * it as the video image when it is non-empty.
     */
    private String video_filepath = "";/*视频预览图*/
    private static final int IMAGE_CAPTURE_CODE = 11;
    private static final int VIDEO_CAPTURE_CODE = 12;
    private static final int VIDEO_CODE = 13;
    /**
     * Timestamped target file that the camera writes into. It is set before the capture intent is
     * started and read back in onActivityResult for IMAGE_CAPTURE_CODE.
     */
    private String imgPath;
    private String filepath;
    protected String fileDir;
    private final boolean mIsKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

    private int currentCount = 0;
    /**
     * Bound to the thread that builds the activity. Message 0 means the upload succeeded, 1 means
     * it failed, and 2 carries the upload progress in arg1.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showToast(R.string.edit_success, 102);
                    actionBar.hideProgress();
                    // The shared photo list is emptied before finish, so the next compose screen
                    // opens with nothing preselected.
                    clearCurrentPics();
                    // Resetting this flag lets the publish button start a new upload; on failure
                    // the user can retry with the same content.
                    isUploading = false;
                    // Reports success under this screen's sign to any EventUtil subscribers. The
                    // registration made in onCreate is undone in onDestroy.
                    EventUtil.getInstance().post(sign, "success", 0);
                    finish();
                    break;
                case 1:
                    showToast(R.string.edit_error, 101);
                    actionBar.hideProgress(false);
                    isUploading = false;
                    break;
                case 2:
                    currentCount = msg.arg1;
                    actionBar.setProgress(currentCount);
                    break;
            }
        }
    };
    private int grid_height;
    private int countnum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moments_send_layout);
        initActionBarProgressBar();
        EventUtil.getInstance().register(this);
        assignViews();
        setListener();
        // location_is_add starts out false, so this call begins fetching the current location as
        // soon as the screen opens.
        onGetLocation();
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        actionBar.setTitle(Util.getString(R.string.moments_edit_title));
        actionBar.removeAllLeftView();
        TextView cancleTv = Util.getNewTextView(mContext);
        cancleTv.setTextSize(16);
        cancleTv.setText(Util.getString(R.string.cancle));
        // The title colour comes from the module config. It falls back to the global config value,
        // and then to white.
        cancleTv.setTextColor(ConfigureUtils.getMultiColor(module_data, "attrs/navBarTitleColor", ConfigureUtils.getMultiValue(ConfigureUtils.config_map,
                "attrs/navBarTitleColor", "#ffffff")));
        cancleTv.setPadding(Util.toDip(20), 0, 0, 0);
        cancleTv.setGravity(Gravity.CENTER);
        actionBar.addLeftView(MENU_CANCLE, cancleTv, false);

        TextView sendTv = Util.getNewTextView(mContext);
        sendTv.setTextSize(16);
        sendTv.setText(Util.getString(R.string.edit_publish));
        sendTv.setTextColor(ConfigureUtils.getMultiColor(module_data, "attrs/navBarTitleColor", ConfigureUtils.getMultiValue(ConfigureUtils.config_map,
                "attrs/navBarTitleColor", "#ffffff")));
        sendTv.setPadding(0, 0, Util.toDip(15), 0);
        sendTv.setGravity(Gravity.CENTER);
        actionBar.addMenu(MENU_SEND, sendTv, false);
    }

    @Override
    public void onMenuClick(int mid, View v) {
        super.onMenuClick(mid, v);
        switch (mid) {
            case MENU_CANCLE:
                finish();
                break;
            case MENU_SEND:
                Util.hideSoftInput(edit_content);
                // While a request is still in flight, extra publish taps are ignored, so one post
                // is never submitted twice.
                if (!isUploading) {
                    upLoadData();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds a solid-colour drawable with equal rounding on every corner. setCornerRadii takes x/y
     * pairs for four corners, which is why the same value appears eight times.
     */
    public static GradientDrawable getDrawableOfSolide(int color, int corner) {
        GradientDrawable normal_drawable = new GradientDrawable();
        normal_drawable.setColor(color);
        normal_drawable.setCornerRadii(new float[]{corner, corner, corner, corner, corner, corner, corner, corner});
        return normal_drawable;
    }

    private void assignViews() {
        scrollView = (ScrollView) findViewById(R.id.post_edit_layout);
        edit_content = (EditText) findViewById(R.id.moments_edit_content);
        noScrollgridview = (NoScrollGridView) findViewById(R.id.noScrollgridview);
        location_layout = (LinearLayout) findViewById(R.id.moments_detail_location_layout);
        loading_progress = (ProgressBar) findViewById(R.id.moments_send_location_loading_progress);
        detail_location = (TextView) findViewById(R.id.moments_detail_location);
        send_btn = (ImageView) findViewById(R.id.moments_send_btn);
        // Gives the location chip an orange background with corners rounded by Util.toDip(11).
        location_layout.setBackgroundDrawable(getDrawableOfSolide(Color.parseColor("#FD8F01"), Util.toDip(11)));
        // The folder is created up front because the camera photo and the video thumbnail are both
        // written into it.
        fileDir = StorageUtils.getPath(mContext);
        File file = new File(fileDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        gridViewAdapter = new GridViewPicAdapter();
        noScrollgridview.setAdapter(gridViewAdapter);
    }

    /**
     * Counts photos plus videos and sizes the grid to fit. The row count is count/3, rounded up,
     * and the height is that many picHeight rows plus a 5dp gap between each pair of rows. For
     * example, 7 items give 3 rows, so the height is 3*picHeight + 2*dip2px(5). With no items, the
     * grid is hidden.
     */
    private void checkImageListCount() {
        countnum = 0;
        if (Bimp.drr != null && Bimp.drr.size() > 0) {
            countnum = Bimp.drr.size();
        }
        if (videoList != null && videoList.size() > 0) {
            countnum += videoList.size();
        }
        if (countnum == 0) {
            Util.setVisibility(noScrollgridview, View.GONE);
        } else {
            Util.setVisibility(noScrollgridview, View.VISIBLE);
            int i;
            if (countnum % 3 == 0) {
                i = (countnum / 3);
            } else {
                i = (countnum / 3 + 1);
            }
            grid_height = picHeight * i + Util.dip2px(5) * (i - 1);
            noScrollgridview.getLayoutParams().height = grid_height;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On return from the image selector, the adapter is refreshed 300 ms later. The grid
        // height is recomputed at once from the current counts.
        Util.getHandler(mContext).postDelayed(new Runnable() {
            @Override
            public void run() {
                gridViewAdapter.notifyDataSetChanged();
            }
        }, 300);
        checkImageListCount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventUtil.getInstance().unregister(this);
        // The static photo holder in Bimp is reset here as well as on a successful upload, so it
        // is cleared however the screen is left.
        Bimp.clearContainer();
        Util.hideSoftInput(edit_content);
    }

    public void clearCurrentPics() {
        Bimp.clearContainer();
        Util.hideSoftInput(edit_content);
    }

    /**
     * Holds the thumbnail of the attached video. The adapter reads only index 0, and the delete
     * path removes at position minus the photo count.
     */
    private ArrayList<Bitmap> videoList = new ArrayList<>();
    /**
     * The value 0 means a video tile is present and its play overlay should show; -1 means there
     * is no video.
     */
    private int currentVideoType = -1;
    /**
     * Three columns fit into the screen width after 66dp is subtracted, and the 98:71 ratio sets
     * the tile height. For example, if Variable.WIDTH is 1080 and Util.toDip(66) is 198, picWidth
     * is (1080-198)/3 = 294 and picHeight is 294*71/98 = 213.
     */
    private int picWidth = (Variable.WIDTH - Util.toDip(66)) / 3;
    private int picHeight = picWidth * 71 / 98;

    private void setListener() {
        send_btn.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                // The options map, in order, to: take a photo, record a video, pick photos from
                // the gallery, and pick a video file. Each option first asks checkPicAndVideoNum
                // whether that kind of media may still be added.
                MMAlert.showAlert(mContext, mContext.getResources().getString(R.string.select_opr),
                        mContext.getResources().getStringArray(R.array.select_opr_item), null, new MMAlert.OnAlertSelectId() {
                            @Override
                            public void onClick(int whichButton) {
                                switch (whichButton) {
                                    case 0:
                                        if (checkPicAndVideoNum(true)) {
                                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                            //图片
                                            imgPath = StorageUtils.getPath(mContext)
                                                    + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date())
                                                    + ".jpg";

                                            File file = new File(imgPath);
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                // file: Uris may not leave the app, and MediaStore
                                                // takes no _data path from Android 11 on: the
                                                // camera writes to imgPath through FileProvider.
                                                Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", file);
                                                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                            } else {
                                                // Before Android N, a plain file: Uri can be handed
                                                // to the camera app directly.
                                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                                            }
                                            startActivityForResult(intent, IMAGE_CAPTURE_CODE);
                                        }
                                        break;
                                    case 1:
                                        if (checkPicAndVideoNum(false)) {
                                            try {
                                                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                                                // Asks the camera app to stop recording after 10
                                                // seconds.
                                                intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
                                                startActivityForResult(intent, VIDEO_CAPTURE_CODE);
                                            } catch (Exception e) {
                                                CustomToast.showToast(mContext,
                                                        mContext.getString(R.string.no_support_the_function), 0);
                                            }
                                        }
                                        break;
                                    case 2:
                                        if (checkPicAndVideoNum(true)) {
                                            Bundle bundle = new Bundle();
                                            // Tells the image selector to allow at most nine
                                            // picks; what it returns is read from Bimp.drr when
                                            // onResume runs.
                                            bundle.putInt(CameraConfig.camera_image_max_num, 9);
                                            Go2Util.go2ImagesSelection(mContext, bundle);
                                        }
                                        break;
                                    case 3:
                                        if (checkPicAndVideoNum(false)) {
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_GET_CONTENT);
                                            intent.setType("video/*");
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivityForResult(intent, VIDEO_CODE);
                                        }
                                        break;
                                }
                            }
                        });
            }
        });

        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                String[] ss;
                // Any position at or past the photo count is the video tile, so it offers only a
                // delete option. The one-item menu is how the click handler below tells the two
                // cases apart.
                if (videoList != null && position >= Bimp.drr.size()) {
                    ss = new String[]{Util.getString(R.string.app_delete)};
                } else {
                    ss = mContext.getResources().getStringArray(R.array.pic_opr_item);
                }
                final String[] items = ss;
                MMAlert.showAlert(mContext, Util.getString(R.string.app_tip), ss, null, new MMAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                            case 0:
                                if (items.length == 1) {
                                    // For the single video tile, position minus the photo count is
                                    // 0.
                                    videoList.remove(position - Bimp.drr.size());
                                    currentVideoType = -1;
                                    // Clearing videoUrl lets checkPicAndVideoNum accept photos or
                                    // another video again.
                                    videoUrl = "";
                                    gridViewAdapter.notifyDataSetChanged();
                                    checkImageListCount();
                                } else {
                                    // The viewer gets every photo path and opens at the tapped
                                    // index. This works because photo tiles come first in the
                                    // grid, so their indexes match Bimp.drr.
                                    String[] imgUrls = Bimp.drr.toArray(new String[Bimp.drr.size()]);
                                    goImageViewer(mContext, imgUrls, position);
                                }
                                break;
                            case 1:
                                // The second photo option deletes that photo from the shared list,
                                // and the grid is then resized.
                                Bimp.drr.remove(position);
                                gridViewAdapter.notifyDataSetChanged();
                                checkImageListCount();
                                break;
                        }
                    }
                });
            }
        });
        location_layout.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                onGetLocation();
            }
        });
    }

    /**
     * Opens the ImageViewer detail screen with the path array and start index, but only when
     * storage is present; otherwise it shows a toast.
     */
    public void goImageViewer(Context mContext, String[] imgUrls, int position) {
        if (Util.hasStorage()) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("urls", imgUrls);
            bundle.putInt("position", position);
            Go2Util.startDetailActivity(mContext, sign, "ImageViewer", null, bundle);
        } else {
            CustomToast.showToast(mContext, "未检测到存储卡,无法查看", 0);
        }
    }

    /**
     * For photos, adding is refused when a video is attached or nine photos are already listed.
     * For a video, it is refused when one is already attached or any photo is listed. For example,
     * with 9 photos a photo request returns false and shows the limit toast; with 1 photo a video
     * request returns false.
     */
    private boolean checkPicAndVideoNum(boolean isSelectPic) {
        boolean flag = false;
        if (isSelectPic) {
            if (!Util.isEmpty(videoUrl)) {
                showToast(getResources().getString(R.string.moments_video_tip), 0);
            } else if (Bimp.drr != null && Bimp.drr.size() >= 9) {
                showToast(getResources().getString(R.string.moments_pic_tip), 0);
            } else {
                flag = true;
            }
        } else {
            if (!Util.isEmpty(videoUrl)) {
                showToast(getResources().getString(R.string.moments_del_video_tip), 0);
            } else if (Bimp.drr != null && Bimp.drr.size() > 0) {
                showToast(getResources().getString(R.string.moments_video_tip), 0);
            } else {
                flag = true;
            }
        }
        return flag;
    }

    private void onGetLocation() {
        // When a location is already attached, a tap asks to remove it. Confirming blanks the
        // coordinates and restores the placeholder text.
        if (location_is_add) {
            MMAlert.showAlert(mContext, null, Util.getString(R.string.delete_location),
                    getResources().getString(R.string.app_tip), null, null, new MMAlert.OnDialogClick() {
                        @Override
                        public void onOkListener(String content) {
                            latitude = "";
                            longitude = "";
                            detail_location.setText(Util.getString(R.string.show_address));
                            location_is_add = false;
                        }

                        @Override
                        public void onClickPreListener(EditText et) {

                        }

                        @Override
                        public void onCancelListener(EditText et) {

                        }
                    }, true);
        } else {
            // With no connection, no fetch starts and the location state is left as it is.
            if (!Util.isConnected()) {
                showToast(getResources().getString(R.string.no_connection), 0);
                return;
            }
            LocationUtil.getLocation(BaseApplication.getInstance(), new CurrentLocationListener() {

                @Override
                public void onReceiveLocationFail() {
                    loading_progress.setVisibility(View.GONE);
                    detail_location.setText(Util.getString(R.string.show_address));
                }

                @Override
                public void onReceiveLocationSuccess(BDLocation location) {
                    loading_progress.setVisibility(View.GONE);
                    // The coordinates come from the global Variable fields rather than the
                    // BDLocation argument. A location counts as attached only when an address is
                    // also available.
                    if (!TextUtils.isEmpty(Variable.LAT) && !TextUtils.isEmpty(Variable.LNG)) {
                        latitude = Variable.LAT;
                        longitude = Variable.LNG;
                        if (!TextUtils.isEmpty(Variable.LOCATION_ADDRESS)) {
                            detail_location.setText(Variable.LOCATION_ADDRESS);
                            location_is_add = true;
                        }
                    } else {
                        // These placeholders are set without setting location_is_add, so
                        // upLoadData does not send them.
                        latitude = "0.0";
                        longitude = "0.0";
                    }
                }
            });
        }

    }

    protected boolean isUploading = false;

    /**
     * Builds the form map and posts it. Content must be non-empty. Each photo goes under
     * photos[i], keeping its list index, and empty paths are skipped, so indexes can have gaps. A
     * video goes under videofiles[] with its thumbnail under videoimages[]; if no thumbnail was
     * saved, the video file itself fills that slot.
     */
    private void upLoadData() {
        if (TextUtils.isEmpty(edit_content.getText().toString())) {
            showToast("内容不能为空");
        } else {
            HashMap<String, Object> map = new HashMap<>();
            map.put("content", edit_content.getText().toString());
            map.put("identification", "friendship");
            int size = Bimp.drr.size();
            for (int i = 0; i < size; i++) {
                String photoPath = Bimp.drr.get(i);
                if (!TextUtils.isEmpty(photoPath))
                    map.put("photos[" + i + "]", new File(photoPath));
            }
            if (location_is_add) {
                map.put("latitude", latitude);
                map.put("longitude", longitude);
            }
            if (!TextUtils.isEmpty(videoUrl)) {
                map.put("videofiles[]", new File(videoUrl));
                if (!TextUtils.isEmpty(video_filepath)) {
                    map.put("videoimages[]", new File(video_filepath));
                } else {
                    map.put("videoimages[]", new File(videoUrl));
                }
                //只支持一个视频
            }
            // The flag is set before the request starts, so a second tap during the post is
            // refused in onMenuClick.
            isUploading = true;
            // The endpoint is looked up under the momentsRelease key of this module's api config.
            String url = ConfigureUtils.getUrl(api_data, "momentsRelease");
            mDataRequestUtil.postWithProgress(url, new DataRequestUtil.SuccessResponseListener() {
                @Override
                public void successResponse(String response) {
                    // The callbacks only post messages, so all view changes happen on the main
                    // thread. Success is posted only when the response passes ValidateHelper,
                    // failure otherwise.
                    if (ValidateHelper.isValidData(mActivity, response)) {
                        handler.sendEmptyMessage(0);
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                }
            }, new DataRequestUtil.ErrorResponseListener() {
                @Override
                public void errorResponse(String error) {
                    // Network or request errors take the same failure path as an invalid response:
                    // an error toast, and the publish button is enabled again.
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            }, new DataRequestUtil.ProgressResponseListener() {
                @Override
                public void progressResponse(int progress) {
                    // The progress value is passed on as arg1 and shown by the action bar's
                    // progress view.
                    Message msg = new Message();
                    msg.what = 2;
                    msg.arg1 = progress;
                    handler.sendMessage(msg);
                }
            }, map);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so cancelled or failed picks leave the current media
        // unchanged.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case IMAGE_CAPTURE_CODE:
                        // The camera wrote the full image to imgPath. A reduced copy is saved, and
                        // if saving fails the original path is used instead, so the photo is added
                        // either way.
                        Bitmap bitmap = BitmapCompressUtil.getSmallBitmap(imgPath);
                        BitmapCompressUtil.saveBitmapToSD(imgPath, bitmap, new BitmapCompressUtil.ISaveImageListener() {
                            @Override
                            public void success(String path) {
                                filepath = path;
                                Bimp.drr.add(filepath);
                                checkImageListCount();
                                // The adapter's update posts the refresh as a runnable instead of
                                // calling notifyDataSetChanged directly.
                                gridViewAdapter.update();
                            }

                            @Override
                            public void failed() {
                                filepath = imgPath;
                                Bimp.drr.add(filepath);
                                checkImageListCount();
                                gridViewAdapter.update();
                            }
                        });
                        break;
                    case VIDEO_CAPTURE_CODE:
                        // Looks up the recorded video's id and file path in MediaStore, then
                        // fetches a MINI_KIND thumbnail by id. Without a thumbnail, videoUrl is
                        // cleared so the video is not counted as attached.
                        if (null != data) {
                            if (data.getData() != null) {
                                Bitmap b = null;
                                ContentResolver cr = mContext.getContentResolver();
                                String[] filePath = new String[]{
                                        MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,};
                                Cursor cursor = cr.query(data.getData(), filePath, null, null, null);
                                cursor.moveToFirst();
                                String id = cursor.getString(cursor.getColumnIndex(filePath[0]));
                                videoUrl = cursor.getString(cursor.getColumnIndex(filePath[1]));
                                cursor.close();
                                long videoId = Long.parseLong(id);
                                b = MediaStore.Video.Thumbnails.getThumbnail(cr, videoId, MediaStore.Video.Thumbnails.MINI_KIND, null);
                                // Set before the null check, so the play overlay appears on the
                                // video tile whenever a thumbnail is listed.
                                currentVideoType = 0;
                                if (b != null) {
                                    videoList.add(b);
                                    // The thumbnail is written to a JPEG off the main thread; its
                                    // path becomes video_filepath for the upload.
                                    new MySavePic().execute(b);
                                } else {
                                    videoUrl = "";
                                }
                                gridViewAdapter.notifyDataSetChanged();
                            } else {
                                CustomToast.showToast(mContext, mContext.getString(R.string.video_resources_error), 0);
                            }
                        }
                        break;
                    case VIDEO_CODE:
                        if (null != data) {
                            try {
                                Bitmap b = null;
                                String[] filePath = new String[]{
                                        MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,};
                                // For file URIs the path is the Uri's path and the
                                // thumbnail is built from the file directly, with no MediaStore
                                // lookup.
                                if (data.getData() != null && data.getData().toString().startsWith("file:///")) {
                                    videoUrl = data.getData().getPath();
                                    b = ThumbnailUtils.createVideoThumbnail(videoUrl, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                                } else {
                                    ContentResolver cr = mContext.getContentResolver();
                                    Cursor cursor = cr.query(data.getData(), filePath, null, null, null);
                                    String id;
                                    // On KitKat and later, the path and id are taken from
                                    // ImagePathUtil first. The cursor is used for the id only when
                                    // ImagePathUtil has none, and it is closed in every branch
                                    // that has one.
                                    if (mIsKitKat) {
                                        //适配android4.4
                                        videoUrl = ImagePathUtil.getPath(mContext, data.getData());
                                        id = ImagePathUtil.getSelectionId();
                                        if (TextUtils.isEmpty(id)) {
                                            if (null != cursor) {
                                                cursor.moveToFirst();
                                                id = cursor.getString(cursor.getColumnIndex(filePath[0]));
                                                cursor.close();
                                            } else {
                                                CustomToast.showToast(mContext, "视频选择不正确", 0);
                                                // The break leaves the requestCode switch, so no
                                                // thumbnail is made and the grid is not refreshed.
                                                break;
                                            }
                                        } else if (null != cursor) {
                                            cursor.close();
                                        }
                                    } else {
                                        if (null != cursor) {
                                            cursor.moveToFirst();
                                            id = cursor.getString(cursor.getColumnIndex(filePath[0]));
                                            videoUrl = cursor.getString(cursor.getColumnIndex(filePath[1]));
                                            cursor.close();
                                        } else {
                                            CustomToast.showToast(mContext, mContext.getString(com.zenbefen.android.factory.compbase.R.string.video_file_does_not_exist), 0);
                                            break;
                                        }
                                    }
                                    // Without an id no thumbnail is fetched, so b stays null and
                                    // videoUrl is cleared below.
                                    if (!TextUtils.isEmpty(id)) {
                                        long videoId = Long.parseLong(id);
                                        b = MediaStore.Video.Thumbnails.getThumbnail(cr, videoId, MediaStore.Video.Thumbnails.MINI_KIND, null);
                                    }
                                }
                                currentVideoType = 0;
                                if (b != null) {
                                    videoList.add(b);
                                    new MySavePic().execute(b);
                                } else {
                                    videoUrl = "";
                                }
                                gridViewAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                                videoUrl = "";
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

    }

    /**
     * Saves the video thumbnail to a JPEG in fileDir at quality 100. The file is named by the
     * current time to the second, and the task returns a status string telling success from
     * failure.
     */
    protected class MySavePic extends AsyncTask<Bitmap, String, String> {
        Bitmap bitmap = null;

        @Override
        protected String doInBackground(Bitmap... params) {
            bitmap = params[0];
            // This field of the activity is assigned from the background thread and read later by
            // upLoadData.
            video_filepath = fileDir
                    + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date())
                    + ".jpg";
            File file = new File(video_filepath);
            String status = "Handler Fail";
            FileOutputStream fout;
            try {
                fout = new FileOutputStream(file.getPath());
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                fout.flush();
                fout.close();
                status = "Handler Success";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return status;
        }

        @Override
        protected void onPostExecute(String result) {
        }

    }

    /**
     * Lists the photos first, then the video. Positions from 0 to Bimp.drr.size()-1 are photo
     * paths, and position Bimp.drr.size() is the video thumbnail.
     */
    private class GridViewPicAdapter extends DataListAdapter {

        public void update() {
            Util.getHandler(mContext).post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            // Because the count is taken from both lists on every call, changes to Bimp.drr or
            // videoList show up after any notifyDataSetChanged.
            return Bimp.drr.size() + videoList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.moments_pic_grid_item, parent,
                        false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.moments_indexpic);
                holder.video_image_play = (ImageView) convertView.findViewById(R.id.moments_video_play);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (holder.image.getLayoutParams() != null) {
                // The size is set on every bind because recycled views may come from a different
                // layout pass.
                holder.image.getLayoutParams().width = picWidth;
                holder.image.getLayoutParams().height = picHeight;
            }
            // The video tile always shows videoList.get(0), and its play overlay follows
            // currentVideoType.
            if (position == Bimp.drr.size()) {
                if (currentVideoType == 0) {
                    holder.video_image_play.setVisibility(View.VISIBLE);
                } else {
                    holder.video_image_play.setVisibility(View.GONE);
                }
                holder.image.setImageBitmap(videoList.get(0));
            } else {
                // Photo tiles hide the play overlay, since a recycled view may have been the video
                // tile.
                holder.image.setVisibility(View.VISIBLE);
                holder.video_image_play.setVisibility(View.GONE);
                ImageLoaderUtil.loadingImg(mContext, new File(Bimp.drr.get(position)),
                        holder.image, ImageLoaderUtil.loading_50);
            }
            return convertView;
        }

        /**
         * Stored in the row view's tag so that recycled rows skip the findViewById lookups.
         */
        public class ViewHolder {
            private ImageView image;
            private ImageView video_image_play;
        }
    }

}
