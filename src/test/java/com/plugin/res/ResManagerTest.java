/*
 * Checks that after InitHelper.initPlugins the ResManager singleton answers host resource ids for
 * strings, colours and drawables, and gives an empty string, null or a default asset path for ids
 * that no provider answers. The provider is registered by initPlugins, so each test calls it
 * before its first lookup.
 */
package com.plugin.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.lib.common.R;
import com.quadarix.android.InitHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResManagerTest {

    @Test
    public void hostResourcesAnswerThroughTheProviderThatThePluginLoaderRegisters() {
        InitHelper.initPlugins();
        ResManager res = ResManager.getInstance();

        assertEquals("/time/sync", res.getString(R.string.time_sync));
        assertEquals(Color.BLACK, res.getColor(R.color.black));
        // a picture is decoded once: a second lookup shares the first one's bitmap
        Drawable first = res.getDrawable(R.drawable.app_bg);
        // assertSame compares identity, so this passes only when both lookups return drawables
        // backed by the very same Bitmap object.
        assertSame(((BitmapDrawable) first).getBitmap(), ((BitmapDrawable) res.getDrawable(R.drawable.app_bg)).getBitmap());
        // The static getResources view must answer the same id with the same text as the instance
        // lookup.
        assertEquals("/time/sync", ResManager.getResources().getString(R.string.time_sync));
    }

    @Test
    public void idsOfNoRegisteredProviderGiveNothing() {
        InitHelper.initPlugins();
        ResManager res = ResManager.getInstance();

        // An unanswered string id gives an empty string rather than null, while drawable id 0
        // gives null.
        assertEquals("", res.getString(0x42080001));
        assertNull(res.getDrawable(0));
        assertEquals("file:///android_asset/", res.getResPath(0x42));
    }
}
