/*
 * Checks that MomentJsonParse.getMomentsList reads a JSON array of moments into MomentsBean
 * objects so that a field of the wrong shape is left null or empty while the rest of that moment
 * is still read.
 */
package com.zenbefen.android.factory.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zenbefen.android.factory.bean.MomentsBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MomentJsonParseTest {

    @Test
    public void aMalformedBlockLeavesOnlyItsFieldUnset() {
        // In the first moment, avatar, pics and praise_user are plain strings and videos is an
        // array of a number, all the wrong shape. In the second, comment is a string holding an
        // array, and its picture has no imgheight.
        ArrayList<MomentsBean> list = MomentJsonParse.getMomentsList("[{\"id\":\"1\",\"content\":\"c\",\"avatar\":\"x\",\"pics\":\"x\",\"videos\":[5],"
                + "\"comment\":[{\"content\":\"ok\",\"user_name\":\"a\"}],\"praise_user\":\"x\"},"
                + "{\"id\":\"2\",\"avatar\":{\"host\":\"h/\",\"dir\":\"d/\",\"filepath\":\"\",\"filename\":\"f.png\"},\"comment\":\"[1]\","
                + "\"pics\":[{\"host\":\"h/\",\"dir\":\"\",\"filepath\":\"\",\"filename\":\"p.jpg\",\"imgwidth\":\"10\"}]}, 7, {\"id\":\"4\"}]");
        // Four array elements give two beans: the bare number 7 and the last object give none.
        assertEquals(2, list.size());
        MomentsBean first = list.get(0);
        assertEquals("c", first.getContent());
        assertNull(first.getAvatar());
        assertNull(first.getPics());
        assertNull(first.getVideos());
        assertNull(first.getPraise_user());
        assertEquals("ok", first.getComment().get(0).getContent());

        MomentsBean second = list.get(1);
        // The avatar joins host, dir, filepath and filename in order: "h/" + "d/" + "" + "f.png".
        assertEquals("h/d/f.png", second.getAvatar());
        // A comment given as the text "[1]" gives an empty list, not null.
        assertEquals(0, second.getComment().size());
        assertEquals("h/p.jpg", second.getPics().get(0).getUrl());
        assertEquals("10", second.getPics().get(0).getImgwidth());
        assertNull(second.getPics().get(0).getImgheight());
    }
}
