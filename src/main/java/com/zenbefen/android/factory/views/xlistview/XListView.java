/*
 * Adds pull-to-refresh and load-more to ListView. Moves while the first row shows resize a pull
 * header. Letting go past 60 dp holds the header open at 60 dp and calls onRefresh; letting go
 * below that closes it. Reaching the end of the list, or tapping the footer, calls onLoadMore when
 * loading is enabled. The mPullRefreshing and mPullLoading flags block new starts until the caller
 * ends them with stopRefresh and stopLoadMore. The list stays its own scroll listener and passes
 * each event on to the one set from outside.
 */
package com.zenbefen.android.factory.views.xlistview;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbefen.android.factory.util.Util;

/**
 * A list that refreshes when pulled down at its top and asks for the next page when its footer
 * comes into view. It carries two header views: the pull header and a holder for a header of
 * the caller's, so adapter positions are list positions minus two.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Finger travel per pixel of header height: a 90 px drag down opens the header by 50 px.
     */
    private static final float PULL_RATIO = 1.8f;

    private LinearLayout mHeaderView;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    private LinearLayout mHeaderHolder;
    private TextView mFooterView;
    /**
     * The pull header's current height in pixels, kept equal to its layout height and never below
     * 0.
     */
    private int mHeaderHeight;
    private float mLastY = -1;
    private boolean mEnablePullRefresh = true;
    /**
     * Off by default, which also keeps the footer hidden until setPullLoadEnable(true).
     */
    private boolean mEnablePullLoad;
    private boolean mPullRefreshing;
    private boolean mPullLoading;
    private IXListViewListener mListViewListener;
    private OnScrollListener mScrollListener;

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        mHeaderView = new LinearLayout(context);
        mHeaderView.setOrientation(LinearLayout.VERTICAL);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderHint = new TextView(context);
        mHeaderHint.setText("下拉刷新");
        mHeaderTime = new TextView(context);
        mHeaderTime.setTextSize(12);
        mHeaderView.addView(mHeaderHint);
        mHeaderView.addView(mHeaderTime);
        // A list measures a 0-high row at its full height, so the pull header sits in a wrapper.
        LinearLayout headerWrapper = new LinearLayout(context);
        // Height 0, so the header stays hidden until a pull or startRefresh opens it.
        headerWrapper.addView(mHeaderView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addHeaderView(headerWrapper, null, false);

        mHeaderHolder = new LinearLayout(context);
        mHeaderHolder.setOrientation(LinearLayout.VERTICAL);
        addHeaderView(mHeaderHolder, null, false);

        mFooterView = new TextView(context);
        mFooterView.setGravity(Gravity.CENTER);
        mFooterView.setPadding(0, Util.toDip(12), 0, Util.toDip(12));
        mFooterView.setText("加载更多");
        mFooterView.setVisibility(View.GONE);
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        LinearLayout footer = new LinearLayout(context);
        footer.addView(mFooterView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addFooterView(footer, null, false);
        // The list always listens to its own scrolling to spot the end; setOnScrollListener is
        // overridden to store an outside listener instead of replacing this one.
        super.setOnScrollListener(this);
    }

    /**
     * Space kept free above and below the rows, for bars drawn over the list.
     */
    public void init(int top, int bottom) {
        setPadding(0, top, 0, bottom);
        // Lets rows scroll on into the padding under the bars instead of being cut off at its
        // edge.
        setClipToPadding(false);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListViewListener = listener;
    }

    public void setHeaderView(View view) {
        mHeaderHolder.removeAllViews();
        mHeaderHolder.addView(view);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * time is in milliseconds, as text.
     */
    public void setRefreshTime(String time) {
        try {
            // A null or non-numeric time makes parseLong throw NumberFormatException, which blanks
            // the line; the date is shown in the device's time zone.
            mHeaderTime.setText("最后更新：" + DateFormat.format("MM-dd HH:mm", Long.parseLong(time)));
        } catch (NumberFormatException e) {
            mHeaderTime.setText("");
        }
    }

    public void startRefresh() {
        mPullRefreshing = true;
        mHeaderHint.setText("正在刷新...");
        setHeaderHeight(Util.toDip(60));
        if (mListViewListener != null) {
            mListViewListener.onRefresh();
        }
    }

    /**
     * The caller must call this when its refresh ends; until then pulls and load-more stay blocked
     * by mPullRefreshing.
     */
    public void stopRefresh() {
        mPullRefreshing = false;
        mHeaderHint.setText("下拉刷新");
        setHeaderHeight(0);
    }

    private void startLoadMore() {
        // Makes onLoadMore run once per load: repeated scroll events and footer taps do nothing
        // until stopLoadMore clears mPullLoading.
        if (!mEnablePullLoad || mPullLoading || mPullRefreshing) {
            return;
        }
        mPullLoading = true;
        mFooterView.setText("正在加载...");
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    public void stopLoadMore() {
        mPullLoading = false;
        mFooterView.setText("加载更多");
    }

    private void setHeaderHeight(int height) {
        mHeaderHeight = Math.max(0, height);
        android.view.ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
        lp.height = mHeaderHeight;
        mHeaderView.setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // A pull acts only when it is enabled, no refresh is running and the first row is
                // on screen, and then only when the finger moves down or the header is already
                // open, so upward drags can shrink it. Returning true keeps the list from also
                // scrolling by the same move.
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0 && (mHeaderHeight > 0 || deltaY > 0)) {
                    // With the header at 0, a 36 px move down gives 20 px.
                    setHeaderHeight((int) (mHeaderHeight + deltaY / PULL_RATIO));
                    mHeaderHint.setText(mHeaderHeight > Util.toDip(60) ? "松开刷新" : "下拉刷新");
                    return true;
                }
                break;
            // Up, cancel and every other action end the pull: an enabled header above 60 dp starts
            // the refresh, and any smaller one closes.
            default:
                mLastY = -1;
                if (!mPullRefreshing) {
                    if (mEnablePullRefresh && mHeaderHeight > Util.toDip(60)) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // Needs rows beyond the two headers and the footer, so an empty list never loads. With 10
        // rows there are 13 items; first 5 with 8 visible reaches 13 and asks for more.
        if (totalItemCount > getHeaderViewsCount() + getFooterViewsCount() && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startLoadMore();
        }
    }
}
