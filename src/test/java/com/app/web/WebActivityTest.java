package com.app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.app.web.home.bridge.WebAppJsInterface;
import com.lib.router.BasicRouterInfo;
import com.lib.router.RouteOpener;
import com.lib.util.DeviceInfo;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    private static String pageUrl;

    @BeforeClass
    public static void startServer() throws Exception {
        pageUrl = "http://" + ContentServer.start() + "/help.html";
    }

    private Activity host;

    private WebView openPage() {
        host = RouteOpener.open(new BasicRouterInfo.RouterInfoBuilder().setLinkType(12).setLinkValue(pageUrl).build());
        WebView webView = host.getWindow().getDecorView().findViewById(R.id.web_view);
        assertNotNull(webView);
        return webView;
    }

    @Test
    public void androidBridgeQueriesAndEventsReachTheirModules() throws Exception {
        WebView webView = openPage();
        assertEquals(pageUrl, shadowOf(webView).getLastLoadedUrl());
        WebAppJsInterface android = (WebAppJsInterface) shadowOf(webView).getJavascriptInterface("Android");

        // system query 4: the page's key word, its url
        assertEquals(pageUrl, android.getCommonInfo("4"));
        // account query 20: the member info of this device
        JSONObject member = new JSONObject(android.getCommonInfo("20"));
        assertEquals("200", member.getString("status"));
        assertEquals(DeviceInfo.getDeviceId(), member.getString("deviceId"));
        assertEquals(DeviceInfo.getUserId(), member.getString("userId"));

        // system events 1009/1010 show and hide the loading view on the main thread
        View loading = ((View) webView.getParent()).findViewById(R.id.web_list_loading);
        assertEquals("0", android.execCommonEvent(1010, ""));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, loading.getVisibility());
        android.execCommonEvent(1009, "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, loading.getVisibility());
    }
}
