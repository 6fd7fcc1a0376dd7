/*
 * Builds one AgentConfig from fixed endpoint strings, a domain looked up from DomainUtil, and
 * encryption and compression flags, then passes it with the context to RpcClient.init, after which
 * afterInit runs.
 */
package com.lib.analytics;

import android.content.Context;

import com.bi.client.AgentConfig;
import com.lib.util.DomainUtil;
import com.rpc.client.RpcClient;

public class AnalyticsInitializer {

    public static void init(Context context) {
        AgentConfig.Builder configBuilder = new AgentConfig.Builder();
        configBuilder.setLogType(4)
                .setEncrypted(true)
                .setSessionId("http://opinfo.service.example/log/YOUR_APP_KEY")
                .setChannel("http://test-opinfo.service.example/log/YOUR_APP_KEY")
                .setProductId("http://biconfig.service.example/config/YOUR_APP_KEY")
                // the environment check goes to the domain table's envdetect host, as the log upload goes to its opinfo host
                .setVersion(DomainUtil.getDomain("envdetect") + "/env")
                .setAppName("opinfo")
                .setExtraInfo("biconfig")
                .setCompressed(true);
        // build() runs only after every setter in the chain, so RpcClient receives the finished
        // config, and afterInit is reached only once that init call returns.
        RpcClient.init(context, configBuilder.build());
        afterInit();
    }

    public static void afterInit() {
    }
}
