/*
 * Wires up reporting: each init overload creates one RpcProvider, passes it to ReportInitializer
 * with the context (and, in the second overload, an AgentConfig), then registers that same
 * provider with the BIAgent singleton.
 */
package com.rpc.client;

import android.content.Context;

import com.bi.client.AgentConfig;
import com.bi.client.BIAgent;
import com.bi.client.report.ReportInitializer;

public final class RpcClient {
    public static void init(Context context) {
        final RpcProvider provider = new RpcProvider();
        ReportInitializer.initReporter(context, provider);

        BIAgent.getInstance().init(provider);
    }

    public static void init(Context context, AgentConfig config) {
        final RpcProvider provider = new RpcProvider();
        ReportInitializer.initReporterWithConfig(context, config, provider);

        BIAgent.getInstance().init(provider);
    }
}
