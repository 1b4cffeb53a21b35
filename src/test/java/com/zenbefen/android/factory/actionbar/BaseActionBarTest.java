/*
 * Checks that a new action bar starts at 45 dp, which at xhdpi (density 2) is 90 px, and that
 * setting the height changes both the getter and the layout params.
 */
package com.zenbefen.android.factory.actionbar;

import static org.junit.Assert.assertEquals;

import com.zenbefen.android.factory.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class BaseActionBarTest {

    @Test
    @Config(qualifiers = "xhdpi")
    public void heightStartsAt45dpAndFollowsTheSetter() {
        HogeActionBar bar = new HogeActionBar(RuntimeEnvironment.getApplication());
        assertEquals(90, bar.getActionBarHeight());
        // Checking toDip here ties the expected 90 to 45 × 2 rather than to a bare number.
        assertEquals(90, Util.toDip(45));

        bar.setActionBarHeight(120);
        assertEquals(120, bar.getActionBarHeight());
        assertEquals(120, bar.getLayoutParams().height);
    }
}
