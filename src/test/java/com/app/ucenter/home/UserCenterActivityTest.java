package com.app.ucenter.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.app.basic.myCourse.KidsCourseActivity;
import com.app.ucenter.R;
import com.app.ucenter.feedback.FeedBackActivity;
import com.app.ucenter.home.view.moreSettingFunctionView.MoreSettingFunctionSetView;
import com.lib.am.activity.LoginActivity;
import com.lib.control.PageManager;
import com.lib.router.BasicRouterInfo;
import com.lib.router.RouteOpener;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @Test
    public void userCentreShowsTheServersCurrentCourseMemberBannerAndTheSettings() throws Exception {
        Activity host = RouteOpener.openPastLicence(new BasicRouterInfo.RouterInfoBuilder().setLinkType(76).build());
        FocusRecyclerView rows = host.findViewById(R.id.user_center_recycle_view);

        assertTrue(RouteOpener.waitFor(() -> rows.getAdapter() != null));
        // the user row with the current course of the server's personal centre, one banner per
        // member of the catalogue, the settings row at the end
        assertEquals(3, rows.getAdapter().getItemCount());
        assertTrue(RouteOpener.texts(rows).contains("|English Starter|"));
        assertTrue(RouteOpener.texts(rows).contains("|Kids VIP|"));
        assertTrue(rows.getChildAt(2) instanceof MoreSettingFunctionSetView);
    }

    /** The first member banner row, position 1, shows the section title above its banner. */
    @Test
    public void theFirstMemberBannerRowShowsItsSectionTitle() throws Exception {
        Activity host = RouteOpener.openPastLicence(new BasicRouterInfo.RouterInfoBuilder().setLinkType(76).build());
        FocusRecyclerView rows = host.findViewById(R.id.user_center_recycle_view);
        assertTrue(RouteOpener.waitFor(() -> rows.getChildCount() == 3));
        assertEquals(View.VISIBLE, host.findViewById(R.id.uc_member_banner_title).getVisibility());
    }

    /**
     * Each row's click reaches the manager under its row's tag: the user info of a user not logged in
     * opens the login page, the member banner its link (the courses hub), the third more-functions
     * item its page (feedback).
     */
    @Test
    public void clicksOnTheRowsOpenTheirPages() throws Exception {
        Activity host = RouteOpener.openPastLicence(new BasicRouterInfo.RouterInfoBuilder().setLinkType(76).build());
        FocusRecyclerView rows = host.findViewById(R.id.user_center_recycle_view);
        assertTrue(RouteOpener.waitFor(() -> rows.getChildCount() == 3));

        // the rows' views, taken before a click opens a page over them
        View userInfo = host.findViewById(R.id.user_center_top_view_user_info_layout);
        View banner = host.findViewById(R.id.uc_member_banner_layout);
        View feedback = ((MoreSettingFunctionSetView) rows.getChildAt(2)).getItemView(2);

        userInfo.performClick();
        assertTrue(RouteOpener.waitFor(() -> top() instanceof LoginActivity));
        banner.performClick();
        assertTrue(RouteOpener.waitFor(() -> top() instanceof KidsCourseActivity));
        feedback.performClick();
        assertTrue(RouteOpener.waitFor(() -> top() instanceof FeedBackActivity));
    }

    private static Object top() {
        return PageManager.getInstance().getTopRecord().getActivity();
    }
}
