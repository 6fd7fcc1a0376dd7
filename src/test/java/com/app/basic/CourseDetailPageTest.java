/*
 * Tests the course pages through the app's router against ContentServer: the unpaid view with
 * locked subjects, an unknown course, a full purchase through the pay page's QR code, and a free
 * course's lesson page. Each test starts the program through RouteOpener and reaches pages with
 * route(), which asserts that the router accepted the link and builds the started SingleActivity.
 * logOut clears the account and member data after every test, so the paying user doesn't carry
 * over. Player sources are collected through ShadowMediaPlayer's provider and compared with the
 * server's media URL.
 */
package com.app.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.basic.detail.DetailHomeActivity;
import com.app.basic.myCourse.detail.view.KidsCourseDetailItemView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lib.account.AccountManager;
import com.lib.account.MemberManager;
import com.lib.account.MemberTypes;
import com.lib.am.activity.MoreTvPayActivity;
import com.lib.app.model.DataConstants;
import com.lib.control.PageManager;
import com.lib.control.activity.SingleActivity;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.router.RouteOpener;
import com.lib.util.StorageUtil;
import com.telvino.lib.uisdk.widget.FocusGridView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class CourseDetailPageTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @After
    public void logOut() {
        // Both stores are cleared: the login alone would leave membership data behind for the next
        // test.
        AccountManager.getInstance().clearAccountInfo();
        MemberManager.getInstance().clearMemberData();
    }

    /**
     * Link type 100 opens the course detail: the course's name over one cell per subject, the first one focused.
     * The course is for members only: an unpaid user who picks a subject is asked to buy the course's membership.
     */
    @Test
    public void courseDetailShowsTheCourseAndItsSubjects() throws Exception {
        Activity page = RouteOpener.openPastLicence(new BasicRouterInfo.RouterInfoBuilder().setLinkType(100).setLinkValue("c1").build());
        assertTrue(RouteOpener.waitFor(() -> RouteOpener.texts(page.getWindow().getDecorView()).contains("English Starter|")));

        ViewGroup grid = (ViewGroup) page.findViewById(R.id.course_detail_recyclerview);
        // Only subject cells are counted, so any other child of the grid is left out; the first
        // subject sits at child 1, which is where focus is checked.
        int subjects = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            subjects += grid.getChildAt(i) instanceof KidsCourseDetailItemView ? 1 : 0;
        }
        assertEquals(3, subjects);
        assertTrue(grid.getChildAt(1) instanceof KidsCourseDetailItemView && grid.getChildAt(1).isFocused());

        // For an unpaid user each subject shows its lock.
        assertTrue(grid.getChildAt(1).findViewById(R.id.course_detail_lock).isShown());
        // the memberships sold here, as the server lists them (https) to the membership that the device's login starts
        assertTrue(RouteOpener.waitFor(() -> StorageUtil.getMemory(MemberTypes.StorageKeys.memberSupportKey) != null));
        ((FocusGridView) grid).performItemClick(grid.getChildAt(1), 1, 0);
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(MoreTvPayActivity.class.getName(), started.getComponent().getClassName());
        // The pay parameters left in memory name the membership on sale for this course.
        assertEquals("kids_vip", ((MemberTypes.ChargeParams) StorageUtil.getMemory(MemberTypes.StorageKeys.payParamsKey)).memberCode);
    }

    /** A course that the server doesn't hold is not shown (as another course, say): the page says the request failed. */
    @Test
    public void anUnknownCourseIsNotFound() throws Exception {
        Activity page = RouteOpener.openPastLicence(new BasicRouterInfo.RouterInfoBuilder().setLinkType(100).setLinkValue("c9").build());
        // The failure shows as a dialog, so the test waits for one that is showing before reading
        // it.
        assertTrue(RouteOpener.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        assertTrue(RouteOpener.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(page.getString(R.string.dialog_request_error)));
        // The page must not fall back to showing another course.
        assertFalse(RouteOpener.texts(page.getWindow().getDecorView()).contains("English Starter"));
    }

    /**
     * A logged-in user buys the course's membership on the pay page (only a test's own call pays at the
     * stand-in): the course page unlocks, a subject lists its lessons and a lesson plays; the purchase records
     * list the order and the user centre shows the membership.
     */
    @Test
    public void aPaidMembershipPlaysTheCoursesLessonsAndShowsInTheRecordsAndTheUserCentre() throws Exception {
        List<DataSource> prepared = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            prepared.add(source);
            // Each source lasts 60000 ms, one minute.
            return new ShadowMediaPlayer.MediaInfo(60000, 100);
        });
        Activity caller = RouteOpener.startPastLicence();
        assertTrue(RouteOpener.waitFor(RouteOpener::playerReady));
        // membership starts as the start page starts it: the device's sign keys and the memberships sold here come
        // from the server (https); then the user logs in, as the login page leaves it
        MemberManager.getInstance().init();
        MemberManager.getInstance().findSupport("kids_vip", false);
        // Both must be ready before login: the sign keys for the account's requests and the list
        // of memberships for the pay page.
        assertTrue(RouteOpener.waitFor(() -> AccountManager.getInstance().isSecretInited()
                && StorageUtil.getMemory(MemberTypes.StorageKeys.memberSupportKey) != null));
        DataConstants.UserAccount account = new DataConstants.UserAccount();
        account.accessToken = "payer-c1";
        account.name = "at-c1";
        account.refreshToken = "Leo";
        // Saving the account logs this user in for every page opened afterwards.
        AccountManager.getInstance().saveAccountInfo(account);

        Activity page = route(caller, new BasicRouterInfo.RouterInfoBuilder().setLinkType(100).setLinkValue("c1").build());
        FocusGridView grid = page.findViewById(R.id.course_detail_recyclerview);
        // A shown lock means the page has loaded and the user hasn't paid yet, so the click below
        // leads to payment.
        assertTrue(RouteOpener.waitFor(() -> grid.getChildCount() > 1 && grid.getChildAt(1).findViewById(R.id.course_detail_lock).isShown()));
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        ActivityController<MoreTvPayActivity> pay = Robolectric.buildActivity(MoreTvPayActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        ImageView qrcode = pay.get().findViewById(com.lib.account.R.id.mpay_qrcode_img_view);
        // The QR code is drawn once its order data arrives, so the test waits for the ImageView to
        // hold a bitmap.
        assertTrue("pay QR code shown", RouteOpener.waitFor(() -> qrcode.getDrawable() instanceof BitmapDrawable));
        // The code's text is a URL whose connectid parameter names the order; passing it to
        // ContentServer.pay completes the payment at the server.
        ContentServer.pay(Uri.parse(decode(((BitmapDrawable) qrcode.getDrawable()).getBitmap())).getQueryParameter("connectid"));
        assertTrue("pay page ends", RouteOpener.waitFor(pay.get()::isFinishing));
        // The pay page finishes itself; the controller then takes it through pause, stop and
        // destroy as leaving it would.
        pay.pause().stop().destroy();

        // the course page hears of the right: the subject is open and lists its lessons, and its first lesson plays
        assertTrue(RouteOpener.waitFor(() -> grid.getChildCount() > 1 && !grid.getChildAt(1).findViewById(R.id.course_detail_lock).isShown()));
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        Activity subject = Robolectric.buildActivity(SingleActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        FocusGridView lessons = subject.findViewById(R.id.subject_detail_gridview);
        assertTrue(RouteOpener.waitFor(() -> RouteOpener.texts(lessons).contains("|A and B|")));
        // Item positions start after the header views, so the first lesson has position first; the
        // child at that index is taken as its cell.
        int first = lessons.getHeaderViewsCount();
        lessons.performItemClick(lessons.getChildAt(first), first, 0);
        // The lesson opens a detail page, whose player surface is then looked for in the subject's
        // window.
        assertTrue(RouteOpener.waitFor(() -> PageManager.getInstance().getTopRecord().getActivity() instanceof DetailHomeActivity));
        assertTrue(RouteOpener.waitFor(() -> RouteOpener.surface(subject.getWindow().getDecorView()) != null));
        SurfaceView surface = RouteOpener.surface(subject.getWindow().getDecorView());
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        assertTrue("prepared", RouteOpener.waitFor(() -> !prepared.isEmpty()));
        // The first source prepared must be the lesson's media at the server.
        assertEquals(DataSource.toDataSource("http://" + ContentServer.start() + "/media/p301e1.wav"), prepared.get(0));

        // Each later page is routed from the same caller, as another entry of the same program
        // would be.
        View records = route(caller, new BasicRouterInfo.RouterInfoBuilder().setLinkType(100047).build()).getWindow().getDecorView();
        assertTrue(RouteOpener.waitFor(() -> RouteOpener.texts(records).contains("Kids VIP One month|")));
        View centre = route(caller, new BasicRouterInfo.RouterInfoBuilder().setLinkType(76).build()).getWindow().getDecorView();
        assertTrue(RouteOpener.waitFor(() -> RouteOpener.texts(centre).contains("|Member|")));
    }

    /**
     * A lesson of the free course, picked on its subject's page (link type 101, as the course page routes it), opens
     * its episode's detail page, with the course's other lessons under "More like this".
     */
    @Test
    public void aLessonsPageShowsTheCoursesOtherLessonsAsMoreLikeThis() throws Exception {
        Activity caller = RouteOpener.startPastLicence();
        assertTrue(RouteOpener.waitFor(RouteOpener::playerReady));
        Activity subject = route(caller, new BasicRouterInfo.RouterInfoBuilder().setLinkType(101).setLinkValue("c2s1")
                .setCourseSid("c2").setTitle("Music Time-Counting").build());
        FocusGridView lessons = subject.findViewById(R.id.subject_detail_gridview);
        assertTrue(RouteOpener.waitFor(() -> RouteOpener.texts(lessons).contains("|One to Five|")));
        int first = lessons.getHeaderViewsCount();
        lessons.performItemClick(lessons.getChildAt(first), first, 0);
        View root = subject.getWindow().getDecorView();
        assertTrue(RouteOpener.waitFor(() -> RouteOpener.texts(root).contains("|Full screen|")));
        // scrolled down to the row with no frame between the steps, as the program detail's test does
        for (int i = 0; i < 8 && !RouteOpener.texts(root).contains("|More like this|"); i++) {
            // At most 8 steps of 150 px, 1200 px in all, stopping as soon as the row's title
            // appears.
            subject.findViewById(R.id.detail_home_recycler_view).scrollBy(0, 150);
        }
        // The message is the page's whole text, so a failure shows what was on screen.
        assertTrue(RouteOpener.texts(root), RouteOpener.texts(root).contains("|More like this|Six to Ten|Counting Backwards|Farm Friends|"));
        // the user leaves the lesson, then the subject, whose page drops the lessons that it keeps in memory
        subject.onBackPressed();
        // Nothing is asserted after this; the test only requires that leaving both pages doesn't
        // throw.
        subject.onBackPressed();
    }

    private static Activity route(Activity caller, BasicRouterInfo info) {
        assertEquals(0, AppRouterUtil.routerTo(caller, info));
        // Every link routed here is expected to start a SingleActivity; the started intent is
        // consumed when it is built.
        return Robolectric.buildActivity(SingleActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    /** The text of a QR code, as the phone that scans it reads it. */
    private static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Reads the ARGB pixels row by row, the layout that RGBLuminanceSource takes.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The pure-barcode hint tells the reader that the image holds only the code, unrotated and
        // with nothing around it, as the pay page draws it.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }
}
