package com.tencent.httpproxy.apiinner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.hm.playsdk.TencentSdkInit;
import com.quadarix.android.InitHelper;
import com.tencent.httpproxy.service.PlayService;
import com.tencent.ktsdk.main.TvTencentSdk;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import standin.server.ContentServer;

/** The download proxy as the SDK reaches it: in the app's own process, with no play service started. */
@RunWith(RobolectricTestRunner.class)
public class FactoryManagerTest {
    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @Test
    public void theSdkUsesTheProxyInProcess() throws Exception {
        InitHelper.initPlugins();
        InitHelper.initPlaySdk();
        for (int i = 0; i < 150 && !TencentSdkInit.isSdkReady(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(TencentSdkInit.isSdkReady());
        Application app = RuntimeEnvironment.getApplication();

        TvTencentSdk.getmInstance().getPlayerObj().clearChargeVideoInfo();

        assertFalse(FactoryManager.getIsUseService());
        assertTrue(FactoryManager.getPlayManager() != null);
        for (Intent started = shadowOf(app).getNextStartedService(); started != null; started = shadowOf(app).getNextStartedService()) {
            assertFalse("no play service", PlayService.class.getName().equals(started.getComponent().getClassName()));
        }
    }
}
