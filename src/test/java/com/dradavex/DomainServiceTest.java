/*
 * Runs the domain service that the app's start requested, the way the system would, and checks
 * that key "vodkids" resolves to the content server's address. The service is created from the
 * intent taken off the application's shadow, and the test waits for DomainServer to exist. A
 * broadcast asking for the key then makes the service store its domain, which DomainUtil reads
 * back. The default getter is last asked with a failure code, which yields null, and then with 0,
 * which yields the server again.
 */
package com.dradavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dradavex.client.config.DomainConfig;
import com.dradavex.domainservice.DomainServer;
import com.dradavex.domainservice.DomainService;
import com.dradavex.util.DomainUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class DomainServiceTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @Test
    public void theServiceDetectsTheWorkingDomainOfAKeyAndAnswersLookups() throws Exception {
        // Runs the service that the app's start asked for, as the system would.
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric records started services instead of running them, so the intent is taken
        // from the shadow.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("the app's start asks for the domain service", started);
        assertEquals(DomainService.class.getName(), started.getComponent().getClassName());
        // Creates the service and delivers the start with flags 0 and start id 1.
        Robolectric.buildService(DomainService.class, started).create().startCommand(0, 1);
        // Polls for up to about 2 s of real time without idling the looper.
        for (int i = 0; i < 100 && DomainServer.getInstance() == null; i++) {
            Thread.sleep(20);
        }
        // The address that ContentServer publishes under its system property.
        String server = System.getProperty(ContentServer.PROPERTY);
        assertEquals(server, DomainConfig.getDefaultDomainGetter().get("vodkids"));

        app.sendBroadcast(new Intent("com.domain.medusa.DomainService").putExtra("domainKey", "vodkids"));
        // The broadcast reaches its receiver only once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 250 && DomainUtil.readDomain(app, "vodkids") == null; i++) {
            Thread.sleep(20);
        }
        assertEquals(server, DomainUtil.readDomain(app, "vodkids"));

        // After a failed request the key's next candidate is asked for; it has none.
        assertNull(DomainConfig.getDefaultDomainGetter().get("vodkids", "", -200));
        // With code 0 the detected domain comes back, so the null answer above did not clear it.
        assertEquals(server, DomainConfig.getDefaultDomainGetter().get("vodkids", "", 0));
    }
}
