package com.app.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.app.basic.myCourse.detail.view.KidsCourseDetailItemView;
import com.lib.router.BasicRouterInfo;
import com.lib.router.RouteOpener;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class CourseDetailPageTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    /** Link type 100 opens the course detail: the course's name over one cell per subject, the first one focused. */
    @Test
    public void courseDetailShowsTheCourseAndItsSubjects() throws Exception {
        Activity page = RouteOpener.open(new BasicRouterInfo.RouterInfoBuilder().setLinkType(100).setLinkValue("c1").build());
        assertTrue(RouteOpener.waitFor(() -> RouteOpener.texts(page.getWindow().getDecorView()).contains("English Starter|")));

        ViewGroup grid = (ViewGroup) page.findViewById(R.id.course_detail_recyclerview);
        int subjects = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            subjects += grid.getChildAt(i) instanceof KidsCourseDetailItemView ? 1 : 0;
        }
        assertEquals(3, subjects);
        assertTrue(grid.getChildAt(1) instanceof KidsCourseDetailItemView && grid.getChildAt(1).isFocused());
    }
}
