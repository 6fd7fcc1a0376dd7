package com.telvino.lib.uisdk.util;

import static org.junit.Assert.assertEquals;

import com.app.basic.detail.model.DetailBlock;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ScaleUtilTest {

    @After
    public void restoreTheDesignScale() {
        ScaleUtil.scale = 1.0;
    }

    @Test
    @Config(qualifiers = "w1280dp-h720dp-land-mdpi")
    public void sizesForA1080pDesignShrinkOnA720pScreen() {
        // as the start does it (InitHelper.initPlugins)
        ScaleUtil.init(RuntimeEnvironment.getApplication(), 1920.0, 1080.0);

        DetailBlock.Margins margins = new DetailBlock.Margins(300, 150, 30, 0);

        assertEquals(200, margins.left);
        assertEquals(100, margins.top);
        assertEquals(20, margins.right);
        assertEquals(0, margins.bottom);
    }
}
