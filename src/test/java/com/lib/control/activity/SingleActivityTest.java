/*
 * Tests SingleActivity as a host for routed pages. A route asked of StartActivity yields an Intent
 * for SingleActivity, which the test builds with Robolectric, and PageManager's top record then
 * shows which page is hosted and in what state. settle advances the main looper in small steps
 * with short real sleeps, so that both posted work and answers from background threads complete.
 * Each test first unregisters every activity that PageManager still holds, because the manager
 * lives for the whole process.
 */
package com.lib.control.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;

import com.lib.control.PageManager;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.control.PageRecord.PageState;
import com.lib.control.page.PageActivity;
import com.quadarix.android.StartActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import standin.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class SingleActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    private static void settle() throws InterruptedException {
        // Ten steps of 100 ms, one second of looper time in all, with a real sleep between steps
        // for work done off the main thread.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    @Test
    public void theRoutedPageIsHostedAndBackPopsIt() throws Exception {
        // A fresh start of the program: activities that earlier tests left registered are let go.
        while (PageManager.getInstance().getTopActivity() != null) {
            // Each round unregisters the current top activity, until getTopActivity returns null.
            PageManager.getInstance().unregisterActivity(PageManager.getInstance().getTopActivity());
        }
        Activity caller = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Counted after StartActivity is built, so the assertions below count only the routed
        // page's record.
        int pages = PageManager.getInstance().getPageCount();
        // The empty loop drains every Intent the start activity queued, so the next one read is
        // the router's.
        while (shadowOf(caller).getNextStartedActivity() != null) {
            // the start's own route to the home page is not followed here
        }
        // Robolectric records the Intent this route starts instead of launching it, and the Intent
        // is read on the next line.
        AppRouterUtil.routerTo(caller, new BasicRouterInfo.RouterInfoBuilder().setLinkType(100043).setOperateMode("keyStart").build());
        Intent open = shadowOf(caller).getNextStartedActivity();
        assertEquals(SingleActivity.class.getName(), open.getComponent().getClassName());

        SingleActivity host = Robolectric.buildActivity(SingleActivity.class, open).setup().get();
        settle();

        // Hosting the routed page adds exactly one page record.
        assertEquals(pages + 1, PageManager.getInstance().getPageCount());
        assertEquals("com.app.ucenter.feedback.FeedBackActivity", PageManager.getInstance().getTopRecord().pageClass.getName());
        assertNotNull(PageManager.getInstance().getTopRecord().getActivity());
        // After settle, the hosted page has been driven all the way to resumed.
        assertSame(PageState.resumed, PageManager.getInstance().getTopRecord().getActivity().getPageState());

        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A full press, down then up, is sent to the host activity.
        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();

        // Back removes the hosted page's record, which returns the count to its value before the
        // route.
        assertEquals(pages, PageManager.getInstance().getPageCount());
    }

    /**
     * Going back to the page that is already on top (as the alarm-clock reminder's "no thanks" does on
     * the home page) keeps that page: no second instance is built over the live one.
     */
    @Test
    public void backToThePageOnTopKeepsIt() throws Exception {
        while (PageManager.getInstance().getTopActivity() != null) {
            PageManager.getInstance().unregisterActivity(PageManager.getInstance().getTopActivity());
        }
        Activity caller = Robolectric.buildActivity(StartActivity.class).setup().get();
        while (shadowOf(caller).getNextStartedActivity() != null) {
            // the start's own route to the home page is not followed here
        }
        AppRouterUtil.routerTo(caller, new BasicRouterInfo.RouterInfoBuilder().setLinkType(100043).setOperateMode("keyStart").build());
        SingleActivity host = Robolectric.buildActivity(SingleActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        settle();
        // Kept so that the final check can show that this same page object is still on top after
        // routing back.
        PageActivity page = PageManager.getInstance().getTopRecord().getActivity();

        // Routes with keyBackto to the same link type, whose page is already on top.
        AppRouterUtil.routerTo(host, new BasicRouterInfo.RouterInfoBuilder().setLinkType(100043).setOperateMode("keyBackto").build());
        settle();

        // assertSame on the page object shows that no second instance took the top.
        assertSame(page, PageManager.getInstance().getTopRecord().getActivity());
        assertSame(PageState.resumed, page.getPageState());
    }
}
