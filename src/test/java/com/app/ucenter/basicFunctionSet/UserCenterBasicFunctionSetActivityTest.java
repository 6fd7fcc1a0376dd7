/*
 * Opens the function-set page with link type 100046 and a link value that names a sub page, then
 * checks which sub page shows. The baby manager and the time manager sit behind the child lock.
 * passChildLock answers the lock by reading its question off the screen and typing the product.
 * The info pages open without the lock.
 */
package com.app.ucenter.basicFunctionSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.tools.SystemInfo;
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
public class UserCenterBasicFunctionSetActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    /**
     * Each call routes afresh, so a test can open several sub pages one after another through the
     * returned host.
     */
    private static Activity open(String linkValue) throws InterruptedException {
        return RouteOpener.openPastLicence(new BasicRouterInfo.RouterInfoBuilder().setLinkType(100046).setLinkValue(linkValue).build());
    }

    /** Answers the child lock's sum as a parent does: the product's two digits on the lock's keyboard. */
    private static void passChildLock(Activity host) {
        assertTrue(host.findViewById(R.id.parent_lock_manager_view).isShown());
        // Splitting on runs of non-digits leaves the numbers, and the first two are multiplied, so
        // the question text must begin with a digit.
        String[] question = ((TextView) host.findViewById(R.id.parent_lock_keyboard_questions)).getText().toString().split("[^0-9]+");
        int product = Integer.parseInt(question[0]) * Integer.parseInt(question[1]);
        ViewGroup keyboard = host.findViewById(R.id.parent_lock_keyboard_view);
        // The answer is typed tens first, then units, so a product below 10 is typed with a
        // leading 0. For 7 and 8, the product 56 presses 5 and then 6.
        for (int digit : new int[] {product / 10, product % 10}) {
            // The keyboard's children run from 1 to 9 and then 0, so digit d is child d-1 and 0 is
            // child 9. The answer 56 clicks children 4 and 5.
            keyboard.getChildAt(digit == 0 ? 9 : digit - 1).performClick();
        }
    }

    @Test
    public void theChildLockGuardsTheBabyManagerAndTheTimeManager() throws Exception {
        Activity host = open("baby_manager");
        // Until the lock is answered, the time manager's page is not shown.
        assertFalse(host.findViewById(R.id.user_center_time_manager_root_view).isShown());
        passChildLock(host);
        // Passing the lock for baby_manager routes on, and that route runs on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("the baby manager opens", host.findViewById(R.id.user_center_baby_manager_root_layout));
        Uri uri = AppRouterUtil.getCurrPageRouteUri();
        assertEquals("100008", uri.getQueryParameter("linkType"));
        // The baby manager is reached with from set to userCenter, the same way its own test opens
        // it.
        assertEquals("userCenter", uri.getQueryParameter("from"));

        host = open("time_manager");
        passChildLock(host);
        // There is no idle here, so the time manager must show as soon as the last digit is
        // clicked.
        assertTrue(host.findViewById(R.id.user_center_time_manager_root_view).isShown());
        assertFalse(host.findViewById(R.id.parent_lock_manager_view).isShown());
    }

    @Test
    public void eachInfoLinkValueShowsItsSubPage() throws Exception {
        Activity host = open("more_info");
        assertTrue(host.findViewById(R.id.user_center_more_info_manager_root_view).isShown());
        // The version shown must be the app's own, read through SystemInfo.
        assertTrue(RouteOpener.texts(host.findViewById(R.id.user_center_more_info_manager_root_view)).contains(SystemInfo.getVersionName(host)));

        host = open("contact_us");
        assertTrue(host.findViewById(R.id.contact_us_rootlayout).isShown());
        // The contact page opens with no lock in front of it.
        assertFalse(host.findViewById(R.id.parent_lock_manager_view).isShown());

        host = open("upgrade");
        assertTrue(host.findViewById(R.id.setting_update_layout).isShown());
        // Only the sub page that was asked for shows.
        assertFalse(host.findViewById(R.id.contact_us_rootlayout).isShown());
    }
}
