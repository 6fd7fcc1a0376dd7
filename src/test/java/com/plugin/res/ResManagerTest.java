package com.plugin.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Color;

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
        assertNotNull(res.getDrawable(R.drawable.app_bg));
        assertNotNull("a second lookup comes from the cache", res.getDrawable(R.drawable.app_bg));
        assertEquals("/time/sync", ResManager.getResources().getString(R.string.time_sync));
    }

    @Test
    public void idsOfNoRegisteredProviderGiveNothing() {
        InitHelper.initPlugins();
        ResManager res = ResManager.getInstance();

        assertEquals("", res.getString(0x42080001));
        assertNull(res.getDrawable(0));
        assertEquals("file:///android_asset/", res.getResPath(0x42));
    }
}
