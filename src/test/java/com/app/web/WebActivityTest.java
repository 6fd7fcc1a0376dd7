/*
 * Opens a help page served by ContentServer, through link type 12, and calls its JavaScript
 * bridges the way the page's script would. Android handles common queries and events.
 * PlayController drives the small-window player. localObj takes the page's source, which decides
 * where back goes. The bridges are fetched from the WebView's shadow by the names under which they
 * are registered. UI work they post runs by idling the main looper before each check.
 */
package com.app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.app.web.home.bridge.WebAppJsInterface;
import com.app.web.home.bridge.WebPlayJsInterface;
import com.app.web.home.bridge.WebSourceJsInterface;
import com.hm.playsdk.PlayerView;
import com.lib.control.PageManager;
import com.lib.router.AppRouterUtil;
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

    /**
     * Built once the server's address is known, then used both to open the page and to compare
     * what the bridges report.
     */
    private static String pageUrl;

    @BeforeClass
    public static void startServer() throws Exception {
        // start() returns the server's host and port, and the help page's url is built on them.
        pageUrl = "http://" + ContentServer.start() + "/help.html";
    }

    /**
     * The activity of the last page opened, set by openPage and openQuietly for tests that send it
     * keys.
     */
    private Activity host;

    private WebView openPage() throws InterruptedException {
        host = RouteOpener.openPastLicence(new BasicRouterInfo.RouterInfoBuilder().setLinkType(12).setLinkValue(pageUrl).build());
        WebView webView = host.getWindow().getDecorView().findViewById(R.id.web_view);
        // Fails here if the route opened some other page.
        assertNotNull(webView);
        return webView;
    }

    @Test
    public void androidBridgeQueriesAndEventsReachTheirModules() throws Exception {
        WebView webView = openPage();
        // The shadow's last loaded url shows that the link value was loaded unchanged.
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
        // Hide is sent first, so the change from the starting state can be seen; 1010 answers 0
        // straight away, while its view change waits for the looper.
        assertEquals("0", android.execCommonEvent(1010, ""));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, loading.getVisibility());
        android.execCommonEvent(1009, "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, loading.getVisibility());
    }

    @Test
    public void playControllerCallsReachTheSmallWindowPlayer() throws Exception {
        WebView webView = openQuietly();
        WebPlayJsInterface play = (WebPlayJsInterface) shadowOf(webView).getJavascriptInterface("PlayController");
        ViewGroup root = (ViewGroup) webView.getParent();
        // The child count is taken before the player joins, so the new child's index is known.
        int views = root.getChildCount();

        // play query 1 (100001, the play time) has no player to ask yet
        assertEquals("", play.getPlayInfo(1));
        // play event 1 (100001) places the small window: the player joins the page
        play.execPlayEvent(1, "{\"left\":60,\"top\":44,\"width\":1200,\"height\":695}");
        // The event posts the player's insertion, and idling runs it; the player lands as the last
        // child.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(views + 1, root.getChildCount());
        assertTrue(root.getChildAt(views) instanceof PlayerView);
        // Once the player exists, queries 1 and 2 answer 0 instead of an empty string.
        assertEquals("0", play.getPlayInfo(1));
        assertEquals("0", play.getPlayInfo(2));
    }

    @Test
    public void localObjMarksA404PageSoBackLeavesItInsteadOfTellingThePage() throws Exception {
        WebView webView = openQuietly();
        WebSourceJsInterface source = (WebSourceJsInterface) shadowOf(webView).getJavascriptInterface("localObj");
        // the page loads: back now goes to the page's own script
        shadowOf(webView).getWebViewClient().onPageFinished(webView, pageUrl);
        shadowOf(Looper.getMainLooper()).idle();
        // A source with an ordinary title, so back stays with the page.
        source.showSource("<head><title>Help</title></head>");
        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back becomes a JavaScript call into the page instead of leaving it.
        assertEquals("javascript:dispatchKeyEvent(6)", shadowOf(webView).getLastLoadedUrl());
        // Counted before the 404 back, so exactly one page leaving can be checked.
        int pages = PageManager.getInstance().getPageCount();

        // its source says 404: back leaves the page, for the feedback page under it
        source.showSource("<head><title>404 Not Found</title></head>");
        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pages - 1, PageManager.getInstance().getPageCount());
        // The layout id comes from the user centre's R, because openQuietly opened the feedback
        // page beneath the web page.
        assertNotNull(host.findViewById(com.app.ucenter.R.id.feddback_main_layout));
    }

    /**
     * The page as the feedback page's help link opens it, over that page, once the start's refused
     * licence has had its turn (see RouteOpener.startPastLicence): back from it returns to feedback.
     */
    private WebView openQuietly() throws Exception {
        host = RouteOpener.openPastLicence(new BasicRouterInfo.RouterInfoBuilder().setLinkType(100043).setLinkValue("feedback").build());
        AppRouterUtil.routerTo(host, new BasicRouterInfo.RouterInfoBuilder().setLinkType(12).setLinkValue(pageUrl).build());
        // routerTo's result is not checked; idling runs the route so that the web view is inside
        // host.
        shadowOf(Looper.getMainLooper()).idle();
        return host.findViewById(R.id.web_view);
    }
}
