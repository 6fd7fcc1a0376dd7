/*
 * Launches DomainService from any Context with an Intent that carries the chosen parameters class,
 * not an instance, as a Serializable extra; each call sends another Intent to the service.
 */
package com.dradavex.server;

import android.content.Context;
import android.content.Intent;

import com.dradavex.domainservice.AbsServerParams;
import com.dradavex.domainservice.DomainService;

/**
 * Starts DomainService, which builds the given params class and runs domain detection.
 */
public class DradaVexServer {

    public static void init(Context context, Class<? extends AbsServerParams> paramsClass) {
        Intent intent = new Intent(context, DomainService.class);
        intent.putExtra(DomainService.PARAMS_KEY, paramsClass);
        context.startService(intent);
    }
}
