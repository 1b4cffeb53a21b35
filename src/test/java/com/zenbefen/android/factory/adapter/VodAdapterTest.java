/*
 * Drives the two-column-plus mixed-media adapter row by row: each data item is a list of up to
 * three VodBean items, or null. It checks that a full row shows its titles and dates, that a short
 * row hides its unused slots, and that a null row hides the whole view. It also checks that
 * tapping a slot starts the detail screen with the item's id, name and module sign.
 */
package com.zenbefen.android.factory.adapter;

import static com.zenbefen.android.factory.TestServer.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.bean.VodBean;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.util.DataConvertUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VodAdapterTest {

    /**
     * Every item shares one update time given in seconds, so a single date label can be expected
     * for all of them.
     */
    private static VodBean vod(String id, String name) {
        VodBean bean = new VodBean();
        bean.setId(id);
        bean.setName(name);
        bean.setContent_update_time("1765000000");
        return bean;
    }

    @Test
    public void rowsShowUpToThreeItemsThatOpenTheirDetail() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ModMixMediaStyle2VodAdapter adapter = new ModMixMediaStyle2VodAdapter(activity, ConfigureUtils.getModuleData("mixmedia"));
        // There are three rows: a full row of three items, a row of one item, and a null row;
        // getView positions 0, 1 and 2 map to these.
        adapter.appendData(new ArrayList<>(Arrays.asList(Arrays.asList(vod("1", "一"), vod("2", "二"), vod("3", "三")), Arrays.asList(vod("4", "四")), null)));
        FrameLayout parent = new FrameLayout(activity);
        View full = adapter.getView(0, null, parent);
        assertNotNull(findText(full, "三"));
        // The label is the seconds value times 1000, formatted as month and day with the given
        // pattern.
        assertNotNull(findText(full, DataConvertUtil.timestampToString(1765000000000L, "MM月dd日")));

        View single = adapter.getView(1, null, parent);
        // Unused slots must be INVISIBLE, not GONE, so a one-item row keeps the same slot widths
        // as a full row.
        assertEquals(View.INVISIBLE, single.findViewById(R.id.mixmedia_list_item4_audio_layout2).getVisibility());
        assertEquals(View.INVISIBLE, single.findViewById(R.id.mixmedia_list_item4_audio_layout3).getVisibility());
        single.findViewById(R.id.mixmedia_list_item4_audio_layout1).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.zenbefen.android.factory.ModMixMediaStyle2Detail2Activity", detail.getComponent().getClassName());
        assertEquals("4", detail.getBundleExtra("extra").getString("id"));
        assertEquals("四", detail.getBundleExtra("extra").getString("name"));
        assertEquals("mixmedia", detail.getBundleExtra("extra").getString("sign"));

        // Passing the one-item view back as convertView for the null row checks that the whole
        // recycled view is hidden.
        View blank = adapter.getView(2, single, parent);
        assertEquals(View.INVISIBLE, blank.getVisibility());
        // Reusing the hidden view for a real row must make it VISIBLE again, or recycled rows
        // would stay blank.
        assertEquals(View.VISIBLE, adapter.getView(0, blank, parent).getVisibility());
    }
}
