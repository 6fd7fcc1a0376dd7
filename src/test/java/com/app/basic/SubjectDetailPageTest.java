package com.app.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.app.basic.detail.DetailHomeActivity;
import com.app.basic.myCourse.detail.helper.FinishedCoursePlayListHelper;
import com.app.basic.myCourse.model.CourseConstants;
import com.lib.core.CoreInitializer;
import com.lib.control.PageManager;
import com.lib.control.activity.SingleActivity;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.router.RouteOpener;
import com.telvino.lib.uisdk.widget.FocusGridView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import standin.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class SubjectDetailPageTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    /**
     * Link type 101, as the course page routes a subject (its sid, the course's sid, "course-subject"
     * as title), lists the subject's lessons under the title; a lesson opens by its link.
     */
    @Test
    public void subjectDetailListsTheLessonsAndPlaysOne() throws Exception {
        // The licence page of the start is routed 3 s after the refusal only over a page host, so
        // the subject page opened after that time stays on top.
        Activity caller = RouteOpener.startPastLicence();
        assertTrue(RouteOpener.waitFor(RouteOpener::playerReady));
        assertEquals(0, AppRouterUtil.routerTo(caller, new BasicRouterInfo.RouterInfoBuilder().setLinkType(101).setLinkValue("c1s1")
                .setCourseSid("c1").setTitle("English Starter-Letters").build()));
        Activity page = Robolectric.buildActivity(SingleActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        View root = page.getWindow().getDecorView();
        assertTrue(RouteOpener.waitFor(() -> RouteOpener.texts(root).contains("English Starter-Letters|||A and B|C and D|E and F|")));

        FocusGridView lessons = page.findViewById(R.id.subject_detail_gridview);
        int second = lessons.getHeaderViewsCount() + 1;
        lessons.performItemClick(lessons.getChildAt(second), second, 0);
        // the server gives each lesson the link of its episode (type 1), so the lesson opens that episode's page
        assertTrue(RouteOpener.waitFor(() -> PageManager.getInstance().getTopRecord().getActivity() instanceof DetailHomeActivity));
        assertEquals("p301e2", AppRouterUtil.getCurrPageRouteUri().getQueryParameter("sid"));
    }

    /** A finished subject of 120 lessons is three pages of 50: near the end of page 2 its list takes page 3. */
    @Test
    public void finishedLessonsTakeTheThirdPageNearTheEndOfTheSecond() {
        Map<Integer, ArrayList<CourseConstants.ContentItem>> pages = new HashMap<>();
        pages.put(2, new ArrayList<>(Collections.nCopies(50, new CourseConstants.ContentItem())));
        pages.put(3, new ArrayList<>(Collections.nCopies(20, new CourseConstants.ContentItem())));
        CoreInitializer.getStorageManager().saveMemoryData("KEY_FINISHED_COURSE_CONTENT_COUNT", 120);
        CoreInitializer.getStorageManager().saveMemoryData("KEY_FINISHED_COURSE_CONTENT_DATA", pages);
        FinishedCoursePlayListHelper list = new FinishedCoursePlayListHelper("finished", "c1", "c1s1");
        list.getItemData(90);
        list.getItemData(91);
        assertNotNull(list.getPageList(3));
    }
}
