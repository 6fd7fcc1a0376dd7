/*
 * Opens the feedback page with link type 100043 and value feedback. It checks the page's title and
 * QR image, then presses log upload and checks that the upload entrance takes the main layout's
 * place.
 */
package com.app.ucenter.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.app.ucenter.R;
import com.lib.router.BasicRouterInfo;
import com.lib.router.RouteOpener;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @Test
    public void feedbackShowsTheQrAndItsLogUploadOpensTheUploadEntrance() throws Exception {
        Activity host = RouteOpener.openPastLicence(new BasicRouterInfo.RouterInfoBuilder().setLinkType(100043).setLinkValue("feedback").build());
        View root = host.getWindow().getDecorView();

        assertTrue(RouteOpener.texts(root).contains(host.getString(R.string.user_center_feedback_title)));
        // A non-null drawable shows that the QR image was set; its content is not checked.
        assertNotNull(((ImageView) root.findViewById(R.id.qq_qrcode_img)).getDrawable());

        root.findViewById(R.id.log_upload_layout).performClick();
        // The main layout must no longer be VISIBLE, whether it is hidden or gone, so the entrance
        // replaces it rather than opening over it.
        assertEquals(View.VISIBLE, root.findViewById(R.id.log_upload_entranceview).getVisibility());
        assertTrue(root.findViewById(R.id.feddback_main_layout).getVisibility() != View.VISIBLE);
    }
}
