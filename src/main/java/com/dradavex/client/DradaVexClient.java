/*
 * Single setup call that initializes the DomainServerProxy singleton. It passes the application
 * context when there is one, and the given context otherwise.
 */
package com.dradavex.client;

import android.content.Context;

import com.dradavex.client.server.DomainServerProxy;

/**
 * Starts the domain client side in a process other than the main one.
 */
public class DradaVexClient {

    public static void init(Context context) {
        DomainServerProxy.getInstance().init(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }
}
