/*
 * Exercises three storage layers. In the memory map, popMemory hands a value out once and then
 * removes it. In persistent preferences, the given default comes back until a value is put and
 * again after it is removed. In a registered SQLite database, deleteRecord empties a table.
 * Plug-ins are set up before every test.
 */
package com.lib.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.lib.tc.storage.provider.DatabaseHelper;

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
        assertEquals(Boolean.TRUE, StorageUtil.popMemory("member_dialog_can_show"));
        assertNull(StorageUtil.getMemory("member_dialog_can_show"));
    }

    @Test
    public void aPersistentValueIsKeptInPreferencesUntilRemoved() {
        // The default false comes back while the key is unset, which the last check relies on to
        // show the removal took effect.
        assertEquals(Boolean.FALSE, StorageUtil.getPersistent("allTimeLogcat", false));

        StorageUtil.putPersistent("allTimeLogcat", true);

        assertEquals(Boolean.TRUE, StorageUtil.getPersistent("allTimeLogcat", false));
        StorageUtil.removePersistent("allTimeLogcat");
        assertEquals(Boolean.FALSE, StorageUtil.getPersistent("allTimeLogcat", false));
    }

    @Test
    public void deleteRecordClearsTheRowsOfASqliteTable() {
        // A one-slot array lets the anonymous listener hand out the database it was given, since a
        // local it captures must be effectively final.
        final SQLiteDatabase[] opened = new SQLiteDatabase[1];
        StorageManager.getInstance().registerDatabase("clear_test.db", 1, StorageManager.TYPE_SQLITE);
        StorageManager.getInstance().setSQLiteCreateOrOnUpgradeListener("clear_test.db", new DatabaseHelper.ChangeListener() {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The table starts with one row, so a count of zero afterwards shows the row was
                // deleted.
                db.execSQL("create table note(text text)");
                db.execSQL("insert into note values('a')");
                opened[0] = db;
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        });

        assertTrue(StorageManager.getInstance().deleteRecord("clear_test.db", "note"));
        // If onCreate never ran, opened[0] is still null and this call fails instead of counting.
        assertEquals(0, DatabaseUtils.queryNumEntries(opened[0], "note"));
    }
}
