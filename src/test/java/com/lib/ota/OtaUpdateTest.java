/*
 * Tests the update check. The auto check asks ContentServer for the latest version, and
 * OtaVersionParserTask turns a server answer into a VersionInfo kept in memory storage under
 * ACTION_CHECK_NEW_VERSION_INFO. Each test starts with no stored result and a cleared manager
 * singleton, then reads the result back through checked().
 */
package com.lib.ota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.app.tools.SystemInfo;
import com.lib.control.activity.SingleActivity;
import com.lib.core.CoreInitializer;
import com.lib.router.RouteOpener;
import com.lib.trans.event.http.HttpTaskResult;
import com.quadarix.android.InitHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import standin.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class OtaUpdateTest {

    private SingleActivity page;

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @Before
    public void setUp() throws Exception {
        InitHelper.initPlugins();
        page = Robolectric.buildActivity(SingleActivity.class).setup().get();
        // The stored result is cleared first, so checked() stays null until a check of this test
        // stores one and a leftover cannot pass.
        CoreInitializer.getStorageManager().saveMemoryData(OtaUpdateManager.ACTION_CHECK_NEW_VERSION_INFO, null);
        // A fresh process has no update manager yet: an earlier test's start (its push connection) may have started
        // the process's auto check, whose first check was still waiting on the looper when that test ended and went
        // with it, and the manager starts its auto check once only.
        Field instance = OtaUpdateManager.class.getDeclaredField("instance");
        // setAccessible lets reflection write the field whatever its access. The null target works
        // because the field is static.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static VersionInfo checked() {
        return (VersionInfo) CoreInitializer.getStorageManager().getMemoryData(OtaUpdateManager.ACTION_CHECK_NEW_VERSION_INFO);
    }

    /** The check that the long connection starts: the server answers with the running version. */
    @Test
    public void runningVersionIsNotOffered() throws Exception {
        OtaUpdateManager manager = OtaUpdateManager.getInstance();
        manager.startAutoCheck();
        // Twenty seconds of looper time let the auto check's delayed posts run. waitFor then also
        // gives the request thread real time to answer.
        shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.SECONDS);
        assertTrue("the server answered", RouteOpener.waitFor(() -> checked() != null));
        // Cancelled once the answer is in, so no further check stays scheduled into later tests.
        manager.cancelAutoCheck();

        assertEquals(SystemInfo.getVersion(page), checked().versionName);
        // isUpdate 0 marks the answered version as not newer than the running one, so nothing is
        // offered.
        assertEquals(0, checked().isUpdate);
        assertFalse(manager.hasNewVersion());
    }

    /**
     * Runs the parser directly on a canned HTTP 200 result with the given body, without any
     * network. It returns doTask's success, and any parsed offer is read back from memory storage.
     */
    private static boolean parse(String body) {
        HttpTaskResult answer = new HttpTaskResult();
        answer.setCode(200);
        answer.setMessage(body);
        OtaVersionParserTask parser = new OtaVersionParserTask();
        parser.inputs(answer);
        return parser.doTask();
    }

    @Test
    public void newerVersionWithItsPackageIsOffered() {
        // versionNumber, filePath, fileHash and updateType land in versionName, apkUrl, apkMd5 and
        // updateType. Version 9.9.9 counts as newer, so isUpdate is 1.
        assertTrue(parse("{\"status\":200,\"data\":{\"versionNumber\":\"9.9.9\",\"filePath\":\"http://u.example/kids.apk\","
                + "\"fileHash\":\"0a1b\",\"updateType\":1,\"description\":\"New games\"}}"));

        VersionInfo offer = checked();
        assertEquals(1, offer.isUpdate);
        assertEquals("9.9.9", offer.versionName);
        assertEquals("http://u.example/kids.apk", offer.apkUrl);
        assertEquals("0a1b", offer.apkMd5);
        assertEquals(1, offer.updateType);
    }

    @Test
    public void failedAnswerOffersNothing() {
        // The HTTP code is 200, but the body's status of 500 makes the parse fail, and nothing is
        // stored despite the full data block.
        assertFalse(parse("{\"status\":500,\"data\":{\"versionNumber\":\"9.9.9\",\"filePath\":\"http://u.example/kids.apk\"}}"));
        assertNull(checked());
    }
}
