package com.tencent.ktsdk.vipcharge;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.hm.playsdk.TencentSdkInit;
import com.lib.router.RouteOpener;
import com.quadarix.android.InitHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.ContentServer;

/** The video SDK's login page, as its startLogin opens it. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @Test
    public void theLoginPageWithItsBridgeLoadsOverHttps() throws Exception {
        InitHelper.initPlugins();
        InitHelper.initPlaySdk();
        RouteOpener.waitFor(TencentSdkInit::isSdkReady);
        // the intent that the SDK's startLogin sends
        Intent login = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("isNew", false);
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        String url = shadowOf(page.webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://" + VipchargeConfig.getDomain() + LoginPageUrls.getLoginPath()));
    }
}
