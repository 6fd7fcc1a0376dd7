/*
 * Opens today's course page with link type 100041 and reads the texts of its whole window in
 * order, once the course has loaded.
 */
package com.app.kids.learnreward;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.lib.router.BasicRouterInfo;
import com.lib.router.RouteOpener;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class TodayCoursePageTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    /** Link type 100041 shows today's task of the main course: the course, and each subject's name above its lessons. */
    @Test
    public void todaysCourseShowsEachSubjectByNameWithItsLessons() throws Exception {
        Activity page = RouteOpener.openPastLicence(new BasicRouterInfo.RouterInfoBuilder().setLinkType(100041).build());
        View root = page.getWindow().getDecorView();

        // The course name must be the first text in the window; the rest of that line comes from
        // the server and is not checked.
        assertTrue(RouteOpener.waitFor(() -> RouteOpener.texts(root).startsWith("English Starter · 第")));
        String texts = RouteOpener.texts(root);
        // Each subject's name must come directly before its lessons, in the server's order; any
        // text between them breaks the match.
        assertTrue(texts, texts.contains("|Letters|A and B|C and D|Sounds|Short A|Short E|Colours|Red Circle|Blue Square|"));
    }
}
