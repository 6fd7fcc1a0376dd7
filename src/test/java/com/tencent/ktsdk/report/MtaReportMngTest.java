package com.tencent.ktsdk.report;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.hm.playsdk.TencentSdkInit;
import com.quadarix.android.InitHelper;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.odk.client.storage.EventSqliteDao;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import standin.server.ContentServer;

/** The SDK's report of the app's start (TencentVipHelper.onAccountReady): queued into the analytics engine and stored in its database. */
@RunWith(RobolectricTestRunner.class)
public class MtaReportMngTest {
    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    /** The stored events, as the engine reads them back (from the context the SDK was started with). */
    private static String stored() {
        Context context = TvTencentSdk.getmInstance().getContext();
        StringBuilder all = new StringBuilder();
        for (String name : context.databaseList()) {
            if (name.startsWith("tencent_odk_") && name.endsWith(".db")) {
                SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath(name).getPath(), null, SQLiteDatabase.OPEN_READONLY);
                try (Cursor cursor = db.rawQuery("select content from events", null)) {
                    while (cursor.moveToNext()) {
                        all.append(EventSqliteDao.decodeContent(cursor.getString(0))).append('\n');
                    }
                } finally {
                    db.close();
                }
            }
        }
        return all.toString();
    }

    private static boolean waitStored(String text) throws InterruptedException {
        for (int i = 0; i < 150 && !stored().contains(text); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        return stored().contains(text);
    }

    @Test
    public void theStartsDailyReportIsQueuedAndStored() throws Exception {
        InitHelper.initPlugins();
        InitHelper.initPlaySdk();
        for (int i = 0; i < 150 && !TencentSdkInit.isSdkReady(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        assertTrue("the start's daily report", waitStored("\"ei\":\"home_page_enter\""));
    }
}
