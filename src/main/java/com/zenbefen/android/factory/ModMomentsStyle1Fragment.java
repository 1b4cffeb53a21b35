/*
 * Shows a moments feed as three tabbed lists inside a pager. The first tab is open to everyone,
 * while the second and third need a user token and otherwise show a login prompt. Each tab's list
 * calls back into onLoadMore, which builds the query from the selected tab, shows any cached page
 * first, then refreshes from the network. A repeating scheduled task, started from initView and
 * again from dynamicChangeTab and after login, asks for posts newer than the first tab's newest
 * item to toggle a red dot. When a token exists, the same task also asks for a pending-message
 * count that fills the list headers. A "success" event reloads the current tab with a page size
 * big enough to reach the affected row.
 */
package com.zenbefen.android.factory;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.actionbar.HogeActionBar;
import com.zenbefen.android.factory.adapter.DataListAdapter;
import com.zenbefen.android.factory.adpter.MomentsAdapetr;
import com.zenbefen.android.factory.base.BaseSimpleFragment;
import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.bean.MomentsBean;
import com.zenbefen.android.factory.bean.TabData;
import com.zenbefen.android.factory.interfaces.DataListView;
import com.zenbefen.android.factory.interfaces.DataLoadListener;
import com.zenbefen.android.factory.listeners.OnClickEffectiveListener;
import com.zenbefen.android.factory.login.ILoginListener;
import com.zenbefen.android.factory.login.LoginUtil;
import com.zenbefen.android.factory.modmomentsstyle1.R;
import com.zenbefen.android.factory.parse.MomentJsonParse;
import com.zenbefen.android.factory.ui.views.interfaces.OnPageSelectListener;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.util.json.JsonUtil;
import com.zenbefen.android.factory.util.ui.ImageLoaderUtil;
import com.zenbefen.android.factory.util.ui.ThemeUtil;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.ListViewLayout;
import com.zenbefen.android.factory.views.comp.CompColumnBarBase;
import com.zenbefen.android.factory.views.tab.SimplePagerView;
import com.zenbefen.android.library.EventUtil;
import com.zenbefen.android.library.bean.EventBean;
import com.zenbefen.android.util.ConvertUtils;
import com.zenbefen.android.util.CustomToast;
import com.zenbefen.android.util.ThreadPoolUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;

/**
 * Implements DataLoadListener so that each ListViewLayout built in initView can call onLoadMore on
 * this fragment for refreshes and further pages.
 */
public class ModMomentsStyle1Fragment extends BaseSimpleFragment implements DataLoadListener {
    private LinearLayout moments_layout;
    /**
     * Red dot view taken from the first tab's item view when the column bar builds it, so it stays
     * null until then, and every use checks for null.
     */
    private TextView moments_tab_point;
    private MomentDataList pagerView;
    /**
     * Holds one ListViewLayout per tab, with its index equal to the tab position. Callers cast its
     * entries to both ListViewLayout and DataListView.
     */
    private ArrayList<View> mViews = new ArrayList<View>();
    protected ColorStateList columeFontStateList;
    /**
     * Index of the selected tab. onLoadMore reads it for its query, and setListener, onResume and
     * the back-up button use it to pick the list.
     */
    private int currentPosition = 0;
    /**
     * Menu id given to actionBar.addMenu and matched again in onMenuClick.
     */
    private final int MENU_CAMERA = 1001;
    /**
     * Copy of the first tab's latest refreshed page. getLatsNewsData does nothing until it has a
     * first element.
     */
    private ArrayList<MomentsBean> momentList = new ArrayList<MomentsBean>();
    /**
     * Handle of the repeating polling task. It is released before rescheduling and on pause,
     * destroy and detach.
     */
    private ScheduledExecutorService future;
    private ScheduledExecutorService future2;
    /**
     * Pager whose tab selection reloads the chosen list. It writes to the outer fragment's
     * currentPosition and mViews.
     */
    protected class MomentDataList extends SimplePagerView {

        public MomentDataList(Context context, int tagPagerLayoutId, Map<String, String> module_data, HogeActionBar actionBar) {
            super(context, tagPagerLayoutId, module_data, actionBar);
        }


