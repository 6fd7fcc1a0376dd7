/*
 * Opens the learning course page for course c1 through link type 100045. It checks that the
 * server's three subjects fill the left list and that the first subject's single lesson fills the
 * right grid.
 */
package com.app.kids.learncourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.app.kids.R;
import com.app.kids.learncourse.model.ContentItem;
import com.lib.router.BasicRouterInfo;
import com.lib.router.RouteOpener;
import com.lib.baseView.widget.FocusExtGridView;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class LearnCourseDetailActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @Test
    public void aCoursesSubjectsFillTheLeftAndTheFirstSubjectsLessonsTheRight() throws Exception {
        // The course is chosen with setCourseSid, not with a link value.
        Activity host = RouteOpener.openPastLicence(new BasicRouterInfo.RouterInfoBuilder().setLinkType(100045).setCourseSid("c1").build());
        FocusRecyclerView subjects = host.findViewById(R.id.subject_recyclerview);
        FocusExtGridView contents = host.findViewById(R.id.content_gridview);

        // Both adapters are awaited together, since the lessons may come after the subjects;
        // getCount() > 0 keeps an empty grid from passing.
        assertTrue(RouteOpener.waitFor(() -> subjects.getAdapter() != null && subjects.getAdapter().getItemCount() == 3
                && contents.getAdapter() != null && contents.getAdapter().getCount() > 0));
        // the first subject, Letters, holds one lesson: the first episode of ABC Adventure
        assertEquals(1, contents.getAdapter().getCount());
        // getItem returns the ContentItem that the grid draws, so this checks the adapter's data
        // rather than a view's text.
        assertEquals("A and B", ((ContentItem) contents.getAdapter().getItem(0)).title);
    }
}
