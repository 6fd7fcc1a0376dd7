/*
 * Starts the plugins and the play SDK and points the SDK's kept context at this test's
 * application. It then sends the engine a report map with trigger_check_speed set to "1", takes
 * the activity start this causes, builds that page from the same intent and reads the url its web
 * view loaded.
 */
package com.tencent.qqlive.mediaplayer.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.hm.playsdk.TencentSdkInit;
import com.lib.router.RouteOpener;
import com.quadarix.android.InitHelper;
import com.tencent.ktsdk.common.activity.NetworkSpeedActivity;
import com.tencent.ktsdk.common.common.DomainConfig;
import com.tencent.ktsdk.main.TvTencentSdk;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import standin.server.ContentServer;

/**
 * The SDK's network speed page, as the player engine asks for it: through the log report listener
 * that the SDK's start registers with the engine (in this package, as the engine reports).
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkSpeedActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @Test
    public void anEngineReportThatTriggersTheSpeedCheckOpensTheSpeedPage() throws Exception {
        InitHelper.initPlugins();
        InitHelper.initPlaySdk();
        RouteOpener.waitFor(TencentSdkInit::isSdkReady);
        // The SDK starts its pages from the application it was started with, which is kept for the
        // process: one application on a device, a new one for each test here.
        Application app = RuntimeEnvironment.getApplication();
        // Without this, the page would be started from an earlier test's application, and this
        // test's shadow would record nothing.
        ReflectionHelpers.setField(TvTencentSdk.getmInstance(), "mCtx", app);

        // No looper is idled between the report and the next check, so the page must be started
        // within this call.
        TVK_SDKMgr.report(Collections.singletonMap("trigger_check_speed", "1"));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("a page is started", started);
        assertEquals(NetworkSpeedActivity.class.getName(), started.getComponent().getClassName());
        // Building the page from the recorded intent gives it whatever extras the SDK put there.
        NetworkSpeedActivity page = Robolectric.buildActivity(NetworkSpeedActivity.class, started).setup().get();
        String url = shadowOf(RouteOpener.first(page.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
        // Only the fixed start up to "&Q-UA=" and the end of the url are checked, so the Q-UA
        // value between them may be anything.
        assertTrue(url, url.startsWith("https://" + DomainConfig.getInstance().getTvHost()
                + "/i-tvbin/pay/tpl?proj=pay&page=autodata&guid=" + TvTencentSdk.getmInstance().getGuid() + "&Q-UA="));
        assertTrue("not logged in: " + url, url.endsWith("&openid=&accesstoken="));
    }
}
