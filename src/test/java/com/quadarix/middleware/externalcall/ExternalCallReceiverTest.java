/*
 * Checks that ExternalCallReceiver answers a broadcast by starting StartActivity and copies the
 * broadcast's "Data" and "ReturnMode" extras onto it. A broadcast without extras still starts the
 * app on "page=index".
 */
package com.quadarix.middleware.externalcall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.quadarix.android.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExternalCallReceiverTest {

    @Test
    public void anExternalCallStartsTheAppWithItsPage() {
        Application app = RuntimeEnvironment.getApplication();

        // The receiver is called directly with the application as its context, so the started
        // Intent is recorded on the application's shadow.
        new ExternalCallReceiver().onReceive(app, new Intent().putExtra("Data", "page=search&keyword=fox").putExtra("ReturnMode", 1));
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("page=search&keyword=fox", call.getStringExtra("Data"));
        assertEquals(1, call.getIntExtra("ReturnMode", -1));

        new ExternalCallReceiver().onReceive(app, new Intent());
        assertEquals("page=index", shadowOf(app).getNextStartedActivity().getStringExtra("Data"));
    }
}
