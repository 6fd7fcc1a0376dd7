/*
 * Tests StorageUtil's two stores. Memory values are handed out by get and removed by pop.
 * Persistent values live in preferences and fall back to a default when the key is absent.
 * initPlugins sets storage up before each test.
 */
package com.lib.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.lib.util.StorageUtil;
import com.quadarix.android.InitHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageManagerTest {

    @Before
    public void init() {
        InitHelper.initPlugins();
    }

    @Test
    public void aMemoryValueIsHandedOutOnceWhenPopped() {
        StorageUtil.putMemory("member_dialog_can_show", true);

        assertEquals(Boolean.TRUE, StorageUtil.getMemory("member_dialog_can_show"));
        // popMemory returns the value and removes it, so the get after it finds null.
        assertEquals(Boolean.TRUE, StorageUtil.popMemory("member_dialog_can_show"));
        assertNull(StorageUtil.getMemory("member_dialog_can_show"));
    }

    @Test
    public void aPersistentValueIsKeptInPreferencesUntilRemoved() {
        // Expects no earlier test to have left the key, so the default false comes back.
        assertEquals(Boolean.FALSE, StorageUtil.getPersistent("allTimeLogcat", false));

        StorageUtil.putPersistent("allTimeLogcat", true);

        assertEquals(Boolean.TRUE, StorageUtil.getPersistent("allTimeLogcat", false));
        StorageUtil.removePersistent("allTimeLogcat");
        assertEquals(Boolean.FALSE, StorageUtil.getPersistent("allTimeLogcat", false));
    }
}
