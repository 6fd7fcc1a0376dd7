/*
 * A Robolectric test that opens a page through the router and checks that it shows its description
 * image and its QR code view and sits on top of PageManager's stack. It then feeds a message to
 * the long connection and checks that the page is no longer on top. ContentServer starts once for
 * the class so that the page's network calls have a server to answer them.
 */
package com.lib.am.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;

import com.lib.account.R;
import com.lib.control.PageManager;
import com.lib.router.BasicRouterInfo;
import com.lib.router.RouteOpener;
import com.lib.util.LongConnectionManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class AddBabyLearnAccountActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @Test
    public void pageShowsItsArtAndClosesWhenTheLongConnectionReportsTheAccountAdded() throws Exception {
        // openPastLicence builds the route from link type 100039 and returns the activity that
        // hosts the opened page, and the views below are read from that activity.
        Activity host = RouteOpener.openPastLicence(new BasicRouterInfo.RouterInfoBuilder().setLinkType(100039).build());
        ImageView desc = host.findViewById(R.id.baby_manager_desc_img);
        assertNotNull(desc.getDrawable());
        assertNotNull(host.findViewById(R.id.pub_num_qrcode_iv));
        assertTrue(PageManager.getInstance().getTopRecord().getActivity() instanceof AddBabyLearnAccountActivity);

        LongConnectionManager.getInstance().dispatchMessage("{\"business_type\":\"kidsedu_baby_learn_account_changed\","
                + "\"business_data\":\"{\\\"type\\\":1}\"}");
        // The message's effect runs through the main looper, so idling it lets the page react and
        // close before the final check reads the stack.
        shadowOf(Looper.getMainLooper()).idle();
        // The check is written as a negation so that it also passes when the stack is empty and
        // getTopRecord returns null.
        assertFalse(PageManager.getInstance().getTopRecord() != null
                && PageManager.getInstance().getTopRecord().getActivity() instanceof AddBabyLearnAccountActivity);
    }
}
