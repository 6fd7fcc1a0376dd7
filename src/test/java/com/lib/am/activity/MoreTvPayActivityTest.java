/*
 * Tests the membership pay page. openPayPage brings the app to a logged-in state with the support
 * list loaded, starts a charge through MemberManager, captures the Intent that the charge starts
 * and builds MoreTvPayActivity from it by hand. The pay QR code is decoded with
 * LoginActivityTest.decode; one test pays the order behind its connectid at ContentServer and the
 * other leaves it unpaid. Result codes from the charge's listener collect in results, and rights
 * are checked through MemberManager. Both managers are singletons, so their data is cleared after
 * every test.
 */
package com.lib.am.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.lib.account.AccountManager;
import com.lib.account.MemberManager;
import com.lib.account.MemberTypes;
import com.lib.account.R;
import com.lib.control.PageManager;
import com.lib.router.RouteOpener;
import com.lib.trans.event.EventParams;
import com.lib.util.StorageUtil;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class MoreTvPayActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @After
    public void tearDown() {
        AccountManager.getInstance().clearAccountInfo();
        MemberManager.getInstance().clearMemberData();
    }

    /**
     * Set by openPayPage. JUnit builds a new instance for each test, so pay and results always
     * start fresh.
     */
    private MoreTvPayActivity pay;
    private final List<Integer> results = new ArrayList<>();

    /**
     * Logged in on the login page, with membership started as the start page starts it for a device
     * it knows, the user charges kids_vip: the pay page opens and shows its QR code. A membership
     * that the server does not sell opens nothing.
     */
    private ImageView openPayPage() throws Exception {
        // membership starts at the start; the device's sign keys come from the server over the secure channel
        RouteOpener.start();
        // Membership is set up right after the router starts, and the wait below holds until the
        // secret key is initialised before the login and the charge go ahead.
        MemberManager.getInstance().init();
        assertTrue("secret key", RouteOpener.waitFor(() -> AccountManager.getInstance().isSecretInited()));
        // Reuses the login flow, scanning the login page's QR code, so that the charge runs as a
        // logged-in user.
        LoginActivityTest.logIn("payer-1");
        // the memberships sold here come from the server (https)
        MemberManager.getInstance().findSupport("kids_vip", false);
        // findSupport answers asynchronously; the list counts as loaded once it appears in
        // StorageUtil's memory under the support key.
        assertTrue("support list", RouteOpener.waitFor(() -> StorageUtil.getMemory(MemberTypes.StorageKeys.memberSupportKey) != null));

        Activity page = PageManager.getInstance().getTopActivity();
        // Clears the activities started so far, so the next started activity read below can only
        // be the one the charge starts.
        shadowOf(page).clearNextStartedActivities();
        MemberTypes.ChargeParams unsold = new MemberTypes.ChargeParams();
        unsold.memberCode = "kids_course";
        // A member code the server does not sell makes chargeWithNotice return false and start no
        // activity.
        assertFalse(MemberManager.getInstance().chargeWithNotice(unsold, false));
        assertNull(shadowOf(page).getNextStartedActivity());

        MemberTypes.ChargeParams params = new MemberTypes.ChargeParams();
        params.memberCode = "kids_vip";
        // Each callback records only its type code; the paid test expects exactly one code, 102.
        params.resultListener = (type, data) -> results.add(type);
        assertTrue(MemberManager.getInstance().chargeWithNotice(params, false));
        Intent started = shadowOf(page).getNextStartedActivity();
        // Robolectric records the started Intent but does not launch it, so the pay activity is
        // built from that Intent below.
        assertEquals(MoreTvPayActivity.class.getName(), started.getComponent().getClassName());

        // Resetting here means that a dialog found later was opened by the pay page and not by the
        // login or charge steps.
        ShadowDialog.reset(); // a dialog from here on is the pay page's
        // setup runs create, start and resume, after which the page loads its goods and its QR
        // code.
        pay = Robolectric.buildActivity(MoreTvPayActivity.class, started).setup().get();
        ImageView qrcode = pay.getWindow().getDecorView().findViewById(R.id.mpay_qrcode_img_view);
        assertTrue("pay QR code shown", RouteOpener.waitFor(() -> qrcode.getDrawable() instanceof BitmapDrawable));
        return qrcode;
    }

    /** The member rights, as the server answers them to the logged-in user. */
    private static void fetchRights() throws InterruptedException {
        // A one-element array lets the anonymous callback set a flag that the lambda given to
        // waitFor can read.
        final boolean[] answered = {false};
        MemberManager.getInstance().fetchRights(MemberTypes.RightsListener.rightsAll, new EventParams.Feedback() {
            public <T> void processFeedback(int code, String message, boolean success, T data) {
                // Only a successful answer sets the flag; a failed one leaves it false, so the
                // assertion below fails.
                answered[0] = success;
            }
        });
        assertTrue("the server answered", RouteOpener.waitFor(() -> answered[0]));
    }

    @Test
    public void chargeShowsTheServersGoodsAndPayQrCodeAndGrantsNothingWhileUnpaid() throws Exception {
        ImageView qrcode = openPayPage();
        View root = pay.getWindow().getDecorView();
        // the goods of the stand-in's member packages, with their sale prices, and the user
        String texts = RouteOpener.texts(root);
        // The whole text dump is the assertion message, so a failure shows what the page did show.
        assertTrue(texts, texts.contains("One month|") && texts.contains("One year|") && texts.contains("15") && texts.contains("128"));
        assertTrue(texts, texts.contains("Mia Chen|"));
        // the stand-in's pay case of the focused goods, as the phone would open it
        assertTrue(LoginActivityTest.decode(((BitmapDrawable) qrcode.getDrawable()).getBitmap())
                .matches("http://.*/case/page\\?connectid=pay-.*"));

        // the page polls the cases every 2 s: nobody pays, so it stays, with no result and no right
        for (int i = 0; i < 3; i++) {
            // Three rounds of two seconds let the poll run three times, and each real sleep lets
            // that poll's answer arrive.
            shadowOf(Looper.getMainLooper()).idleFor(2000, TimeUnit.MILLISECONDS);
            Thread.sleep(200);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pay.isFinishing());
        assertTrue(results.isEmpty());
        // Rights are fetched from the server first, so the check below reflects what it grants
        // while the order is unpaid.
        fetchRights();
        assertFalse(MemberManager.getInstance().hasRight("kids_vip"));
        assertNull("no error dialog", ShadowDialog.getLatestDialog());
    }

    @Test
    public void aPaidOrderEndsThePayPageWithItsResultAndGrantsTheBoughtMembership() throws Exception {
        ImageView qrcode = openPayPage();
        // Checked before paying, so the later true result can only come from the payment.
        assertFalse(MemberManager.getInstance().hasRight("kids_vip"));

        // the phone pays the order of the QR code (only a test's own call pays at the stand-in)
        String payCase = LoginActivityTest.decode(((BitmapDrawable) qrcode.getDrawable()).getBitmap());
        // Marks the order behind this QR code's connectid as paid at ContentServer; the page
        // learns of it only through its own polling.
        ContentServer.pay(Uri.parse(payCase).getQueryParameter("connectid"));
        // the next poll sees it paid: the rights are fetched and the page ends with the paid result
        assertTrue("pay page ends", RouteOpener.waitFor(pay::isFinishing));
        // Exactly one result reaches the charge listener, and its code is 102.
        assertEquals(Collections.singletonList(102), results);
        assertTrue(MemberManager.getInstance().hasRight("kids_vip"));
    }
}
