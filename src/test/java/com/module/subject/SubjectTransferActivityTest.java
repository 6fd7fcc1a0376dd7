package com.module.subject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.app.sub.R;
import com.lib.control.PageManager;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.router.RouteOpener;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class SubjectTransferActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    /**
     * The subject page saves its rows' focus when a later page covers it, and no row takes focus
     * without a screen: close it, so that the next test's page does not cover it.
     */
    @After
    public void closeThePage() {
        PageManager.getInstance().finishCurrentPage();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aSubjectOfSeveralGroupsGoesOnToTheGroupSubject() throws Exception {
        Activity host = RouteOpener.openPastLicence(new BasicRouterInfo.RouterInfoBuilder().setLinkType(4).setLinkValue("sub3").build());

        assertTrue(RouteOpener.waitFor(() -> "100006".equals(AppRouterUtil.getCurrPageRouteUri().getQueryParameter("linkType"))));
        // the collection's title, and the programs of its first group
        String shown = RouteOpener.texts(host.findViewById(com.lib.hostbusiness.R.id.group_subject_root_layout));
        assertTrue(shown, shown.contains("|Sea and Song Mix|") && shown.contains("|Ocean Pals|"));
    }

    @Test
    public void aOneGroupSubjectGoesOnToTheSubjectHome() throws Exception {
        Activity host = RouteOpener.openPastLicence(new BasicRouterInfo.RouterInfoBuilder().setLinkType(4).setLinkValue("sub1").build());

        assertTrue(RouteOpener.waitFor(() -> "100005".equals(AppRouterUtil.getCurrPageRouteUri().getQueryParameter("linkType"))));
        assertEquals("sub1", AppRouterUtil.getCurrPageRouteUri().getQueryParameter("linkValue"));
        // the subject's first program leads its page
        assertTrue(RouteOpener.texts(host.findViewById(R.id.subject_manager_layout)).contains("Little Fox Tales|"));
    }
}
