/*
 * Shows a tab menu fragment and routes navigation requests into it. onCreate builds the fragment
 * and registers for events. Each onResume reads the intent's "extra" bundle, passes it to the
 * fragment's switchModual through gotoChild, then replaces it with an empty bundle. Tab-change
 * events also reach switchModual, and a RefreshTab event rebuilds the fragment. The back key first
 * returns landscape to portrait, then goes to the tab home when isMore is true, and otherwise
 * posts an exit event or resets the app configuration.
 */
package com.zenbefen.android.factory.main;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.zenbefen.android.app4x.R;
import com.zenbefen.android.factory.base.MainActivity;
import com.zenbefen.android.factory.interfaces.HomeEvent;
import com.zenbefen.android.factory.main.menu.tab.TabMenuFragment;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.appdata.MultiAppsInitDateUtil;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.library.EventUtil;
import com.zenbefen.android.library.bean.EventBean;

/**
 * Hosts a single TabMenuFragment. The field is static: each initFragment call replaces it, and
 * onResume points it back at the fragment in this screen's fragment_container, so the screen in
 * front forwards to its own tabs.
 */
public class MultiTabActivity extends MainActivity implements HomeEvent{
	/**
	 * Read by the back key: when true, back shows the tab home through toHome instead of leaving.
	 */
	private boolean isMore = false;
	public static TabMenuFragment tabFragment;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment is created before event registration, since onEventMainThread and gotoChild
		// both call into tabFragment.
		initFragment();
		EventUtil.getInstance().register(this);
	}

	private void initFragment(){
		tabFragment = new TabMenuFragment();
		showFragment();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps the newest intent so that the next onResume reads its "extra" bundle through
		// getIntent().
		setIntent(intent);
	}

	@Override
	protected void onResume(){
		super.onResume();
		tabFragment = (TabMenuFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		getModuleDate();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventUtil.getInstance().unregister(this);
	}

	private void getModuleDate() {
		// Null when the intent has no "extra" bundle; it goes to switchModual unchanged.
		bundle = getIntent().getBundleExtra("extra");
		gotoChild(bundle);
		// Overwrites the consumed bundle with an empty one, so a later resume without a new intent
		// does not repeat the same navigation.
		getIntent().putExtra("extra", new Bundle());
	}

	@Override
	public void rightClick() {
		// Uses the literal sign "sign" when the inherited sign is null or empty.
		Go2Util.goUserCenterActivity(mContext, TextUtils.isEmpty(sign) ? "sign" : sign);
	}


	@Override
	public void left2Right() {
	}

	@Override
	public void toHome() {
		isMore = false;
		showFragment();
	}
	
	private void showFragment(){
		// Replaces whatever fragment_container holds; commit is asynchronous, so the fragment is
		// attached later on the main thread.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_container, tabFragment);
		transaction.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only back-key presses are consumed; other keys return false so default handling runs.
		// Every back press returns true, so the activity is never finished directly here.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			int orientation = getResources().getConfiguration().orientation;
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}else if(isMore){
				toHome();
			}else{
				// With interception on and a sign set, the exit request is posted as an event to
				// that sign; otherwise the app configuration is reset.
				if(Variable.InterceptSystemBackAction && !TextUtils.isEmpty(Variable.InterceptSystemBackSign)){
					EventUtil.getInstance().post(Variable.InterceptSystemBackSign, "system_exit_action", null);
				}else{
					MultiAppsInitDateUtil.resetAppConfig(mContext);
				}
			}
		} else {
			return false;
		}
		return true;
	}

	@Override
	public void gotoChild(Bundle b) {
		tabFragment.switchModual(b);
	}

	public TabMenuFragment getTabFragment() {
		return tabFragment;
	}

	@Override
	public boolean isMenuOpen() {
		return false;
	}

	@Override
	public void onEventMainThread(EventBean event) {
		super.onEventMainThread(event);
		// The position is passed only when the event object is an Integer, as the string
		// "change_position", with the event's sign.
		if (EventUtil.isEvent(event, event.sign, "event_tab_chane")) {
			Bundle bundle = new Bundle();
			if(event.object!=null && event.object instanceof Integer){
				bundle.putString("change_position", event.object.toString());
			}
			bundle.putString("sign", event.sign);
			gotoChild(bundle);
		}
		if (EventUtil.isEvent(event, event.sign, "index_change")) {
			if(tabFragment!=null){
				// Writes into the fragment's own bundle; event.object is read with toString, so
				// this event needs a non-null object.
				tabFragment.getBundle().putString("index", event.object.toString());
			}
		}
		if (EventUtil.isEvent(event, "MainTab", "RefreshTab")) {
			initFragment();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);  
        // Request code, result code and data intent are repackaged and posted with an empty sign
        // under WEIBO_LOGIN_ACTION.
        Bundle bundle = new Bundle();
        bundle.putInt("requestCode", requestCode);
        bundle.putInt("resultCode", resultCode);
        bundle.putParcelable("intent", data);
        EventUtil.getInstance().post("", "WEIBO_LOGIN_ACTION", bundle);
	}
}
