package com.quadarix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.launcher.activity.LauncherActivity;
import com.module.snmAuthentication.SNMAuthenticationActivity;
import com.app.launcher.viewpresenter.statusBar.LauncherStusBarView;
import com.lib.baseView.rowview.templete.title.RowItemTitleView;
import com.lib.control.PageManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.server.ContentServer;

/**
 * The program's start, as the manifest sets it going, runs through to the home page and its rows from the
 * server; the box's licence check stays in force.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
public class StartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void startShowsTheHomePageThenTheBoxAuthenticationPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity top = null;
        List<String> rows = new ArrayList<>();
        boolean statusBar = false;
        for (int round = 0; round < 40 && rows.isEmpty(); round++) {
            if (next != null && next.getComponent() != null) {
                top = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next)
                        .setup().get();
            }
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            next = shadowOf(top).getNextStartedActivity();
            List<View> views = new ArrayList<>();
            collect(top.getWindow().getDecorView(), views);
            for (View view : views) {
                statusBar |= view instanceof LauncherStusBarView;
                if (view.getParent() instanceof RowItemTitleView && view instanceof TextView) {
                    rows.add(((TextView) view).getText().toString());
                }
            }
        }

        assertEquals(LauncherActivity.class, PageManager.getInstance().getTopRecord().pageClass);
        assertTrue(statusBar);
        assertTrue(rows.toString(), rows.contains("Cartoons") && rows.contains("Songs"));

        // The server stand-in does not licence the box, so the box-authentication page follows.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertEquals(SNMAuthenticationActivity.class, PageManager.getInstance().getTopRecord().pageClass);
    }

    private static void collect(View view, List<View> views) {
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }
}
