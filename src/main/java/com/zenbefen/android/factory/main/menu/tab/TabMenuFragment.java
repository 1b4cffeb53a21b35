/*
 * Builds a full-size content area with a tab bar laid over its bottom, then fills the bar from the
 * "menu" list in ConfigureUtils.config_map. A tab tap or switchModual calls showTab, which hides
 * the current fragment and shows or lazily creates the chosen one, tagged with its module sign.
 * The state is the signs and tabs lists, current and pending. onResume rebuilds everything when
 * config_map has been replaced since the last build, and a rebuild first removes all child
 * fragments so stale ones with the same tags are not reused.
 */
package com.zenbefen.android.factory.main.menu.tab;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Util;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One tab per module of the app configuration's "menu"; each shows the fragment named by its
 * module's native_ui (com.zenbefen.android.factory + native_ui + "Fragment"). The fragments get
 * the module's sign and what is in getBundle() as arguments.
 */
public class TabMenuFragment extends Fragment {
    private static final String FRAGMENT_PACKAGE = "com.zenbefen.android.factory.";
    /**
     * Copied into each fragment's arguments when that fragment is created, so later changes reach
     * only fragments created afterwards.
     */
    private final Bundle bundle = new Bundle();
    /**
     * signs.get(i) belongs to tabs.get(i) and is also the tag of that tab's fragment.
     */
    private final List<String> signs = new ArrayList<>();
    private final List<TextView> tabs = new ArrayList<>();
    /**
     * Index of the tab on screen; -1 means none, so showTab hides nothing.
     */
    private int current = -1;
    /**
     * The last position asked for, kept even when it is out of range, so buildTabs can show it
     * once tabs exist.
     */
    private int pending = 0;
    private LinearLayout tabBar;
    /**
     * Compared by reference in onResume, so only a replaced map, not one changed in place,
     * triggers a rebuild.
     */
    private Map<String, String> builtFrom;

    public Bundle getBundle() {
        return bundle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        FrameLayout content = new FrameLayout(getActivity());
        // Fragments are added into this id, so it must be set before any showTab.
        content.setId(R.id.tab_content);
        root.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        tabBar = new LinearLayout(getActivity());
        tabBar.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.config_map, "attrs/menuBackground", "#f8f8f8"));
        int menuHeight = Util.toDip(ConfigureUtils.getMultiNum(ConfigureUtils.config_map, "attrs/menuHeight", 49));
        // Both views share one FrameLayout; the content is full height, so its bottom menuHeight
        // lies under the bar.
        root.addView(tabBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, menuHeight, Gravity.BOTTOM));

        buildTabs();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // the configuration changed under this screen (a partner app was left): rebuild its tabs
        if (builtFrom != ConfigureUtils.config_map) {
            // A rebuilt menu opens on its first tab rather than on a position that may now name
            // another module.
            pending = 0;
            buildTabs();
        }
    }

    private void buildTabs() {
        builtFrom = ConfigureUtils.config_map;
        // Non-empty signs means an earlier build; its fragments are removed with commitNow so the
        // removal is done before showTab looks fragments up by tag.
        if (!signs.isEmpty()) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            for (Fragment old : getChildFragmentManager().getFragments()) {
                transaction.remove(old);
            }
            transaction.commitNowAllowingStateLoss();
            tabBar.removeAllViews();
        }
        // Selected tabs take colorScheme (#ef4850 when missing), all others grey 0xff999999.
        ColorStateList textColor = new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{ConfigureUtils.getMultiColor(ConfigureUtils.config_map, "attrs/colorScheme", "#ef4850"), 0xff999999});
        signs.clear();
        tabs.clear();
        try {
            // A JSON array of module signs; the "[]" default gives no tabs, and a bad array stops
            // the loop with the tabs added so far kept.
            JSONArray menu = new JSONArray(ConfigureUtils.getMultiValue(ConfigureUtils.config_map, "menu", "[]"));
            for (int i = 0; i < menu.length(); i++) {
                // Copied to a final local so each click listener captures its own index.
                final int position = i;
                String sign = menu.getString(i);
                TextView tab = new TextView(getActivity());
                tab.setGravity(Gravity.CENTER);
                tab.setTextColor(textColor);
                // The module's name, with the sign itself when no name is given.
                tab.setText(ConfigureUtils.getMultiValue(ConfigureUtils.getModuleData(sign), "name", sign));
                tab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showTab(position);
                    }
                });
                // Width 0 with weight 1 gives every tab an equal share of the bar.
                tabBar.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                signs.add(sign);
                tabs.add(tab);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reset so showTab cannot skip the first tab as already shown and does not try to hide a
        // fragment the rebuild removed.
        current = -1;
        showTab(pending);
    }

    /**
     * Shows the tab of b's "change_position", else the tab of its "sign" module.
     */
    public void switchModual(Bundle b) {
        if (b == null) {
            return;
        }
        int position = -1;
        if (!TextUtils.isEmpty(b.getString("change_position"))) {
            // change_position wins over sign; text that is not a number throws
            // NumberFormatException out of here.
            position = Integer.parseInt(b.getString("change_position"));
        } else if (b.getString("sign") != null) {
            // -1 when the sign is not in the menu, and then nothing changes.
            position = signs.indexOf(b.getString("sign"));
        }
        if (position >= 0) {
            showTab(position);
        }
    }

    private void showTab(int position) {
        // Recorded before the checks, so a request made before tabs exist, e.g. 2 while signs is
        // empty, is shown after the next buildTabs.
        pending = position;
        // Asking for the tab already shown does nothing, as does any position past the last tab.
        if (position == current || position >= signs.size()) {
            return;
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (current >= 0) {
            transaction.hide(getChildFragmentManager().findFragmentByTag(signs.get(current)));
        }
        String sign = signs.get(position);
        Fragment fragment = getChildFragmentManager().findFragmentByTag(sign);
        // Created on first visit only; later visits show the same instance, which keeps its state
        // while hidden.
        if (fragment == null) {
            fragment = newModuleFragment(sign);
            transaction.add(R.id.tab_content, fragment, sign);
        } else {
            transaction.show(fragment);
        }
        // Runs asynchronously, and state loss is allowed, so this may be called after the activity
        // has saved its state.
        transaction.commitAllowingStateLoss();
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setSelected(i == position);
        }
        current = position;
    }

    private Fragment newModuleFragment(String sign) {
        String nativeUi = ConfigureUtils.getMultiValue(ConfigureUtils.getModuleData(sign), "native_ui", "");
        try {
            // E.g. native_ui "Live" loads com.zenbefen.android.factory.LiveFragment; the class
            // needs a public no-argument constructor.
            Fragment fragment = (Fragment) Class.forName(FRAGMENT_PACKAGE + nativeUi + "Fragment").newInstance();
            // A copy of the shared bundle with this module's sign added.
            Bundle args = new Bundle(bundle);
            args.putString("sign", sign);
            fragment.setArguments(args);
            return fragment;
        } catch (Exception e) {
            // Any failure to find or build the class becomes an unchecked exception, which
            // propagates out of showTab and buildTabs.
            throw new IllegalStateException("no fragment for module " + sign + " (" + nativeUi + ")", e);
        }
    }
}
