package com.lib.baseView.conner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.lib.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RoundCornerViewTest {

    @Test
    public void backgroundComesFromThePackagedResources() {
        Application app = RuntimeEnvironment.getApplication();
        RoundCornerView view = new RoundCornerView(app);

        assertEquals(R.drawable.common_bg_list_normal, shadowOf(view.getBackground()).getCreatedFromResId());
        assertEquals("common_bg_list_normal", app.getResources().getResourceEntryName(R.drawable.common_bg_list_normal));
    }
}