        @Override
        public void onPageSelected(int position) {
            // Refresh rule: the first tab always reloads with offset 0. Later tabs reload only
            // when a token exists, and otherwise show the login layout in place of data.
            super.onPageSelected(position);
            currentPosition = position;
            if (position > 0) {
                if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
                    onLoadMore((DataListView) mViews.get(position), true);
                } else {
                    ((ListViewLayout) mViews.get(currentPosition)).showLoginLayout();
                }
            } else {
                onLoadMore((DataListView) mViews.get(position), true);
            }
            // Only one list carries the back-up scroll listener at a time, so it is moved to the
            // newly selected list here.
            setListener();
        }

        // true when the first tab is selected
        public boolean isNonLeftView() {
            return getCompColumnBarBase().getPosition() == 0;
        }

        /**
         * Returns the pager itself as a View.
         */
        public View getView() {
            return this;
        }
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        // The view tree is built once and cached in mContentView. Later calls reuse it, so
        // initView and event registration run only once per cached view.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.moments_main_layout, null);
            moments_layout = (LinearLayout) mContentView.findViewById(R.id.moments_layout);
            moments_back_up = (ImageView) mContentView.findViewById(R.id.moments_back_up);
            // The pager must exist before initView, which hands it the list views and configures
            // its column bar.
            pagerView = new MomentDataList(mContext, R.layout.default_tag_pager_layout, module_data, actionBar);
            pagerView.enableTabBar(true);
            moments_layout.addView(pagerView);
            mContentView.setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/listBackground", "#ffffff"));
            // Registers for events so that onEventMainThread receives them. onDestroy unregisters.
            EventUtil.getInstance().register(this);
            initView();
        }
        // A cached view still attached to its former parent cannot be added to a new one, because
        // Android throws IllegalStateException, so it is detached first.
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        if (parent != null) {
            parent.removeView(mContentView);
        }
        return mContentView;
    }


    @Override
    public void onResume() {
        // On return, for example from the login screen, a non-first tab is checked again: no token
        // shows the login prompt, a token triggers a refresh. The first tab is left as is.
        super.onResume();
        if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
            if (currentPosition > 0 && mViews != null && mViews.size() > 0) {
                ((ListViewLayout) mViews.get(currentPosition)).showLoginLayout();
            }
        } else {
            if (currentPosition > 0 && mViews != null && mViews.size() > 0) {
                onLoadMore((DataListView) mViews.get(currentPosition), true);
            }
        }
    }

    @Override
    protected void dynamicChangeTab() {
        super.dynamicChangeTab();
        // Changing the tab set also restarts the polling.
        getPollingAction();
    }

    /**
     * Schedules a runnable with a fixed-rate interval argument of 15000. Each run checks for newer
     * posts and, only when a token exists, fetches the message count.
     */
    private void getPollingAction() {
        // stop a previously started polling before scheduling a new one
        if (future != null) {
            ThreadPoolUtil.releaseThreadPool(future);
        }
        future = ThreadPoolUtil.executeScheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                getLatsNewsData();
                if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
                    getCircleNum();
                }
            }
        }, 15000);
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        // Camera icon sized 30 by 35 dip with a 12 dip right margin, converted to pixels by
        // Util.toDip.
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(Util.toDip(30), Util.toDip(35));
        lp1.setMargins(0, 0, Util.toDip(12), 0);
        ImageView cameraImg = new ImageView(mContext);
        cameraImg.setAdjustViewBounds(true);
        cameraImg.setLayoutParams(lp1);
        ThemeUtil.setImageResource(mContext, cameraImg, R.drawable.moments_camera_icon);
        actionBar.addMenu(MENU_CAMERA, cameraImg);

    }

    @Override
    public void onMenuClick(int mid, View v) {
        super.onMenuClick(mid, v);
        // Without a token, a Handler message is sent after a 1000 delay that opens login, and the
        // release page opens only after login succeeds. With a token, the release page opens at
        // once.
        switch (mid) {
            case MENU_CAMERA:
                if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            LoginUtil.getInstance(mContext).goLogin(sign, new ILoginListener() {
                                @Override
                                public void onLoginSuccess(Context mContext) {
                                    Go2Util.goTo(mContext, Go2Util.join(sign, "ModMomentsStyle1Release", null), "", "", null);
                                }
                            });
                        }
                    }.sendEmptyMessageDelayed(0, 1000);

                } else {
                    Go2Util.goTo(mContext, Go2Util.join(sign, "ModMomentsStyle1Release", null), "", "", null);
                }
                break;
        }
    }


    /**
     * Builds three tabs in a fixed order (latest, friends, mine). Each gets a list with a header
     * and its own adapter, and tabs 1 and 2 also get login handling. The column bar is then
     * configured and polling starts.
     */
    private void initView() {
        ArrayList<TabData> tags = new ArrayList();
        tags.add(new TabData(getResources().getString(R.string.moments_laster_news), 0));
        tags.add(new TabData(getResources().getString(R.string.moments_friends_news), 1));
        tags.add(new TabData(getResources().getString(R.string.moments_mine_news), 2));
        // Column height defaults to 35 and font size to 14 when the module data lacks them.
        int columnHeight = ConfigureUtils.getMultiNum(module_data, "attrs/CompColumnBar/columnHeight", 35);
        float columnFontSize = ConfigureUtils.getMultiNum(module_data, "attrs/CompColumnBar/columnFontSize", 14);
        int menuHight = 0;
        // Bottom menu height is read only when isMoreModule(sign) is false. It comes from
        // menuActualHeight, falling back to menuHeight, then 0, and is used for the list offset
        // and the back-up button margin.
        if (!ConfigureUtils.isMoreModule(sign)) {
            menuHight = ConfigureUtils.getMultiNum(ConfigureUtils.config_map, "attrs/menuActualHeight", ConfigureUtils.getMultiNum(ConfigureUtils.config_map, "attrs/menuHeight", 0));
        }
        ListViewLayout listViewLayout;
        MomentsAdapetr adapter;
        // Clearing first keeps mViews at exactly three entries, matching the three tags.
        mViews.clear();
        for (int i = 0, l = tags.size(); i < l; i++) {
            listViewLayout = new ListViewLayout(mContext, null, Util.toDip(columnHeight), Util.toDip(menuHight), true, module_data);
            listViewLayout.setListLoadCall(this);
            initHeader(listViewLayout);
            adapter = new MomentsAdapetr(mContext, sign);
            // Only tabs after the first need a token. Their login button opens login after a 200
            // delay, then on success refreshes the current tab and restarts polling.
            if (i > 0) {
                if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN))
                    listViewLayout.showLoginLayout();
                listViewLayout.LoginBtnLisent(new ListViewLayout.ILogin() {
                    @Override
                    public void goLogin() {
                        new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                LoginUtil.getInstance(mContext).goLogin(sign, new ILoginListener() {
                                    @Override
                                    public void onLoginSuccess(Context mContext) {
                                        onLoadMore((DataListView) mViews.get(currentPosition), true);
                                        getPollingAction();
                                    }
                                });
                            }
                        }.sendEmptyMessageDelayed(0, 200);
                    }
                });
            }
            listViewLayout.setAdapter(adapter);
            // Paging starts off. onLoadMore turns it on once a response fills a whole page.
            listViewLayout.setPullLoadEnable(false);
            mViews.add(listViewLayout);
        }

        pagerView.setViews(mViews);


        pagerView.getCompColumnBarBase().setIColumnBarItem(new CompColumnBarBase.IColumnBarItem() {
            @Override
            public View getItemView(int position, TabData bean) {
                View tabView = LayoutInflater.from(mContext).inflate(R.layout.moments_tab_item, null);
                TextView textView = (TextView) tabView.findViewById(R.id.moments_tab_text);

                // Only the first tab's item view supplies the red dot, drawn as a red background
                // with a 4 dip corner radius.
                if (position == 0) {
                    moments_tab_point = (TextView) tabView.findViewById(R.id.moments_tab_point);
                    ThemeUtil.setSolideBgWithoutPush(moments_tab_point, Color.parseColor("#ff0000"), Util.toDip(4));

                }
                textView.setText(bean.getTitle());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, columnFontSize);
                textView.setGravity(Gravity.CENTER);
                textView.setSingleLine();
                // All tab labels share the lazily built ColorStateList, so the selected state
                // changes their color.
                textView.setTextColor(getColumnTextColor());
                return tabView;
            }
        }).setCurrentIndex(index).setPageSelectListener(new OnPageSelectListener() {
            @Override
            public void onPageSelect(int position) {
                // Column bar taps go through the same onPageSelected path as swipes, so both
                // trigger a reload.
                pagerView.onPageSelected(position);
            }
        }).setTagsList(tags)
                .showColunmBar();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) moments_back_up.getLayoutParams();
        // The back-up button sits 30 dip above the bottom menu. For example, a menuHight of 50
        // gives dip2px(80).
        lp.bottomMargin = Util.dip2px(menuHight + 30);
        setListener();
        getPollingAction();
    }


    private void setListener() {
        // The scroll listener is attached to the current tab's list only. The button hides when
        // row 0 is the first visible row and shows otherwise.
        if (mViews != null && mViews.size() > 0) {
            ((ListViewLayout) mViews.get(currentPosition)).getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if (firstVisibleItem == 0) {
                        moments_back_up.setVisibility(View.GONE);
                    } else {
                        moments_back_up.setVisibility(View.VISIBLE);
                    }
                }
            });
            moments_back_up.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Smooth scrolling is used on FROYO (API 8) and later, with a direct jump to
                    // row 0 before that.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                        ((ListViewLayout) mViews.get(currentPosition)).getListView().smoothScrollToPosition(0);
                    } else {
                        ((ListViewLayout) mViews.get(currentPosition)).getListView().setSelection(0);
                    }
                }
            });
        }
    }

    protected ColorStateList getColumnTextColor() {
        // Built once and cached. The selected color comes from button_backgroundcolor, falling
        // back to the global colorScheme and then "#ef4850". The unselected color comes from
        // columnFontColor, defaulting to "#999999".
        if (columeFontStateList == null) {
            int selectColor = ConfigureUtils.getMultiColor(module_data, "attrs/button_backgroundcolor", ConfigureUtils.getMultiValue(ConfigureUtils.config_map, "attrs/colorScheme", "#ef4850"));
            int defaultColor = ConfigureUtils.getMultiColor(module_data, "attrs/CompColumnBar/columnFontColor", "#999999");
            // ColorStateList returns the first state set that matches. A view is either selected
            // or not, so exactly one entry applies.
            int[][] states = new int[][]{
                    new int[]{-android.R.attr.state_selected},
                    new int[]{android.R.attr.state_selected}
            };
            int color[] = new int[]{defaultColor, selectColor};
            columeFontStateList = new ColorStateList(states, color);
        }
        return columeFontStateList;
    }

    /**
     * One header view per tab, added in the same order as mViews, so the same index reaches both
     * lists.
     */
    private ArrayList<View> headerView = new ArrayList<>();
    private ImageView moments_back_up;

    /**
     * Adds a header whose message row starts hidden, on a translucent dark background with a 3 dip
     * radius. Tapping it hides the row on every tab and opens the news page.
     */
    private void initHeader(ListViewLayout xRefreshRecycleView) {
        View headerview = LayoutInflater.from(mContext).inflate(R.layout.moments_list_header_layout, null);
        LinearLayout header_layout = (LinearLayout) headerview.findViewById(R.id.header_layout);
        LinearLayout header_base_layout = (LinearLayout) headerview.findViewById(R.id.header_base_layout);
        ThemeUtil.setSolideBg(header_layout, 0xB2393939, Util.toDip(3));

        xRefreshRecycleView.setHeaderView(headerview);
        Util.setVisibility(header_base_layout, View.GONE);
        headerView.add(headerview);
        headerview.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                hideHeaderLayout();
                Go2Util.goTo(mContext, Go2Util.join(sign, "ModMomentsStyle1News", null), "", "", null);
            }
        });
    }

    private void hideHeaderLayout() {
        for (int i = 0; i < headerView.size(); i++) {
            Util.setVisibility(headerView.get(i).findViewById(R.id.header_base_layout), View.GONE);
        }
    }

    /**
     * Shows the message row with the avatar and count on every tab's header. It loops over
     * mViews.size() and relies on initHeader having added one header per tab.
     */
    private void showHeaderLayout(MomentsBean bean) {
        for (int i = 0; i < mViews.size(); i++) {
            TextView message_num = (TextView) headerView.get(i).findViewById(R.id.header_message_num);

            RoundedImageView header_avatar = (RoundedImageView) headerView.get(i).findViewById(R.id.header_avatar);
            Util.setVisibility(headerView.get(i).findViewById(R.id.header_base_layout), View.VISIBLE);
            ImageLoaderUtil.loadingImg(mContext, bean.getAvatar(), header_avatar, R.drawable.user_icon_info_avatar_default, Util.toDip(26), Util.toDip(26));
            // Shows the count from the response followed by a fixed text suffix.
            message_num.setText(bean.getNum() + "条新消息");
        }
    }


    /**
     * Skips the request until the first tab has loaded at least one item. It sends that newest
     * item's id as post_id, and a new_message value above 0 shows the red dot while 0 or less
     * hides it.
     */
    private void getLatsNewsData() {
        if (momentList == null || momentList.size() == 0 || momentList.get(0) == null) {
            return;
        }
        String url = ConfigureUtils.getUrl(api_data, "latestNewsData") + "&post_id=" + momentList.get(0).getId();
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                if (ValidateHelper.isValidData(mActivity, response)) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        // A missing key or non-numeric value throws into the catch, which leaves
                        // the dot as it was.
                        if (ConvertUtils.toInt(obj.getString("new_message")) > 0) {
                            if (moments_tab_point != null) {
                                moments_tab_point.setVisibility(View.VISIBLE);
                            }

                        } else {
                            if (moments_tab_point != null) {
                                moments_tab_point.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
        }, null);
    }


    /**
     * The header row is shown only for a non-empty count other than "0". Failed requests are
     * ignored, leaving the headers unchanged.
     */
    private void getCircleNum() {
        String url = ConfigureUtils.getUrl(api_data, "getCircleNum");
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                if (ValidateHelper.isValidData(mActivity, response)) {
                    MomentsBean bean = getCircleNumBean(response);
                    if (bean != null && !Util.isEmpty(bean.getNum()) && !TextUtils.equals("0", bean.getNum())) {
                        showHeaderLayout(bean);
                    }
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
            }
        });
    }

    /**
     * Builds a bean from the count response. It is created before parsing, so a body that isn't
     * JSON still returns a non-null bean with no fields set.
     */
    private MomentsBean getCircleNumBean(String data) {
        MomentsBean bean = null;
        try {
            bean = new MomentsBean();
            JSONObject obj = new JSONObject(data);
            bean.setNum(JsonUtil.parseJsonBykey(obj, "num"));
            bean.setUser_id(JsonUtil.parseJsonBykey(obj, "user_id"));
            // The avatar has its own try, so a missing avatar object leaves num and user_id
            // already parsed. The URL is host, dir, filepath and filename joined with no
            // separators.
            try {
                JSONObject avatar_obj = obj.getJSONObject("avatar");
                if (avatar_obj != null) {
                    bean.setAvatar(JsonUtil.parseJsonBykey(avatar_obj, "host") + JsonUtil.parseJsonBykey(avatar_obj, "dir")
                            + JsonUtil.parseJsonBykey(avatar_obj, "filepath") + JsonUtil.parseJsonBykey(avatar_obj, "filename"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * Intentionally empty.
     */
    @Override
    public void left2Right() {
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        // Stops the polling task while the fragment is paused.
        super.onPause();
        if (future != null)
            ThreadPoolUtil.releaseThreadPool(future);
        if (future2 != null) {
            ThreadPoolUtil.releaseThreadPool(future2);
        }
    }

    /**
     * Page size sent with the latest request. The response handler compares it with the returned
     * item count to decide whether more pages exist.
     */
    int count = 10;
    /**
     * Page size for the next request. It defaults to 10, onEventMainThread raises it, and every
     * response resets it to 10.
     */
    private int itempostion = 10;

    @Override
    public void onLoadMore(final DataListView xListLayout, final boolean isRefresh) {
        final DataListAdapter adapter = xListLayout.getAdapter();
        int offset = 0;
        if (!isRefresh) {
            offset = adapter.getCount();
        }
        count = itempostion;
        String params;
        if (currentPosition == 0) {
            params = "&type=0";
        } else {
            params = "&type=1";
        }
        // The third tab replaces the type parameter entirely with show_my=1.
        if (currentPosition == 2) {
            params = "&show_my=1";
        }

        final String url = ConfigureUtils.getUrl(api_data, "momentsListData") + params + "&offset=" + offset + "&count=" + count;
        // A refresh into an empty list first shows the cached response stored under this exact
        // URL, before the network answer arrives. A non-empty list keeps its rows until then.
        if (isRefresh && adapter.getCount() == 0) {
            DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
            if (bean != null) {
                ArrayList<MomentsBean> items_parser = MomentJsonParse.getMomentsList(bean.getData());
                if (items_parser != null) {
                    try {
                        if (items_parser.size() > 0) {
                            adapter.clearData();
                            adapter.appendData(items_parser);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            }

        }
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                try {
                    // A response rejected by isValidData empties the list on refresh, and
                    // momentList too on the first tab. On load more, the list keeps its rows, a
                    // toast is shown and further paging is turned off.
                    if (!ValidateHelper.isValidData(mActivity, response)) {
                        if (isRefresh) {
                            adapter.clearData();
                            if (xListLayout == mViews.get(0)) {
                                momentList.clear();
                            }
                        }
                        if (!isRefresh) {
                            CustomToast.showToast(mContext, getResources().getString(R.string.no_more_data), 0);
                            xListLayout.setPullLoadEnable(false);
                        }
                        return;
                    } else {
                        if (isRefresh) {
                            // Only refreshes are cached, keyed by the full URL, which the cache
                            // lookup above reads on later empty refreshes.
                            Util.save(fdb, DBListBean.class, response, url);
                        }
                        ArrayList<MomentsBean> items = MomentJsonParse.getMomentsList(response);
                        if (items.size() == 0) {
                            if (isRefresh) {
                                adapter.clearData();
                            }
                            if (!isRefresh) {
                                CustomToast.showToast(mContext, getResources().getString(R.string.no_more_data), 0);
                            }
                        } else {
                            // momentList mirrors the first tab's newest refreshed page. Its first id
                            // is what the polling uses to ask for newer posts.
                            if (isRefresh) {
                                adapter.clearData();
                                if (xListLayout == mViews.get(0)) {
                                    momentList.clear();
                                    momentList.addAll(items);
                                }
                            }
                            adapter.appendData(items);
                        }
                        // Paging stays on only when a full page came back. For example, with count
                        // 10, 10 items enable it and 7 disable it.
                        xListLayout.setPullLoadEnable(items.size() >= count);
                    }


                } catch (Exception e) {
                    e.printStackTrace();

                } finally {
                    // Runs after every response: the page size returns to 10, and a refresh hides
                    // the red dot because the list now holds the newest posts.
                    dataIsInView = true;
                    itempostion = 10;
                    if (isRefresh && moments_tab_point != null) {
                        moments_tab_point.setVisibility(View.GONE);
                    }
                    xListLayout.showData(true);
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                // Network failures show the list's failure state, and the items already in the
                // adapter are kept.
                xListLayout.showFailure();
                ValidateHelper.showFailureError(mActivity, error);
            }
        });
    }

    private boolean dataIsInView;

    @Override
    public void onEventMainThread(EventBean event) {
        super.onEventMainThread(event);
        if (EventUtil.isEvent(event, sign, "success")) {
            // The event carries a row position, which becomes an item count after adding 1. For
            // example, position 14 gives 15, which rounds up to 20. Position 9 gives 10, which
            // stays 10. Position 0 gives 1, which is raised to 10.
            int postion = (int) event.object;

            postion = postion + 1;
            // round the item count up to a multiple of 10, at least 10
            int pageSize;
            if (postion % 10 == 0) {
                pageSize = (postion / 10) * 10;
            } else {
                pageSize = (postion / 10 + 1) * 10;
            }
            if (pageSize <= 10) {
                pageSize = 10;
            }
            // The refresh then asks for this many items from offset 0, so the reloaded list again
            // covers the row at the event's position.
            itempostion = pageSize;
            onLoadMore((DataListView) mViews.get(currentPosition), true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops event delivery and the polling task when the fragment is destroyed.
        EventUtil.getInstance().unregister(this);
        if (future != null)
            ThreadPoolUtil.releaseThreadPool(future);
        if (future2 != null) {
            ThreadPoolUtil.releaseThreadPool(future2);
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Detaching also stops polling, in case pause or destroy has not already done so.
        if (future != null)
            ThreadPoolUtil.releaseThreadPool(future);
        if (future2 != null) {
            ThreadPoolUtil.releaseThreadPool(future2);
        }
    }
}
