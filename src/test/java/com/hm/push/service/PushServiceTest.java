package com.hm.push.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.hm.push.defineout.PushDefine;
import com.hm.push.main.Push;
import com.hm.push.msginout.IMsgHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The push channel as the app starts it (com.lib.util.PushManager): ids in, the service started, messages handed on. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    private Application app;
    private final int[] action = {-1};
    private final String[] data = new String[1];

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Push.setMsgHandler(new IMsgHandler() {
            @Override
            public void onMsg(int type, int what, String data1, String data2) {
                action[0] = type;
                data[0] = data1;
            }
        });
        Push.init(app);
        Push.initId(Arrays.asList("user1", "guid1", "device1", "", "", "", app.getFilesDir() + "/push.jar",
                "com.quadarix.push.dex.service"));
    }

    @Test
    public void theStartedServiceReportsThatItsChannelCannotLoad() throws Exception {
        Push.start(app, null);
        Intent start = shadowOf(app).getNextStartedService();
        while (!"com.quadarix.push.dex.service".equals(start.getAction())) {
            start = shadowOf(app).getNextStartedService();
        }
        assertEquals("user1", start.getStringExtra("uid"));

        Robolectric.buildService(PushService.class, start).create().startCommand(0, 1);
        for (int i = 0; i < 200 && action[0] < 0; i++) {
            Thread.sleep(10);
        }
        assertEquals(PushDefine.onDexLoad, action[0]);
        assertTrue("the load error and its step are handed on: " + data[0], data[0].endsWith(":101"));
        assertEquals("user1", app.getSharedPreferences("dex_ids", 0).getString("uid", null));
    }

    @Test
    public void withoutTheChannelTheServiceIsStoppedAndTheAppToldOfTheDisconnect() {
        Push.start(app, null);
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);

        Intent stop = shadowOf(app).getNextStoppedService();
        assertEquals("com.quadarix.push.dex.service", stop.getAction());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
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
