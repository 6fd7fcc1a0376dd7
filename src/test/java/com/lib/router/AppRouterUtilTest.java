/*
 * Tests two kinds of link passed to AppRouterUtil.routerTo from a started program. A detail link
 * (type 1) carries only a sid. An app link (type -1) starts another installed app by its package.
 * routerTo returns 0 on success, and the started intents are read from Robolectric's shadows.
 */
package com.lib.router;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class AppRouterUtilTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    /**
     * The star, tag and player pages open a program's detail with link type 1 and only its sid:
     * the detail page's uri carries that sid, which the detail page reads.
     */
    @Test
    public void detailLinkWithOnlyASidKeepsTheSid() {
        // RouteOpener.start runs the program's start activity and waits for login, so routing
        // happens as after a real start.
        Activity caller = RouteOpener.start();
        assertEquals(0, AppRouterUtil.routerTo(caller, new BasicRouterInfo.RouterInfoBuilder().setLinkType(1).setSid("p102").build()));
        // The detail page's route arrives as the "uri" extra of the intent started from the
        // caller.
        Uri uri = shadowOf(caller).getNextStartedActivity().getParcelableExtra("uri");
        assertEquals("p102", uri.getQueryParameter("sid"));
    }

    /** A link of type -1 names another app by its package: that app is started. */
    @Test
    public void appLinkStartsThatApp() {
        Activity caller = RouteOpener.start();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.game");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.game";
        info.activityInfo.name = "com.example.game.Main";
        // Registers a launcher activity for the package with the shadow package manager, so a
        // launcher query for that package finds an activity.
        shadowOf(caller.getPackageManager()).addResolveInfoForIntent(main, info);

        assertEquals(0, AppRouterUtil.routerTo(caller, new BasicRouterInfo.RouterInfoBuilder().setLinkType(-1).setPackageName("com.example.game").build()));
        // The intent is read from the application's shadow, where this start is recorded rather
        // than on the caller's.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.example.game", started.getComponent().getPackageName());
    }
}
