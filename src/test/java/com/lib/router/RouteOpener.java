package com.lib.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hm.playsdk.PlaySDK;
import com.lib.account.AccountManager;
import com.lib.app.model.AppConstants;
import com.lib.control.PageManager;
import com.lib.control.activity.BaseActivity;
import com.lib.control.activity.SingleActivity;
import com.lib.trans.event.EventParams;
import com.lib.util.DeviceInfo;
import com.lib.util.LicenseUtil;
import com.lib.util.StorageUtil;
import com.quadarix.android.StartActivity;

import org.robolectric.Robolectric;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Opens a page as the program does: the start activity first, then AppRouterUtil's uri in a SingleActivity. */
public final class RouteOpener {

    private static boolean started;

    /**
     * Starts the program as a fresh install: no page of an earlier test is left on the stack, and
     * the user id that an earlier test's start stored (kept by the storage singleton) is dropped.
     * Returns once the device is logged in (once a process, by the first start or the first after
     * an exit), so that no login lands later and changes the user id that records are kept under,
     * and once the membership keys that the start asked for (once a process) have come.
     */
    public static Activity start() {
        if (started || PageManager.getInstance().getTopActivity() != null) {
            StorageUtil.removePersistent("userId");
        }
        started = true;
        for (Activity top; (top = PageManager.getInstance().getTopActivity()) != null; ) {
            PageManager.getInstance().unregisterActivity((BaseActivity) top);
        }
        // With a user id stored, the start also begins membership, whose sign keys are asked for once a process;
        // their answer is waited for too: one still on its way when a test ends is dropped with the looper's
        // queue, and membership would never be ready for the tests after it.
        boolean members = !TextUtils.isEmpty(DeviceInfo.getStoredUserId());
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        try {
            assertTrue("the device logged in", waitFor(() -> StorageUtil.getMemory(AppConstants.PreferenceKeys.DEVICE_LOGIN_OPEN_TIME) != null));
            assertTrue("the sign keys came", !members || waitFor(AccountManager.getInstance()::isSecretInited));
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return start;
    }

    public static Activity open(BasicRouterInfo info) {
        return route(start(), info);
    }

    /**
     * Starts the program and lets the refused licence have its turn: its page is routed 3 s after the
     * settings answer, and only over a page, so a page opened after that stays on top. A page opened
     * before that is replaced by it, in the same activity: a page test that waits starts here.
     */
    public static Activity startPastLicence() throws InterruptedException {
        // a fresh process starts unset; an earlier test's start may have left it set
        LicenseUtil.pendingLicenseRoute = false;
        Activity caller = start();
        assertTrue("the settings answered", waitFor(() -> LicenseUtil.pendingLicenseRoute));
        shadowOf(Looper.getMainLooper()).idleFor(3100, TimeUnit.MILLISECONDS);
        while (shadowOf(caller).getNextStartedActivity() != null) {
            // the start's own route on
        }
        return caller;
    }

    public static Activity openPastLicence(BasicRouterInfo info) throws InterruptedException {
        return route(startPastLicence(), info);
    }

    private static Activity route(Activity caller, BasicRouterInfo info) {
        assertEquals(0, AppRouterUtil.routerTo(caller, info));
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertNotNull("SingleActivity started", intent);
        return Robolectric.buildActivity(SingleActivity.class, intent).setup().get();
    }

    /** Lets the main looper and the request threads run until the condition holds, 15 s of app time at most. */
    public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(30);
        }
        return done.getAsBoolean();
    }

    /** A feedback that puts each reply, wrapped so that a null reply counts as come, into its slot. */
    public static EventParams.Feedback feedback(Object[] reply, int slot) {
        return new EventParams.Feedback() {
            @Override
            public <T> void processFeedback(int taskType, String resultInfo, boolean success, T data) {
                reply[slot] = new Object[] {data};
            }
        };
    }

    /** The texts of the visible views, in tree order. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                out.append(((TextView) view).getText()).append('|');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return out.toString();
    }

    /** Whether the play SDK has its activity, as the start's set-up of the player leaves it. */
    public static boolean playerReady() {
        try {
            return PlaySDK.getCurrentActivity() != null;
        } catch (RuntimeException notYet) {
            return false;
        }
    }

    /** The first SurfaceView in the tree (the player's), or null. */
    public static SurfaceView surface(View view) {
        return first(view, SurfaceView.class);
    }

    /** The first view of the type in the tree, in tree order, or null. */
    public static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
