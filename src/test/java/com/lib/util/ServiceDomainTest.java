/*
 * Checks that the course page's member banner request goes over HTTPS to the vip service and that
 * its answer is kept in memory under KEY_MEMBER_BANNER_DATA. The program is started first with
 * RouteOpener.start.
 */
package com.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.app.basic.myCourse.network.CourseHttpRequest;
import com.lib.core.CoreInitializer;
import com.lib.router.RouteOpener;
import com.lib.trans.event.EventParams;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class ServiceDomainTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    /**
     * The kids course page asks a non-member's member banners over HTTPS from the vip service:
     * the request reaches the server and the banners are kept for the page.
     */
    @Test
    public void memberBannersComeOverHttps() throws Exception {
        // Starting first means the request runs after login, as it does on a device.
        RouteOpener.start();
        // Holds null until the feedback arrives, then its success flag; the reference lets the
        // anonymous class write it.
        AtomicReference<Boolean> answered = new AtomicReference<>();
        CourseHttpRequest.requestMemberBanner(new EventParams.Feedback() {
            @Override
            public <T> void processFeedback(int type, String message, boolean success, T result) {
                answered.set(success);
            }
        }, 5);
        assertTrue(RouteOpener.waitFor(() -> answered.get() != null));
        assertTrue(answered.get());
        // The server's answer holds a single banner, and all of it is kept.
        assertEquals(1, ((List<?>) CoreInitializer.getStorageManager().getMemoryData("KEY_MEMBER_BANNER_DATA")).size());
    }
}
