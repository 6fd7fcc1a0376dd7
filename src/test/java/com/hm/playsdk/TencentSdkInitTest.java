/*
 * Runs the play SDK start and polls until TencentSdkInit reports ready and the SDK instance has a
 * non-empty guid. It then checks the shell's init result, and that the player proxy factory and
 * the VIP charge object stay null. A second test calls UniSDKShell.init directly, once with an
 * empty first string and once with an empty second string. It expects false both times, using a
 * callback that fails the test if either load callback ever runs.
 */
package com.hm.playsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quadarix.android.InitHelper;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.UniSDKShell;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import standin.server.ContentServer;

/** The bundled Tencent SDK as the play SDK's start loads it, with the settings of res/values/tencent.xml. */
@RunWith(RobolectricTestRunner.class)
public class TencentSdkInitTest {
    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @Test
    public void thePlaySdkStartMakesTheTencentSdkReadyForPlayback() throws Exception {
        InitHelper.initPlugins();
        InitHelper.initPlaySdk();
        // the start also asks the SDK's TV host (the stand-in) for the box's guid, on its own thread
        for (int i = 0; i < 150 && !(TencentSdkInit.isSdkReady() && !TvTencentSdk.getmInstance().getGuid().isEmpty()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }

        assertTrue("SDK ready", TencentSdkInit.isSdkReady());
        assertEquals(UniSDKShell.INIT_RST_SUCCESS, UniSDKShell.mInitRst);
        assertFalse("guid", TvTencentSdk.getmInstance().getGuid().isEmpty());
        // What needs the vendor's app key and app id, which are not given, stays off.
        assertNull("player engine", TvTencentSdk.getmInstance().getPlayerObj().getProxyFactory());
        assertNull("VIP charge", TvTencentSdk.getmInstance().getVipchargeObj());
    }

    @Test
    public void withoutPlatformOrChannelTheShellRefusesToStart() {
        UniSDKShell.DynamicLibsLoadCallBack never = new UniSDKShell.DynamicLibsLoadCallBack() {
            @Override
            public void libsLoadFinished() {
                throw new AssertionError("loaded");
            }

            @Override
            public void libsLoadFailed(int code, String msg) {
                throw new AssertionError("failed " + code);
            }
        };
        assertFalse(UniSDKShell.getmInstance().init(RuntimeEnvironment.getApplication(), "", "", "10000", "VIDEO", "", "", never));
        assertFalse(UniSDKShell.getmInstance().init(RuntimeEnvironment.getApplication(), "TVMore", "", "", "VIDEO", "", "", never));
        // Draining the main looper gives any load callback that was posted a chance to run and
        // throw.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
