/*
 * Checks that a refused licence routes to the authentication failure page. A page is opened first,
 * then the pending flag is set and the route scheduled by hand. The test waits for the failure
 * layout to show in the same host activity and checks that the flag is cleared after the route.
 */
package com.module.snmAuthentication;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.lib.hostbusiness.R;
import com.lib.router.BasicRouterInfo;
import com.lib.router.RouteOpener;
import com.lib.util.LicenseUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class SNMAuthenticationActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @Test
    public void aRefusedLicenceOpensTheAuthenticationFailurePage() throws Exception {
        // Opened with open rather than openPastLicence, so the licence route comes only from the
        // steps below.
        Activity host = RouteOpener.open(new BasicRouterInfo.RouterInfoBuilder().setLinkType(100043).build());

        // as the settings parser does when the server answers authResult 0
        LicenseUtil.pendingLicenseRoute = true;
        // The route comes after a delay; waitFor's 15 s of app time covers it.
        LicenseUtil.scheduleLicensePageRoute();

        assertTrue(RouteOpener.waitFor(() -> host.findViewById(R.id.root_snm_authentication) != null));
        View page = host.findViewById(R.id.root_snm_authentication);
        assertTrue(page.isShown());
        assertNotNull(page.getBackground());
        // The flag is cleared once the route has run.
        assertFalse(LicenseUtil.pendingLicenseRoute);
    }
}
