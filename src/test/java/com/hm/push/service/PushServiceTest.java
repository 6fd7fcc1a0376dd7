/*
 * Starts the push manager after InitHelper's plugin setup, with an analytics agent whose ReportApi
 * is a dynamic proxy that records every reportEvent request's params in events. One test finds the
 * started service intent carrying Push.SERVICE_ACTION and checks that the manifest resolves it to
 * PushService. It then runs that service and waits for a keepAlive event reporting the load
 * failure. The other tests check the stop and disconnect broadcast after two seconds of looper
 * time, and that Push.login broadcasts an inbound login message.
 */
package com.hm.push.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.bi.client.BIAgent;
import com.bi.client.report.ReportApi;
import com.bi.client.request.JsonRequest;
import com.hm.push.defineout.PushDefine;
import com.hm.push.main.Push;
import com.lib.util.PushManager;
import com.quadarix.android.InitHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The push channel as the app starts it (com.lib.util.PushManager.init). Its client is a plug-in jar (push.jar)
 * that the tree doesn't hold and that the JVM couldn't load, so the channel never comes up.
 */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    private Application app;
    /** The BI events that reach the agent (the place of the BI service's reporter). */
    private final List<JSONObject> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        InitHelper.initPlugins();
        // The proxy answers every ReportApi call. Methods whose names start with reportEvent have
        // their JsonRequest params recorded, String-returning methods get an empty string, and all
        // others get null.
        BIAgent.getInstance().init((ReportApi) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ReportApi.class},
                (proxy, method, args) -> {
                    if (method.getName().startsWith("reportEvent")) {
                        events.add(((JsonRequest) args[0]).params);
                    }
                    return method.getReturnType() == String.class ? "" : null;
                }));
        PushManager.getInstance().init(app);
    }

    @After
    public void tearDown() {
        InitHelper.initPlugins();
    }

    @Test
    public void theManifestsServiceTakesTheStartAndTheAppReportsThatTheChannelCannotLoad() throws Exception {
        Intent start = shadowOf(app).getNextStartedService();
        // Skips other services the app started. An intent with the push action must be queued,
        // since the loop keeps calling getAction on whatever comes next.
        while (!Push.SERVICE_ACTION.equals(start.getAction())) {
            start = shadowOf(app).getNextStartedService();
        }
        ResolveInfo service = app.getPackageManager().resolveService(start, 0);
        assertNotNull("the manifest names a service for " + start.getAction(), service);
        assertEquals(PushService.class.getName(), service.serviceInfo.name);

        // Builds the service with the very intent the app started, then delivers it with flags 0
        // and start id 1.
        Robolectric.buildService(PushService.class, start).create().startCommand(0, 1);
        JSONObject load = null;
        // Up to 250 rounds of 20 ms. Each pass rescans all events, so the last keepAlive event
        // seen is the one kept.
        for (int i = 0; i < 250 && load == null; i++) {
            Thread.sleep(20);
            for (JSONObject event : events) {
                if ("keepAlive".equals(event.optString("service_name"))) {
                    load = event;
                }
            }
        }
        assertNotNull("the load is reported", load);
        assertEquals("fail", load.getString("status"));
        // Only the suffix after the colon, the step number, is fixed; the load error text in front
        // of it is not checked.
        assertTrue("the load error and its step: " + load, load.getString("code").endsWith(":101"));
        // The uid extra of the start intent must have been stored in the dex_ids preferences.
        assertEquals(start.getStringExtra("uid"), app.getSharedPreferences("dex_ids", 0).getString("uid", null));
    }

    @Test
    public void withoutTheChannelTheServiceIsStoppedAndTheAppToldOfTheDisconnect() {
        // Two seconds of looper time lets the delayed stop and the disconnect notice run.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);

        Intent stop = shadowOf(app).getNextStoppedService();
        assertEquals(Push.SERVICE_ACTION, stop.getAction());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the most recent broadcast is checked, so the disconnect must be the last one the
        // app sent.
        Intent out = sent.get(sent.size() - 1);
        assertEquals(app.getPackageName() + ".push.outmsg", out.getAction());
        assertEquals(PushDefine.disConnect, out.getIntExtra(PushDefine.MSGTYPE, -1));
    }

    @Test
    public void aLoginIsHandedToTheChannel() {
        Push.login(app, "account7");

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent in = sent.get(sent.size() - 1);
        assertEquals(app.getPackageName() + ".push.inmsg", in.getAction());
        assertEquals(PushDefine.userLogin, in.getIntExtra(PushDefine.MSGTYPE, -1));
        assertEquals("account7", in.getStringExtra(PushDefine.MSG));
    }
}
