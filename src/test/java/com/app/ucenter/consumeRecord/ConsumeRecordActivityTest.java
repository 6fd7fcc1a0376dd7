/*
 * Opens the purchase record page with link type 100047, for an account with no purchases, and
 * checks that the page ends on its no-record view.
 */
package com.app.ucenter.consumeRecord;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.app.ucenter.R;
import com.lib.router.BasicRouterInfo;
import com.lib.router.RouteOpener;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class ConsumeRecordActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @Test
    public void purchaseRecordsLoadAndShowThatNothingWasBought() throws Exception {
        Activity host = RouteOpener.openPastLicence(new BasicRouterInfo.RouterInfoBuilder().setLinkType(100047).build());
        View loading = host.findViewById(R.id.consume_record_loading_bar);
        View none = host.findViewById(R.id.consume_record_no_record);

        // Awaiting the no-record view and then checking the bar catches a load that ends without
        // hiding its loading bar.
        assertTrue(RouteOpener.waitFor(none::isShown));
        assertFalse(loading.isShown());
        // The text is the page's own string resource, so the check holds in whatever language the
        // resources are built with.
        assertTrue(RouteOpener.texts(none).contains(host.getString(R.string.member_center_consume_record_error)));
    }
}
