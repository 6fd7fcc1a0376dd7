/*
 * Drives the parent lock through its views. answer reads the two factors from the question text
 * and multiplies them, type presses keys on the on-screen keypad, and locked counts the lock as
 * holding while its view is shown and the time manager's root view is not. Both tests open the
 * settings page at its time manager and check that the lock is showing before they act.
 */
package com.lib.baseView.parentLock;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.ucenter.R;
import com.lib.control.PageManager;
import com.lib.control.PageRecord;
import com.lib.router.BasicRouterInfo;
import com.lib.router.RouteOpener;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import standin.server.ContentServer;

/**
 * The child lock in front of the settings page's time manager: a times table question that a
 * parent answers within five minutes (the right answer is UserCenterBasicFunctionSetActivityTest's).
 */
@RunWith(RobolectricTestRunner.class)
public class ParentLockTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    private static Activity openTimeManager() throws InterruptedException {
        Activity host = RouteOpener.openPastLicence(new BasicRouterInfo.RouterInfoBuilder().setLinkType(100046).setLinkValue("time_manager").build());
        assertTrue(host.findViewById(R.id.parent_lock_manager_view).isShown());
        return host;
    }

    private static int answer(Activity host) {
        // Splitting on runs of non-digits leaves the numbers in order, so "7 x 8 = ?" gives [7,
        // 8]; text that starts with a non-digit would give an empty first element and make
        // parseInt throw.
        String[] question = ((TextView) host.findViewById(R.id.parent_lock_keyboard_questions)).getText().toString().split("[^0-9]+");
        return Integer.parseInt(question[0]) * Integer.parseInt(question[1]);
    }

    private static void type(Activity host, int digit) {
        ViewGroup keyboard = host.findViewById(R.id.parent_lock_keyboard_view);
        // Keys 1 to 9 are the keypad's first nine children and 0 is its tenth, so digit 3 clicks
        // child 2 and digit 0 clicks child 9.
        keyboard.getChildAt(digit == 0 ? 9 : digit - 1).performClick();
    }

    private static boolean locked(Activity host) {
        return host.findViewById(R.id.parent_lock_manager_view).isShown() && !host.findViewById(R.id.user_center_time_manager_root_view).isShown();
    }

    @Test
    public void anAnswerWithAWrongDigitKeepsItLocked() throws Exception {
        Activity host = openTimeManager();
        int answer = answer(host);

        // The answer is typed as a tens digit and then a units digit. (answer / 10 + 1) % 10
        // always differs from the right tens digit, so 56 is typed as 6 then 6.
        type(host, (answer / 10 + 1) % 10);
        type(host, answer % 10);
        assertTrue("a wrong tens digit", locked(host));

        type(host, answer / 10);
        // Now the tens digit is right and the units digit is raised by one, so 56 is typed as 5
        // then 7; the lock must also hold after an earlier wrong attempt.
        type(host, (answer % 10 + 1) % 10);
        assertTrue("a wrong units digit", locked(host));
    }

    @Test
    public void backOrFiveMinutesLeaveThePageLocked() throws Exception {
        Activity host = openTimeManager();
        PageRecord settings = PageManager.getInstance().getTopRecord();
        // The key down alone does not leave the page; the page is left once the matching key up
        // arrives.
        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(locked(host));
        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertNotSame("the page is left", settings, PageManager.getInstance().getTopRecord());

        Activity waited = openTimeManager();
        settings = PageManager.getInstance().getTopRecord();
        // Four minutes of looper time keep the same page on top and locked; one more minute, five
        // in all, leaves it.
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.MINUTES);
        assertSame(settings, PageManager.getInstance().getTopRecord());
        assertTrue(locked(waited));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MINUTES);
        assertNotSame("the page is left", settings, PageManager.getInstance().getTopRecord());
    }
}
