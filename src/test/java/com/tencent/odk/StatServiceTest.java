/*
 * Starts the video SDK the way the app does and takes its context. It then turns the network off
 * and on through Robolectric's ConnectivityManager shadow while the app reports, and watches the
 * SDK's event store and exception database fill and empty. Both tests share startedSdk for the
 * start and waitFor for polling. Store counts are compared with values read before each step, not
 * with fixed numbers.
 */
package com.tencent.odk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.hm.playsdk.TencentSdkInit;
import com.lib.member.util.TencentVipHelper;
import com.quadarix.android.InitHelper;
import com.tencent.odk.client.b.ExceptionDbHelper;
import com.tencent.odk.client.b.ExceptionReportManager;
import com.tencent.odk.client.service.dispatch.StatController;
import com.tencent.odk.client.storage.EventSqliteDao;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.server.ContentServer;

/**
 * The SDK's analytics, as the app reports its daily start (TencentVipHelper): an event reported offline
 * is queued and stored, and once the network is back it is sent to the server, which lets the store go of it.
 */
@RunWith(RobolectricTestRunner.class)
public class StatServiceTest {
    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    private static boolean waitFor(Callable<Boolean> done) throws Exception {
        // Up to 500 rounds. Each round sleeps 20 ms of real time, for the SDK's own threads, and
        // advances the main looper by 100 ms. The last check stands even when the loop runs out.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        return done.call();
    }

    /** The program's start of the video SDK, as the app does it; answers the SDK's context once it is ready. */
    private static Context startedSdk() throws Exception {
        InitHelper.initPlugins();
        InitHelper.initPlaySdk();
        assertTrue(waitFor(TencentSdkInit::isSdkReady));
        return StatController.getAppContext();
    }

    @Test
    public void anEventReportedOfflineIsStoredAndSentOnceTheNetworkIsBack() throws Exception {
        Context engine = startedSdk();
        ConnectivityManager cm = (ConnectivityManager) engine.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online network info is kept so that the same object can be put back later.
        NetworkInfo online = cm.getActiveNetworkInfo();
        EventSqliteDao store = EventSqliteDao.getInstance(engine);
        // the store reads its table on its own thread and counts -1 until then
        waitFor(() -> store.getStoredEventCount() != -1);
        long before = store.getStoredEventCount();

        // With no active network, getActiveNetworkInfo gives null, which is how the device looks
        // when it is offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        TencentVipHelper.getInstance().reportDauToTencent();
        // Counting from before rather than from zero keeps events stored by earlier starts from
        // deciding the check.
        assertTrue("stored while offline", waitFor(() -> store.getStoredEventCount() > before));

        shadowOf(cm).setActiveNetworkInfo(online);
        TencentVipHelper.getInstance().reportDauToTencent();
        // a send that the server takes also sends the stored events, and the store lets go of them
        assertTrue("sent to the server", waitFor(() -> store.getStoredEventCount() <= before));
    }

    @Test
    public void anSdkErrorReportedOfflineIsStored() throws Exception {
        Context engine = startedSdk();
        ConnectivityManager cm = (ConnectivityManager) engine.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Counts the rows of the exception table whose content holds the message anywhere, as the
        // two % signs allow.
        Callable<Long> stored = () -> DatabaseUtils.queryNumEntries(ExceptionDbHelper.getInstance(engine)
                .getReadableDatabase(), "exception", "content like ?", new String[] {"%lost the box%"});

        shadowOf(cm).setActiveNetworkInfo(null);
        ExceptionReportManager.getInstance(engine).reportExceptionSimple(new IllegalStateException("lost the box"), 8001, "offline");
        // Exactly one row is expected, so a report stored twice fails as well.
        assertTrue("stored while offline", waitFor(() -> stored.call() == 1));
    }
}
