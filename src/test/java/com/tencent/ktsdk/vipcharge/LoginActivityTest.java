/*
 * Tests the video SDK's login page and its secure socket bridge. The local content server is
 * started once for the class. The first test sets up plug-ins and the play SDK and waits for the
 * SDK to report ready. It then builds the login activity from the intent startLogin sends and
 * expects its web view to load the login path over https on the configured domain. The second test
 * connects to localhost, a name the server's certificate does not cover, and expects an error to
 * be handed to the page.
 */
package com.tencent.ktsdk.vipcharge;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.hm.playsdk.TencentSdkInit;
import com.lib.router.RouteOpener;
import com.quadarix.android.InitHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import standin.server.ContentServer;

/** The video SDK's login page, as its startLogin opens it. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private static String server;

    @BeforeClass
    public static void startServer() throws Exception {
        // start answers with host:port; the second test splits on the colon to get the port.
        server = ContentServer.start();
    }

    @Test
    public void theLoginPageWithItsBridgeLoadsOverHttps() throws Exception {
        InitHelper.initPlugins();
        InitHelper.initPlaySdk();
        // The result of waitFor is not asserted, so the test goes on even if the SDK never reports
        // ready within the wait.
        RouteOpener.waitFor(TencentSdkInit::isSdkReady);
        // the intent that the SDK's startLogin sends
        Intent login = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("isNew", false);
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        String url = shadowOf(page.webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://" + VipchargeConfig.getDomain() + LoginPageUrls.getLoginPath()));
    }

    @Test
    public void aSecureSocketToAHostTheCertificateIsNotForReportsAnErrorBeforeItsHandshake() throws Exception {
        List<String> calls = new ArrayList<>();
        // loadUrl is overridden to record each url the socket hands the page; nothing is actually
        // loaded.
        WebView page = new WebView(RuntimeEnvironment.getApplication()) {
            @Override
            public void loadUrl(String url) {
                calls.add(url);
            }
        };
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(page);
        // the stand-in's certificate is for 127.0.0.1, which localhost also reaches
        new WebSocket(page, new URI("wss://localhost:" + server.split(":")[1] + "/"), WebSocket.Draft.DRAFT76, "s1").connect().join();
        // Idling the main looper lets a report posted there reach loadUrl.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls.toString(), calls.get(0).contains("host name not verified"));
    }
}
