/*
 * Tests the login page against ContentServer from start to end. The page shows a QR code, the test
 * decodes it with ZXing to get the login URL, and the connectid query parameter ties that page to
 * a login that the test confirms at the server. The static decode and logIn helpers are also used
 * by MoreTvPayActivityTest, to read pay QR codes and to reach a logged-in state. The account and
 * member singletons live for the whole process, so each test clears them afterwards to keep one
 * login from carrying into the next test.
 */
package com.lib.am.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lib.account.AccountManager;
import com.lib.account.MemberManager;
import com.lib.account.MemberTypes;
import com.lib.account.R;
import com.lib.control.PageManager;
import com.lib.control.PageRecord;
import com.lib.router.BasicRouterInfo;
import com.lib.router.RouteOpener;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    /** The text that a QR bitmap holds. */
    static String decode(Bitmap bitmap) throws Exception {
        // Copies the bitmap into an ARGB array with a stride equal to its width, which is the
        // pixel layout RGBLuminanceSource reads.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // PURE_BARCODE tells ZXing that the image holds only the code, so it does not search a
        // scene for it. decode throws when no readable QR code is found, and that fails the
        // calling test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    @After
    public void logOut() {
        // Both singletons outlive a test, so without this a login made here would leave the next
        // test starting as a logged-in user.
        AccountManager.getInstance().clearAccountInfo();
        MemberManager.getInstance().clearMemberData();
    }

    private static Activity openLoginPage() throws Exception {
        return RouteOpener.openPastLicence(new BasicRouterInfo.RouterInfoBuilder().setLinkType(61).build());
    }

    /** The login case of the page's QR code, once the page shows it. */
    private static String loginCase(Activity host) throws Exception {
        ImageView qrcode = host.getWindow().getDecorView().findViewById(R.id.login_qrcode_iv);
        // The QR image appears only after a server round trip, so the helper waits until it is a
        // BitmapDrawable instead of reading it at once; any other drawable type fails the
        // instanceof check.
        assertTrue("QR code shown", RouteOpener.waitFor(() -> qrcode.getDrawable() instanceof BitmapDrawable));
        return decode(((BitmapDrawable) qrcode.getDrawable()).getBitmap());
    }

    /** Logs in as a user does: the login page's QR code, scanned and confirmed on the phone (a test's own call at the stand-in). */
    static void logIn(String accountId) throws Exception {
        // The connectid taken from the QR URL names this page's pending login at ContentServer.
        // The name is percent-encoded and is read back later with a space in place of %20.
        ContentServer.logIn(Uri.parse(loginCase(openLoginPage())).getQueryParameter("connectid"), accountId, "Mia%20Chen");
        assertTrue("logged in", RouteOpener.waitFor(() -> AccountManager.getInstance().isLoggedIn()));
    }

    @Test
    public void loginShowsTheServersQrCodeAndStoresNoAccountWhileNobodyScansIt() throws Exception {
        Activity host = openLoginPage();
        View root = host.getWindow().getDecorView();
        View scanned = root.findViewById(R.id.login_qrcode_scan_status_iv);

        // the stand-in's login case, as the phone would open it
        assertTrue(loginCase(host).matches("http://.*/case/page\\?connectid=login-.*"));
        assertEquals(View.GONE, root.findViewById(R.id.login_loading_pb).getVisibility());

        // the page polls the case every 1.5 s: state 0, nobody scanned it, nobody logged in
        for (int i = 0; i < 4; i++) {
            // Advancing the paused main looper by 1.5 s fires the poll timer, and the short real
            // sleep gives the poll's answer time to arrive from its worker thread. Four rounds
            // cover six seconds of polling.
            shadowOf(Looper.getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS);
            Thread.sleep(200);
        }
        // A final idle delivers any answer that arrived during the last sleep, so the checks below
        // see the page's latest state.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(host.isFinishing());
        assertFalse(AccountManager.getInstance().isLoggedIn());
        assertEquals("", AccountManager.getInstance().getAccountId());
        // The scan status icon stays hidden because the server never reports a scan.
        assertTrue(scanned.getVisibility() != View.VISIBLE);
        assertNull("no error dialog", ShadowDialog.getLatestDialog());
    }

    @Test
    public void aScanConfirmedOnThePhoneLogsInTellsTheListenersAndClosesThePage() throws Exception {
        List<Integer> heard = new ArrayList<>();
        // Records every state code the account manager broadcasts; the wait below needs code 2
        // among them.
        MemberTypes.StateListener listener = heard::add;
        AccountManager.getInstance().addStateListener(listener);
        try {
            Activity host = openLoginPage();
            PageRecord login = PageManager.getInstance().getTopRecord();
            // The login is confirmed at the server at once, without waiting for the page's first
            // poll.
            ContentServer.logIn(Uri.parse(loginCase(host)).getQueryParameter("connectid"), "u42", "Mia%20Chen");

            // One wait covers both the stored login and the listener's code, so neither assertion
            // below runs before its condition is true.
            assertTrue("logged in", RouteOpener.waitFor(() -> AccountManager.getInstance().isLoggedIn() && heard.contains(2)));
            assertEquals("u42", AccountManager.getInstance().getAccountId());
            // The expected access token is the account id with an at- prefix, so u42 gives at-u42.
            assertEquals("at-u42", AccountManager.getInstance().getAccessToken());
            // The display name comes back in the refreshToken field, with %20 decoded to a space.
            assertEquals("Mia Chen", AccountManager.getInstance().getUserAccount().refreshToken);
            // Page records are compared rather than activities, which shows that the login record
            // was popped from PageManager's stack.
            assertNotSame("the page closes", login, PageManager.getInstance().getTopRecord());
        } finally {
            // Removing the listener in finally keeps a failed assertion from leaving it registered
            // on the singleton for later tests.
            AccountManager.getInstance().removeStateListener(listener);
        }
    }
}
