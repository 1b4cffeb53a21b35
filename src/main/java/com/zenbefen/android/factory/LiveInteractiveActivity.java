package com.zenbefen.android.factory;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Hosts the live channel screen of the "extra" bundle's channel id. It keeps itself across
 * turns of the screen (configChanges in the manifest), which the screen handles.
 */
public class LiveInteractiveActivity extends FragmentActivity {
    private LiveInteractiveVideoFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extra = getIntent().getBundleExtra("extra");
        fragment = new LiveInteractiveVideoFragment(extra.getString("id"));
        fragment.setArguments(extra);
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        fragment.back();
    }
}
