/*
 * Shows a list of modules read from the configured "app_list" URL, each row opening its module
 * when tapped. onStart schedules a first load 500 ms later until data has been shown once, and the
 * list layout then calls onLoadMore. A refresh into an empty list first fills it from a database
 * copy stored under the URL, then requests the URL, saves fresh responses on refresh and appends
 * the parsed modules to ModuleAdapter. On failure a layout is shown that reloads when tapped.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.adapter.DataListAdapter;
import com.zenbefen.android.factory.base.BaseSimpleFragment;
import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.bean.ModuleBean;
import com.zenbefen.android.factory.interfaces.DataListView;
import com.zenbefen.android.factory.interfaces.DataLoadListener;
import com.zenbefen.android.factory.interfaces.ModuleBackEvent;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.ModuleJsonUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.util.ui.ImageLoaderUtil;
import com.zenbefen.android.factory.views.ListViewLayout;
import com.zenbefen.android.util.CustomToast;

import java.util.ArrayList;
import java.util.List;

public class ModuleFragment extends BaseSimpleFragment implements DataLoadListener, ModuleBackEvent {
	
	private ListViewLayout listViewLayout;
	/**
	 * Set in the success callback's finally block, so after any success response later onStart
	 * calls skip the automatic load; an error response leaves it false.
	 */
	private boolean dataIsInView = false;
	@Override
	protected boolean isBelowActionBar() {
		return false;
	}
	@SuppressLint("InflateParams")
    @Override
	protected View getContentView(LayoutInflater inflater) {
		
		RelativeLayout mContentView = (RelativeLayout) inflater.inflate(R.layout.main_layout, null);
		// Background color comes from the template's "globalBackground", white when absent.
		mContentView.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "globalBackground", "#ffffff"));
		View split = mContentView.findViewById(R.id.space);
		split.setVisibility(View.GONE);
		initBaseViews(mContentView);
		listViewLayout = new ListViewLayout(
				mContext, null, Util.toDip(45),Util.toDip(70) );
		listViewLayout.setListLoadCall(this);
		listViewLayout.setAdapter(new ModuleAdapter());
		listViewLayout.setEmptyText("无相关数据");
		// Loading more by pulling is turned off, so loads come from refreshes.
		listViewLayout.getListView().setPullLoadEnable(false);
		// Index 0 draws the list first, under the request and failure layouts added by the
		// inflated layout.
		mContentView.addView(listViewLayout, 0);
		setListener();
		
		return mContentView;
	}

    @Override
    public void onStart() {
        super.onStart();
        if(!dataIsInView){
            mRequestLayout.setVisibility(View.VISIBLE);
            mLoadingFailureLayout.setVisibility(View.GONE);
            // The first load runs 500 ms after onStart through a Handler on the calling thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    listViewLayout.firstLoad();
                }
            }, 500);
        }
        if(mContentView != null){
            ConfigureUtils.addIngoreView(mContentView);
        }
    }

    protected void setListener() {
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
				listViewLayout.firstLoad();// 重新加载
			}
		});
	}

	@Override
	public void onLoadMore(final DataListView xListLayout, final boolean isRefresh) {
		mRequestLayout.setVisibility(View.GONE);
		final DataListAdapter adapter = xListLayout.getAdapter();
		final String url = ConfigureUtils.getUrl(api_data, "app_list");
		// The cache is read only for a refresh into an empty list, e.g. a cold start shows the
		// saved modules while the network request runs.
		if (isRefresh && adapter.getCount() == 0) {
			DBListBean dbbean = (DBListBean) Util.find(fdb, DBListBean.class, url);
			if (null != dbbean) {
				ArrayList<ModuleBean>beans = (ArrayList) ModuleJsonUtil.parseAppModule(dbbean.getData());
				adapter.clearData();
				adapter.appendData(beans);
				xListLayout.setRefreshTime(dbbean.getSave_time());
			}
		}

		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String info) {
                try {
                    if (ValidateHelper.isValidData(mActivity, info)) {
                        if (isRefresh) {
                            // Only refresh responses are saved, under the same URL key read above.
                            Util.save(fdb, DBListBean.class, info, url);
                        }
                        xListLayout.setRefreshTime(System.currentTimeMillis() + "");
                        final ArrayList<ModuleBean> beans = (ArrayList) ModuleJsonUtil.parseAppModule(info);
                        if (beans.size() == 0) {
                            // An empty result shows "no more data" only when loading more; an
                            // empty refresh keeps the current items.
                            if (!isRefresh) {
                                CustomToast.showToast(mContext, "没有更多数据", 0);
                            }
                        } else {
                            if (isRefresh) {
                                // A refresh replaces the list, including any cached rows appended
                                // earlier.
                                adapter.clearData();
                            }
                            adapter.appendData(beans);
                        }
                    }
                } catch (Exception e) {
                    // A parse or save exception shows the failure layout, but the finally block
                    // still marks data as shown.
                    mLoadingFailureLayout.setVisibility(View.VISIBLE);
                } finally {
                    dataIsInView = true;
                    listViewLayout.showData(true);
                }
            }
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String message) {
				ValidateHelper.showFailureError(mActivity, message);
                // The failure layout's click listener reloads from the start.
                mLoadingFailureLayout.setVisibility(View.VISIBLE);
			}
		});
	}
	
	private class ModuleAdapter extends DataListAdapter{
		private List<ModuleBean> items;
		public ModuleAdapter(){
			items = new ArrayList<ModuleBean>();
		}
		
		@Override
		public void appendData(ArrayList data) {
			items.addAll(data);
			notifyDataSetChanged();
		}
		
		@Override
		public void clearData() {
			// Does not notify the list, so callers follow it with appendData, which does.
			items.clear();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
        @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemView view;
			if (convertView == null) {
				// Rows are recycled: the ItemView is stored in the tag and looked up again for
				// reused views.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.interaction_list_item, null);
				view = new ItemView(convertView);
				convertView.setTag(view);
			} else {
				view = (ItemView) convertView.getTag();
			}
			view.setData(position);
			return convertView;
		}

		private class ItemView{
			ImageView icon,image;
			TextView title,brief;
			private View holder;

			public ItemView(View v){
				holder = v;
				icon = (ImageView) holder.findViewById(R.id.interation_item_icon);
				image = (ImageView) holder.findViewById(R.id.interation_item_iv);
				title = (TextView) holder.findViewById(R.id.interation_item_top_tv);
				brief = (TextView) holder.findViewById(R.id.interation_item_bottom_tv);
			}
			
			public void setData(int position){
				final ModuleBean bean = items.get(position);
				title.setText(bean.getTitle());
				brief.setText(bean.getBrief());
				// The icon loads at 40 x 40 dp and the image at 54 x 61 dp.
				ImageLoaderUtil.loadingImg(mContext, bean.getIcon(), icon, Util.toDip(40), Util.toDip(40));
				ImageLoaderUtil.loadingImg(mContext, bean.getIcon4(), image, Util.toDip(54), Util.toDip(61));
				// The click listener is set again on each bind, so a recycled row opens the module
				// now shown, not the one it first held.
				holder.setOnClickListener(new View.OnClickListener() {						
					@Override
					public void onClick(View v) {
						// The target joins the module id with an empty value, and the outlink is
						// passed beside it.
						Go2Util.goTo(mContext, Go2Util.join(bean.getModule_id(), "",null),
								bean.getOutlink(), "", null);
					}
				});
			}
		}
		
	}
	
}
