/*
 * A FrameLayout that stacks, in this order, an XListView, an empty-text view, a loading layout, a
 * failure layout and, with the second constructor, a login layout; later children draw over
 * earlier ones. firstLoad, pull-to-refresh and next-page requests all go to
 * DataLoadListener.onLoadMore with a flag. The listener ends them by calling showData or
 * showFailure, which stop the list's refresh and load-more indicators and pick which overlay is
 * visible.
 */
package com.zenbefen.android.factory.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.adapter.DataListAdapter;
import com.zenbefen.android.factory.interfaces.DataListView;
import com.zenbefen.android.factory.interfaces.DataLoadListener;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.views.xlistview.XListView;

import java.util.Map;

/**
 * An XListView with its loading, failure, empty and login states. Refreshes and next pages are
 * asked of the DataLoadListener.
 */
public class ListViewLayout extends FrameLayout implements DataListView, XListView.IXListViewListener {
    private XListView listView;
    private DataListAdapter adapter;
    private DataLoadListener loadListener;
    private TextView emptyView;
    private View requestLayout;
    private View failureLayout;
    private View loginLayout;
    /**
     * Set by LoginBtnLisent; until then the sign-in button does nothing.
     */
    private ILogin login;

    public interface ILogin {
        void goLogin();
    }

    /**
     * top and bottom are the heights of the bars drawn over the list.
     */
    public ListViewLayout(Context context, AttributeSet attrs, int top, int bottom) {
        super(context, attrs);
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        listView = new XListView(context);
        // Passes the bar heights to the XListView before it is attached.
        listView.init(top, bottom);
        listView.setXListViewListener(this);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        emptyView = new TextView(context);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(View.GONE);
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with attachToRoot false and then added, so the root's XML layout params are
        // read for a FrameLayout but the view is added only once.
        requestLayout = inflater.inflate(R.layout.base_request_layout, this, false);
        requestLayout.setVisibility(View.GONE);
        addView(requestLayout);
        failureLayout = inflater.inflate(R.layout.base_failure_layout, this, false);
        failureLayout.setVisibility(View.GONE);
        failureLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the failure layout retries from the start, with the loading layout shown
                // again.
                firstLoad();
            }
        });
        addView(failureLayout);
    }

    /**
     * pullRefresh lets the list be refreshed by pulling it down; the module's button colour
     * paints the sign-in button of the login layout.
     */
    public ListViewLayout(Context context, AttributeSet attrs, int top, int bottom, boolean pullRefresh, Map<String, String> module_data) {
        this(context, attrs, top, bottom);
        listView.setPullRefreshEnable(pullRefresh);
        // The login layout exists only when this constructor is used; showLoginLayout needs it.
        loginLayout = LayoutInflater.from(context).inflate(R.layout.list_login_layout, this, false);
        loginLayout.setVisibility(View.GONE);
        View button = loginLayout.findViewById(R.id.list_login_btn);
        // "#ef4850" is passed as the fallback colour when the module data gives none.
        button.setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/button_backgroundcolor", "#ef4850"));
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (login != null) {
                    login.goLogin();
                }
            }
        });
        addView(loginLayout);
    }

    /**
     * Shows the login layout in place of the list until the next data.
     */
    public void showLoginLayout() {
        requestLayout.setVisibility(View.GONE);
        failureLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        loginLayout.setVisibility(View.VISIBLE);
    }

    public void LoginBtnLisent(ILogin login) {
        this.login = login;
    }

    public void setHeaderView(View view) {
        listView.setHeaderView(view);
    }

    public void setListLoadCall(DataLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public void setAdapter(DataListAdapter adapter) {
        this.adapter = adapter;
        listView.setAdapter(adapter);
    }

    @Override
    public DataListAdapter getAdapter() {
        return adapter;
    }

    public XListView getListView() {
        return listView;
    }

    public void setEmptyText(String text) {
        emptyView.setText(text);
    }

    /**
     * Shows the loading state and asks for the first page.
     */
    public void firstLoad() {
        requestLayout.setVisibility(View.VISIBLE);
        failureLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        // A first load is a refresh request, so onLoadMore receives true.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        if (loadListener != null) {
            // true asks for a fresh first page, and false (from onLoadMore below) asks for the
            // next page.
            loadListener.onLoadMore(this, true);
        }
    }

    @Override
    public void onLoadMore() {
        if (loadListener != null) {
            loadListener.onLoadMore(this, false);
        }
    }

    @Override
    public void setRefreshTime(String time) {
        listView.setRefreshTime(time);
    }

    @Override
    public void setPullLoadEnable(boolean enable) {
        listView.setPullLoadEnable(enable);
    }

    /**
     * Ends the loading state; with showEmpty an empty list shows the empty text.
     */
    @Override
    public void showData(boolean showEmpty) {
        hideLoginLayout();
        listView.stopRefresh();
        listView.stopLoadMore();
        requestLayout.setVisibility(View.GONE);
        failureLayout.setVisibility(View.GONE);
        // The empty text shows only when asked for, an adapter is set and it holds no rows; a null
        // adapter keeps it hidden.
        emptyView.setVisibility(showEmpty && adapter != null && adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void hideLoginLayout() {
        // Null-checked because the first constructor never creates the login layout.
        if (loginLayout != null) {
            loginLayout.setVisibility(View.GONE);
        }
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showFailure() {
        hideLoginLayout();
        listView.stopRefresh();
        listView.stopLoadMore();
        requestLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        // Stays shown until a tap on it calls firstLoad or until data arrives through showData.
        failureLayout.setVisibility(View.VISIBLE);
    }
}
