/*
 * Shows a live channel's program schedule as swipeable day pages, one list per day, with the last
 * three tabs being yesterday, today and tomorrow. onCreateView builds the pager once, then
 * getChannelData fetches the channel detail, and its save_time decides how many day pages
 * setTagData creates. Each page is keyed by a zone number: 0 for today, -1 for yesterday, 1 for
 * tomorrow, and lower numbers for earlier days. Selecting a page whose zone has no adapter queues
 * mLoadDataHandler, which shows cached program JSON and then refreshes it from the network.
 * Tapping a program asks the MixMediaListener to play it, setAdapterPoition moves the highlighted
 * row between the day lists, and audio mode also stores the playing zone and position in shared
 * preferences.
 */
package com.zenbefen.android.factory.fragment;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.adapter.ModMixMediaStyle2LiveProgramAdapter;
import com.zenbefen.android.factory.base.BaseApplication;
import com.zenbefen.android.factory.base.BaseFragment;
import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.bean.MixMediaChannelBean;
import com.zenbefen.android.factory.bean.TabData;
import com.zenbefen.android.factory.interfaces.MixMediaListener;
import com.zenbefen.android.factory.modmixmediastyle2.R;
import com.zenbefen.android.factory.parse.MixMediaJsonParse;
import com.zenbefen.android.factory.player.bean.PlayBean;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ui.ThemeUtil;
import com.zenbefen.android.factory.views.comp.CompColumnBarBase;
import com.zenbefen.android.factory.views.tab.SimplePagerView;
import com.zenbefen.android.factory.views.xlistview.XListView;
import com.zenbefen.android.library.EventUtil;
import com.zenbefen.android.util.ConvertUtils;
import com.zenbefen.android.util.DataConvertUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ModMixMediaStyle2LiveProgramFragment extends BaseFragment {
    /**
     * Day names are read once from application resources when the class loads; setTagData indexes
     * them with its loop counter modulo 7.
     */
    private static final String[] week = BaseApplication.getInstance().getResources().getStringArray(R.array.week_array);
    private RelativeLayout empty_layout;
    private FrameLayout programLayout;
    /**
     * Static, so the value read from module attrs in onCreateView applies to every instance; when
     * false, onItemClick ignores all taps.
     */
    public static boolean canSeeBack = true;
    private ImageView tab_left;
    private ImageView tab_right;
    private View tab_driver;
    /**
     * Page index last reported by onPageSelected; the arrow buttons step one page from it.
     */
    int current_index = 0;

    private String channel_id = "";
    private String channel_name = "";
    /**
     * Row index of the highlighted program inside the list for zone day; in audio mode it is
     * stored as live_play_position.
     */
    private int nowPosition = 0;
    /**
     * Zone of the day that holds the playing program; setProgramData highlights a row only when
     * the rendered zone equals it.
     */
    private int day = 0;
    private String save_time;
    /**
     * Number of day pages, never below 3; page p shows zone 2 - num + p, so the last page is zone
     * 1.
     */
    private int num;
    private int dayOfWeek;
    /**
     * First loop counter in setTagData, chosen so the counter for today's page equals dayOfWeek
     * modulo 7.
     */
    private int begin;
    private boolean isFirst = false;
    private boolean isAudio = false;

    /**
     * All three maps are keyed by zone, which is negative for yesterday and earlier days.
     */
    private SparseArray<XListView> mListMap = new SparseArray<>();
    private SparseArray<ModMixMediaStyle2LiveProgramAdapter> mAdapterMap = new SparseArray<>();
    private SparseArray<LinearLayout> mRequestLayoutMap = new SparseArray<>();

    private SimplePagerView mPagerView;
    private MixMediaListener mLiveInteractiveListener;

    public ModMixMediaStyle2LiveProgramFragment() {
    }

    public ModMixMediaStyle2LiveProgramFragment(Map<String, String> module_data, String channel_name, String id, int day, int position, boolean isFirst, boolean isAudio){

        this.module_data = module_data;
        this.channel_name = channel_name;
        this.channel_id = id;
        this.day = day;
        this.nowPosition = position;
        this.isFirst = isFirst;
        this.isAudio = isAudio;
    }

    public void setLiveInteractiveListener(MixMediaListener liveInteractiveListener) {
        mLiveInteractiveListener = liveInteractiveListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The content view is built and loaded only on the first call; later calls reuse it with
        // its pages and lists.
        if (mContentView == null) {
            mContentView = (RelativeLayout) mLayoutInflater.inflate(R.layout.mixmedia2_program, null);
            programLayout = (FrameLayout) mContentView.findViewById(R.id.program_layout);
            empty_layout = (RelativeLayout) mContentView.findViewById(R.id.empty_layout);
            // Parses the module's canSeeBack attribute, passing an empty string as the default
            // value.
            canSeeBack = ConvertUtils.toBoolean(ConfigureUtils.getMultiValue(module_data, "attrs/canSeeBack", ""));
            initBaseViews();
            initViews();
            setListeners();
            getChannelData();
        }
        // A reused view may still be attached to the previous container, and a view with a parent
        // cannot be added to another one.
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        if (parent != null) {
            parent.removeView(mContentView);
        }
        return mContentView;
    }

    private void initViews() {
        // The pager's tab bar holds the left and right arrows and the divider under the day tabs.
        mPagerView = new SimplePagerView(mContext, R.layout.mixmedia2_program_pager, null, null);
        tab_left = (ImageView) mPagerView.getTabPagerView().findViewById(R.id.tab_left);
        tab_right = (ImageView) mPagerView.getTabPagerView().findViewById(R.id.tab_right);
        tab_driver = mPagerView.getTabPagerView().findViewById(R.id.tab_driver);

        // Shrinks the divider to a 1 px grey line by editing its existing layout params.
        RelativeLayout.LayoutParams linepar = (RelativeLayout.LayoutParams) tab_driver.getLayoutParams();
        linepar.height = 1;
        tab_driver.setLayoutParams(linepar);
        tab_driver.setBackgroundColor(0xffdfdfdf);

        mPagerView.enableTabBar(true);
        mPagerView.setColumnHeight(40);

        // Tabs are spread evenly, and each tab row is inflated here with a colour list that
        // follows the tab's selected state.
        mPagerView.getCompColumnBarBase().setColumnAverage(true)
                .showDriver(false)
                .setExtraWidthPixels(Util.toDip(70f))
                .setIColumnBarItem(new CompColumnBarBase.IColumnBarItem() {

                    @Override
                    public View getItemView(int position, TabData bean) {
                        View view = LayoutInflater.from(mContext).inflate(R.layout.mixmedia2_program_tabitem, null);
                        TextView tagText = (TextView) view.findViewById(R.id.tag_text);
                        tagText.setText(bean.getTitle());
                        tagText.setTextColor(getColumnTextColor());
                        return view;
                    }
                });

        programLayout.addView(mPagerView);
    }

    protected ColorStateList columeFontStateList;

    /**
     * Built on first use and then shared by all tab items: the selected tab is drawn dark grey,
     * the others light grey.
     */
    protected ColorStateList getColumnTextColor() {
        if (columeFontStateList == null) {
            int selectColor = 0xff343434;
            int defaultColor = 0xffa5a5a5;
            int[][] states = new int[][]{
                    new int[]{-android.R.attr.state_selected}, // 正常状态非选中
                    new int[]{android.R.attr.state_selected}, // 选中
            };
            int[] color = new int[]{defaultColor, selectColor};
            columeFontStateList = new ColorStateList(states, color);
        }
        return columeFontStateList;
    }

    private void setListeners() {
        tab_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The arrows move one page with animation and do nothing at the first or last
                // page.
                if (current_index > 0) {
                    mPagerView.getViewPager().setCurrentItem(current_index - 1, true);
                }
            }
        });

        tab_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (current_index < mPagerView.getCompColumnBarBase().getTagSize() - 1) {
                    mPagerView.getViewPager().setCurrentItem(current_index + 1, true);
                }
            }
        });

        mPagerView.getViewPager().setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // Records the page for the arrow buttons and moves the column bar highlight to the
                // new tab.
                current_index = arg0;
                mPagerView.getCompColumnBarBase().updatePosition(arg0, true);
                // Converts the page to its zone; with num = 5, page 3 gives 2 - 5 + 3 = 0, which
                // is today.
                int currentZone = 2 - num + arg0;
                // A zone without an adapter has not rendered data yet, so its load is queued after
                // 500 ms with the zone as the message's what.
                if (mAdapterMap.get(currentZone) == null) {
                    mLoadDataHandler.sendEmptyMessageDelayed(currentZone, 500);
                } else {
                    // When returning to the list that holds the highlighted row, it scrolls back
                    // to that row.
                    if (oldAdapter != null && oldAdapter == mAdapterMap.get(currentZone)) {
                        if (mListMap.get(currentZone) != null) {
                            mListMap.get(currentZone).setSelection(oldPosition);
                        }
                    }
                }
                if (tab_left == null || tab_right == null) {
                    return;
                }
                // Arrow images mark the ends: one set on the first page, one on the last, and a
                // middle set everywhere else.
                if (arg0 == 0) {
                    ThemeUtil.setImageResource(mContext, tab_left, R.drawable.mixmedia2_program_arraw12);
                    ThemeUtil.setImageResource(mContext, tab_right, R.drawable.mixmedia2_program_arraw21);
                } else if (arg0 == mPagerView.getCompColumnBarBase().getTagSize() - 1) {
                    ThemeUtil.setImageResource(mContext, tab_left, R.drawable.mixmedia2_program_arraw11);
                    ThemeUtil.setImageResource(mContext, tab_right, R.drawable.mixmedia2_program_arraw22);
                } else {
                    ThemeUtil.setImageResource(mContext, tab_left, R.drawable.mixmedia2_program_arraw11);
                    ThemeUtil.setImageResource(mContext, tab_right, R.drawable.mixmedia2_program_arraw21);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // Moves the column bar indicator along with the swipe offset.
                mPagerView.getCompColumnBarBase().move(arg0, arg1);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * Requests the channel detail and builds the day pages from its save_time; if channel_id is
     * empty, the method returns without changing any layout.
     */
    private void getChannelData() {
        // When offline, a toast and the failure layout are shown and no request is made.
        if (!Util.isConnected()) {
            showToast(R.string.no_connection, 100);
            mRequestLayout.setVisibility(View.GONE);
            mLoadingFailureLayout.setVisibility(View.VISIBLE);
        } else {
            if (TextUtils.isEmpty(channel_id)) {
                return;
            }
            // The channel_detail URL from api_data gets this channel's id appended as a query
            // parameter.
            String url = ConfigureUtils.getUrl(api_data, "channel_detail") + "&channel_id=" + channel_id;
            mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
                @Override
                public void successResponse(String response) {
                    mRequestLayout.setVisibility(View.GONE);
                    if (!Util.isEmpty(response)) {
                        try {
                            // Only the first parsed channel is used. An empty list, a cast
                            // failure, or a non-numeric save_time thrown from setTagData all end
                            // in the catch and show the empty layout.
                            MixMediaChannelBean bean = (MixMediaChannelBean) MixMediaJsonParse.getChannelData(response).get(0);
                            save_time = bean.getSave_time();
                            programLayout.setVisibility(View.VISIBLE);
                            setTagData(save_time);
                        } catch (Exception e) {
                            empty_layout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        empty_layout.setVisibility(View.VISIBLE);
                    }
                }
            }, new DataRequestUtil.ErrorResponseListener() {
                @Override
                public void errorResponse(String error) {
                    if (Util.isConnected()) {
                        showToast(R.string.error_connection, 100);
                    }
                    mLoadingFailureLayout.setVisibility(View.VISIBLE);
                    // Tapping the failure layout hides every state layout, shows the loading
                    // layout and repeats the whole request.
                    mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            empty_layout.setVisibility(View.GONE);
                            programLayout.setVisibility(View.GONE);
                            mLoadingFailureLayout.setVisibility(View.GONE);
                            mRequestLayout.setVisibility(View.VISIBLE);
                            getChannelData();
                        }
                    });
                }
            });
        }
    }

    /**
     * Builds one tab and one list page per day, ending with yesterday, today and tomorrow.
     * save_time is read as hours, so "120" gives 5 pages; "48", an empty value and anything under
     * 72 all give 3.
     */
    private void setTagData(String time) {
        if (TextUtils.isEmpty(time)) {
            num = 3;
        } else {
            // A non-numeric value throws NumberFormatException here, and the caller's catch then
            // shows the empty layout.
            num = Integer.parseInt(time) / 24;
            if (num < 3) {
                num = 3;
            }
        }
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);
        // Calendar numbers Sunday as 1, so this gives 0 for Sunday through 6 for Saturday.
        dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;

        // Example: on a Wednesday (3) with num = 5, begin = (7 + 3 - 5 + 2) % 7 = 0, so counters 0
        // to 4 give two weekday tabs followed by yesterday (2), today (3) and tomorrow (4).
        begin = (7 + dayOfWeek - num + 2) % 7;

        List<View> views = new ArrayList<>();
        ArrayList<TabData> tabs = new ArrayList<>();
        int top = Util.toDip(40f);
        for (int i = begin; i < num + begin; i++) {
            TabData tab = null;
            // The last three counters are always labelled yesterday, today and tomorrow, because
            // num is at least 3.
            if (i == begin + num - 3) {
                tab = new TabData(Util.getString(R.string.yesterday_str), Util.getString(R.string.yesterday_str));
            } else if (i == begin + num - 2) {
                tab = new TabData(Util.getString(R.string.today_str), Util.getString(R.string.today_str));
            } else if (i == begin + num - 1) {
                tab = new TabData(Util.getString(R.string.tomorrow_str), Util.getString(R.string.tomorrow_str));
            } else {
                tab = new TabData(week[i % 7], week[i % 7]);
            }
            tabs.add(tab);

            View view = mLayoutInflater.inflate(R.layout.mixmedia2_detail_pager, null);
            XListView mListView = (XListView) view.findViewById(R.id.list_view);
            mListView.init(top, 0);

            LinearLayout requestLayout = (LinearLayout) view.findViewById(R.id.request_layout);
            ConfigureUtils.getLoadingGifView(mContext, requestLayout);

            views.add(view);
            // Example with num = 5 and begin = 0: counters 0 to 4 map to zones -3 to 1, matching
            // the zone that onPageSelected computes from the page index.
            mListMap.put(i - begin - num + 2, mListView);
            mRequestLayoutMap.put(i - begin - num + 2, requestLayout);
        }

        mPagerView.getCompColumnBarBase().setTagsList(tabs).showColunmBar();
        mPagerView.setViews(views);

        // After a 100 ms delay, opens the today page (index num - 2). Because num - 2 is at least
        // 1, this is a page change, so onPageSelected fires and queues the load for zone 0.
        Util.getHandler(mContext).postDelayed(new Runnable() {
            @Override
            public void run() {
                mPagerView.getViewPager().setCurrentItem(num - 2, true);
            }
        }, 100);
    }

    /**
     * Runs on the thread that creates the fragment and turns each delayed message's what back into
     * a zone.
     */
    @SuppressLint("HandlerLeak")
    private Handler mLoadDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            getProgramDataFromDB(msg.what);
        }
    };

    /**
     * Shows the cached copy for this zone's URL at once if there is one, then always requests
     * fresh data, which redraws the list again on success.
     */
    private void getProgramDataFromDB(final int zone) {
        String url = ConfigureUtils.getUrl(api_data, "program") + "&channel_id=" + channel_id + "&zone=" + zone;
        DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
        LinearLayout requestLayout = mRequestLayoutMap.get(zone);
        // requestLayout is dereferenced without a null check, so the zone must have been created
        // by setTagData.
        if (bean != null) {
            requestLayout.setVisibility(View.GONE);
            setProgramData(url, bean.getData(), zone);
        }
        // The network request runs even when the cache was hit.
        getProgramData(zone);
    }

    private void getProgramData(final int zone) {
        final String url = ConfigureUtils.getUrl(api_data, "program") + "&channel_id=" + channel_id + "&zone=" + zone;
        final LinearLayout requestLayout = mRequestLayoutMap.get(zone);

        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                // The loading layout is hidden on success and on error alike, even when the
                // response is empty.
                if (requestLayout != null) requestLayout.setVisibility(View.GONE);
                if (!Util.isEmpty(response)) {
                    // The raw response is stored under its URL, the same key getProgramDataFromDB
                    // and the error path read back.
                    Util.save(fdb, DBListBean.class, response, url);
                    setProgramData(url, response, zone);
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                if (requestLayout != null) requestLayout.setVisibility(View.GONE);
                if (Util.isConnected()) {
                    showToast(R.string.error_connection, 100);
                }
                // On failure, falls back to any cached copy for the same URL.
                DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
                if (bean != null) {
                    setProgramData(url, bean.getData(), zone);
                }
            }
        });
    }

    /**
     * Replaces the list's adapter with a new one for the parsed items and records it for the zone.
     * A zone without a list view, or with no parsed items, is left unchanged.
     */
    private void setProgramData(String url, String response, final int zone) {
        XListView mListView = mListMap.get(zone);
        if (mListView == null) {
            return;
        }
        // MixMediaJsonParse also exposes a static nowPosition, which the branches below use as the
        // row to highlight.
        final List<PlayBean> items = MixMediaJsonParse.parseJsonData(response);
        if (items != null && items.size() > 0) {
            mListView.setVisibility(View.VISIBLE);
            final ModMixMediaStyle2LiveProgramAdapter adapter = new ModMixMediaStyle2LiveProgramAdapter(mContext, items, module_data, isAudio);
            mAdapterMap.put(zone, adapter);
            mListView.setAdapter(adapter);
            mListView.setPullLoadEnable(false);
            mListView.setPullRefreshEnable(false);
            // Audio mode highlights the row stored for the playing day and channel, while video
            // mode only highlights today's row on the first load.
            if(isAudio) {
                // On the first audio load, the parser's nowPosition becomes the playing row, and
                // it is saved together with the day this fragment was created with; isFirst is
                // then cleared, so this runs only once.
                if(isFirst) {
                    nowPosition = MixMediaJsonParse.nowPosition;
                    isFirst = false;
                    mSharedPreferenceService.put("live_play_position", nowPosition);
                    mSharedPreferenceService.put("live_play_zone", day);
                    mListView.setSelection(nowPosition);
                }

                // The highlight and the program title appear only on the day holding the playing
                // program, and only when this channel matches the stored live_play_id.
                if(zone == day && channel_id.equals(mSharedPreferenceService.get("live_play_id", ""))){
                    setAdapterPoition(mAdapterMap.get(zone), zone, nowPosition);
                    mListView.setSelection(nowPosition);

                    PlayBean bean = null;
                    // Guards against a stored position from a longer list than the one just
                    // parsed.
                    if (nowPosition < items.size()) {
                        bean = items.get(nowPosition);
                    }
                    if (bean != null) {
                        mLiveInteractiveListener.setProgramText(channel_name, bean.getTitle());
                    }
                }
            } else {
                // isFirst is not cleared in this branch, so every redraw of zone 0 repeats the
                // highlight and the refreshDrama event.
                if(zone == 0 && isFirst){
                    setAdapterPoition(mAdapterMap.get(zone), zone, MixMediaJsonParse.nowPosition);
                    mListView.setSelection(MixMediaJsonParse.nowPosition);
                    EventUtil.getInstance().post(sign, "refreshDrama", mAdapterMap.get(zone));
                }
            }
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // Subtracts 2 from the list position to get the item index, so positions 0 and
                    // 1 are ignored as non-program rows.
                    int i = arg2 - 2;
                    if (i < 0 || !canSeeBack) {
                        return;
                    }
                    PlayBean bean = (PlayBean) mAdapterMap.get(zone).getItem(i);
                    String time = bean.getDates() + " " + bean.getStart_time();
                    // Plays only when display is not "0" and compareTime of the program's date and
                    // start time against the current minute returns false.
                    if (!"0".equals(bean.getDisplay()) && !DataConvertUtil.compareTime(DataConvertUtil.formatTime(time, "yyyy-MM-dd HH:mm"), DataConvertUtil.getNowTime("yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm")) {
                        mLiveInteractiveListener.setProgramText(channel_name, bean.getTitle());
                        mLiveInteractiveListener.loadVideoHandler(bean.getM3u8(), bean.getChannel_stream());
                        // Audio mode records the tapped zone and row as the playing program and
                        // saves them with its theme in shared preferences.
                        if(isAudio) {
                            day = zone;
                            nowPosition = i;
                            mSharedPreferenceService.put("live_play_program", bean.getTheme());
                            mSharedPreferenceService.put("live_play_position", nowPosition);
                            mSharedPreferenceService.put("live_play_zone", day);
                        }
                            // Moves the highlight to the tapped row; in video mode, other
                            // listeners also get a refreshDrama event with this adapter.
                            setAdapterPoition(mAdapterMap.get(zone), zone, i);
                            if (!isAudio) {
                                EventUtil.getInstance().post(sign, "refreshDrama", mAdapterMap.get(zone));
                            }
                        }
                }
            });
        }
    }

    /**
     * Adapter and row of the current highlight; onPageSelected uses them to scroll back to that
     * row.
     */
    private ModMixMediaStyle2LiveProgramAdapter oldAdapter;
    private int oldPosition;

    /**
     * Keeps one highlighted row across all day lists by clearing the previous adapter with -1
     * before marking the new row.
     */
    private void setAdapterPoition(ModMixMediaStyle2LiveProgramAdapter adapter, int zone, int position) {
        // oldAdapter is null until the first highlight, so nothing needs clearing on the first
        // call.
        if (oldAdapter != null) {
            oldAdapter.setSelected(-1);
        }
        adapter.setSelected(position);
        oldAdapter = adapter;
        oldPosition = position;
    }

}
