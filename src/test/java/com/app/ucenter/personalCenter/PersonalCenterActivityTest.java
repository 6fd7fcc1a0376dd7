/*
 * Opens the baby centre with link type 100044 as a guest. It checks that ContentServer's two
 * courses fill the list and that the not-logged-in hint shows.
 */
package com.app.ucenter.personalCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.app.ucenter.R;
import com.app.ucenter.personalCenter.data.PersonalCenterData;
import com.lib.router.BasicRouterInfo;
import com.lib.router.RouteOpener;
import com.telvino.lib.uisdk.widget.FocusListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @Test
    public void babyCentreListsTheServersCoursesAndAsksAGuestToLogIn() throws Exception {
        Activity host = RouteOpener.openPastLicence(new BasicRouterInfo.RouterInfoBuilder().setLinkType(100044).build());
        FocusListView courses = host.findViewById(R.id.personal_center_course_list_view);

        // The count is part of the wait, so a partly filled adapter does not pass.
        assertTrue(RouteOpener.waitFor(() -> courses.getAdapter() != null && courses.getAdapter().getCount() == 2));
        // The items are PersonalCenterData.CourseInfo objects; c1 is the course that the learning
        // course test opens.
        assertEquals("c1", ((PersonalCenterData.CourseInfo) courses.getAdapter().getItem(0)).courseSid);
        assertEquals("English Starter", ((PersonalCenterData.CourseInfo) courses.getAdapter().getItem(0)).name);
        // A guest must see the hint.
        assertTrue(host.findViewById(R.id.personal_center_account_not_login_hint_view).isShown());
    }
}
