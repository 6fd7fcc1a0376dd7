package com.tencent.ktsdk.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.hm.playsdk.TencentSdkInit;
import com.quadarix.android.InitHelper;
import com.tencent.ktsdk.main.TvTencentSdk;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import standin.server.ContentServer;

/** The SDK's network speed page, opened through the SDK's entry once the SDK is up. */
@RunWith(RobolectricTestRunner.class)
public class NetworkSpeedActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @Test
    public void theSpeedCheckOpensTheSpeedPageWithTheSessionParameters() throws Exception {
        InitHelper.initPlugins();
        InitHelper.initPlaySdk();
        for (int i = 0; i < 150 && !TencentSdkInit.isSdkReady(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        Application app = RuntimeEnvironment.getApplication();

        TvTencentSdk.getmInstance().startH5CheckSpeed(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(NetworkSpeedActivity.class.getName(), started.getComponent().getClassName());

        NetworkSpeedActivity page = Robolectric.buildActivity(NetworkSpeedActivity.class, started).setup().get();
        String url = shadowOf(page.mWebView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://" + com.tencent.ktsdk.common.common.DomainConfig2.getInstance().getTvHost()
                + "/i-tvbin/pay/tpl?proj=pay&page=autodata&guid=" + TvTencentSdk.getmInstance().getGuid() + "&Q-UA="));
        assertTrue("not logged in: " + url, url.endsWith("&openid=&accesstoken="));
    }
}
