/*
 * Walks the set-baby flow opened with link type 100009 and value key_set_baby. The steps are the
 * welcome start button, the sex choice, and then a birthday picked on the year wheel. The course
 * recommendations for that age then replace the picker. The year is entered with key events and
 * forced draws, because the wheel moves through its own animation. A second test checks DateUtil's
 * age text on its own.
 */
package com.app.ucenter.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.app.ucenter.R;
import com.app.ucenter.baby.util.DateUtil;
import com.app.ucenter.personalCenter.data.PersonalCenterData;
import com.telvino.lib.uisdk.widget.FocusListView;
import com.lib.router.BasicRouterInfo;
import com.lib.router.RouteOpener;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class UserCenterAddBabyActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @Test
    public void settingABabyGoesFromWelcomeToSexToBirthdayThenShowsTheServersCoursesForItsAge() throws Exception {
        Activity host = RouteOpener.openPastLicence(new BasicRouterInfo.RouterInfoBuilder().setLinkType(100009).setLinkValue("key_set_baby").build());
        View birthdayPage = host.findViewById(R.id.user_center_add_baby_birthday_picker_view_layout);
        // Both views are found before any click, so the later checks look at these same views
        // after the pages change.
        View courses = host.findViewById(R.id.view_course_recommend);

        host.findViewById(R.id.user_center_set_baby_info_start).performClick();
        assertTrue(host.findViewById(R.id.user_center_add_baby_sex_select_view_layout).isShown());
        // Choosing a sex is what brings up the birthday page.
        host.findViewById(R.id.user_center_baby_sex_select_girl_item_image).performClick();
        assertTrue(birthdayPage.isShown());

        // five years back on the year wheel: a child of five
        ViewGroup picker = host.findViewById(R.id.user_center_add_baby_birthday_picker_item);
        View years = picker.getChildAt(0);
        // A throwaway 400 by 400 canvas: drawing into it runs the wheel's animation steps, since
        // no screen draws the views under Robolectric.
        Canvas frame = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 5; i++) {
            years.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
            // the wheel turns one step a frame
            for (int f = 0; f < 100; f++) {
                // A hundred draws per key press leave the wheel at rest before the next press is
                // sent.
                years.draw(frame);
            }
        }
        // Clicking the year column ends the picking; the course list appears only after this
        // click.
        years.performClick();

        // The recommendations come from ContentServer, so they are awaited; the picker being
        // hidden is then checked at once.
        assertTrue(RouteOpener.waitFor(courses::isShown));
        assertFalse(birthdayPage.isShown());
        ListAdapter list = ((FocusListView) host.findViewById(R.id.course_recommend_listview)).getAdapter();
        // Two courses, in the order the server lists them.
        assertEquals(2, list.getCount());
        assertEquals("English Starter", ((PersonalCenterData.CourseInfo) list.getItem(0)).name);
        assertEquals("Music Time", ((PersonalCenterData.CourseInfo) list.getItem(1)).name);
    }

    /** A baby born on the last of January is a month old on the second of March. */
    @Test
    public void aBabysAgeCountsTheMonthsFromItsBirthday() {
        // The result is compared as exact text, so the digits and the unit must both match.
        assertEquals("1个月", DateUtil.getAgeText("2019-01-31", "2019-03-02"));
    }
}
