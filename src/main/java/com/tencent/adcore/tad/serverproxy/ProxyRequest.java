/*
 * One request object serves both log-proxy calls. Each call overwrites type and data and then
 * passes itself to the manager, and getUrl picks the endpoint from whichever type was set last.
 */
package com.tencent.adcore.tad.serverproxy;

import com.tencent.adcore.tad.core.network.NetworkListener;
import com.tencent.adcore.tad.core.network.NetworkManager;
import com.tencent.adcore.tad.core.network.NetworkRequest;
import com.tencent.adcore.utility.AdCoreUtils;
import com.tencent.tads.service.AdConfig;

/**
 * Request to the ad server's log proxy: start() marks the device for log collection ("dyeing"),
 * send() uploads one log chunk ("logUpload").
 */
public class ProxyRequest extends NetworkRequest {
    private final NetworkManager manager;

    public ProxyRequest(NetworkManager manager, NetworkListener listener) {
        super(listener);
        this.manager = manager;
    }

    public void start() {
        type = "dyeing";
        // The dyeing body is the encrypted device parameter string without a request id, because
        // buildRequestParams skips an empty id.
        data = AdCoreUtils.buildRequestParams("").getBytes();
        manager.execute(this);
    }

    public void send(byte[] chunk) {
        type = "logUpload";
        data = chunk;
        manager.execute(this);
    }

    @Override
    public String getUrl() {
        return "dyeing".equals(type) ? AdConfig.getInstance().getDyeingUrl() : AdConfig.getInstance().getLogUploadUrl();
    }
}
