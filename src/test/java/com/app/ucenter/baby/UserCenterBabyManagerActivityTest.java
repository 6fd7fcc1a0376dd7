/*
 * Opens the baby manager and the baby edit page through their links and checks what a guest sees.
 * A guest's account has no babies. Clicking the add item routes to the add-baby page.
 */
package com.app.ucenter.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.app.ucenter.R;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.router.RouteOpener;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class UserCenterBabyManagerActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @Test
    public void aGuestsBabyListIsEmptyAndItsAddItemOpensAddBaby() throws Exception {
        Activity host = RouteOpener.openPastLicence(new BasicRouterInfo.RouterInfoBuilder().setLinkType(100008).setFrom("userCenter").build());

        // A guest has no baby, so the list item stays hidden while the add item shows.
        assertFalse(host.findViewById(R.id.user_center_baby_manager_list_item_view).isShown());
        assertTrue(host.findViewById(R.id.user_center_baby_three_view_item_add).isShown());

        host.findViewById(R.id.user_center_baby_three_view_item_add).performClick();
        // The click's route runs on the main looper, so the looper is drained before the current
        // route is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("100009", AppRouterUtil.getCurrPageRouteUri().getQueryParameter("linkType"));
        // The add-baby page's root is found inside this same host.
        assertNotNull(host.findViewById(R.id.user_center_add_baby_root_layout));
    }

    @Test
    public void aBabysEditPageOpensBeforeTheAccountsBabyListHasCome() throws Exception {
        Activity host = RouteOpener.openPastLicence(new BasicRouterInfo.RouterInfoBuilder().setLinkType(100010).setLinkValue("b1").build());

        // Checked at once, without waitFor, so the edit page must show before any baby list reply
        // arrives.
        assertTrue(host.findViewById(R.id.user_center_baby_edit_manager_page_view).isShown());
    }
}
