/*
 * Thin forwarder to the DomainServerProxy singleton for both lookups.
 */
package com.dradavex.client.ipc;

import android.content.Context;

import com.dradavex.client.DomainGetter;
import com.dradavex.client.server.DomainServerProxy;

/**
 * Domain getter of the app's other processes: asks DomainServerProxy, which reads what the main
 * process's detection saved.
 */
public class IPCDomainGetter extends DomainGetter {

    public IPCDomainGetter(Context context) {
        // Initializes the shared proxy with the context as given, whereas DradaVexClient prefers
        // the application context.
        DomainServerProxy.getInstance().init(context);
    }

    @Override
    public String get(String key) {
        return DomainServerProxy.getInstance().get(key);
    }

    @Override
    public String get(String key, String params, int state) {
        // Passes the key, resource and state on unchanged; DomainClient calls this only after a
        // -200 state.
        return DomainServerProxy.getInstance().getAndPost(key, params, state);
    }
}
