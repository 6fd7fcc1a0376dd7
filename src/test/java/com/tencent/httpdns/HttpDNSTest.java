package com.tencent.httpdns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.TextUtils;

import com.hm.playsdk.TencentSdkInit;
import com.quadarix.android.InitHelper;
import com.tencent.ktsdk.main.TvTencentSdk;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import standin.server.ContentServer;

/** HttpDNS as the SDK starts it (no native hook library here): hosts are answered from its ip cache and its default ips. */
@RunWith(RobolectricTestRunner.class)
public class HttpDNSTest {
    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @Test
    public void aHostIsAnsweredFromTheStoredCacheThenFromItsDefaultIps() throws Exception {
        InitHelper.initPlugins();
        InitHelper.initPlaySdk();
        for (int i = 0; i < 150 && !TencentSdkInit.isSdkReady(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        TvTencentSdk.getmInstance().initHttpDNS();
        // The ip list as an earlier run saved it: one fresh answer for v.qq.com, valid 600 s.
        IpCacheManager.loadIPListContent(new JSONArray().put(new JSONObject().put("host", "v.qq.com")
                .put("iplist", new JSONArray().put("10.1.2.3,600," + System.currentTimeMillis() + ",0,0,0"))).toString());

        assertEquals("10.1.2.3", HttpDNS.getHostDefaultIP("v.qq.com", false));
        assertEquals("no other ip is known", "", HttpDNS.getUnusedIp("v.qq.com", "10.1.2.3"));
        assertTrue("an uncached host without default", TextUtils.isEmpty(HttpDNS.getHostDefaultIP("w.qq.com", false)));

        HttpDNS.setHostDefaultIP("qq.com", "10.9.9.1;10.9.9.2");
        assertEquals("10.9.9.1", HttpDNS.getHostDefaultIP("w.qq.com", true));
        HttpDNS.setDefaultIPStatus("10.9.9.1", false);
        assertEquals("a failed default ip is passed over", "10.9.9.2", HttpDNS.getHostDefaultIP("w.qq.com", true));
    }
}
