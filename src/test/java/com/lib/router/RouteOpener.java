package com.lib.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lib.control.PageManager;
import com.lib.control.activity.BaseActivity;
import com.lib.control.activity.SingleActivity;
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
     */
    public static Activity start() {
        if (started || PageManager.getInstance().getTopActivity() != null) {
            StorageUtil.removePersistent("userId");
        }
        started = true;
        for (Activity top; (top = PageManager.getInstance().getTopActivity()) != null; ) {
            PageManager.getInstance().unregisterActivity((BaseActivity) top);
        }
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    public static Activity open(BasicRouterInfo info) {
        Activity caller = start();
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
}
