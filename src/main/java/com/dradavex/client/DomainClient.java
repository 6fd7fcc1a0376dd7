/*
 * Each request makes at most two handler calls, and the listener sees only the last ResultInfo.
 * Any Exception thrown by the getter or handler is stored on the current result instead of
 * reaching the caller.
 */
package com.dradavex.client;

import android.text.TextUtils;

import com.dradavex.client.config.DomainConfig;
import com.dradavex.client.net.INetHandler;
import com.dradavex.client.net.RequestInfo;
import com.dradavex.client.net.RequestListener;
import com.dradavex.client.net.ResultInfo;
import com.dradavex.util.DomainLog;

/**
 * Runs one request on the calling thread: resolves a hidden domain through the getter, lets the
 * net handler send it, asks the getter for another domain once if the first could not be reached,
 * and tells the listener before request returns. Getter and handler default to those registered in
 * DomainConfig.
 */
public class DomainClient {
    private static final String TAG = "DomainClient";
    private final DomainGetter domainGetter;
    private final INetHandler netHandler;
    private final RequestListener requestListener;

    public DomainClient(RequestListener listener) {
        this(null, null, listener);
    }

    public DomainClient(INetHandler netHandler, RequestListener listener) {
        this(null, netHandler, listener);
    }

    public DomainClient(DomainGetter domainGetter, INetHandler netHandler, RequestListener listener) {
        // Defaults are copied when the client is built, so a client made before DomainConfig
        // registration keeps nulls. A null getter simply skips domain lookup.
        this.domainGetter = domainGetter != null ? domainGetter : DomainConfig.getDefaultDomainGetter();
        this.netHandler = netHandler != null ? netHandler : DomainConfig.getDefaultNetHandler();
        this.requestListener = listener;
    }

    public void request(RequestInfo info) {
        ResultInfo result = new ResultInfo(info);
        try {
            if (!info.isVisibleDomain() && domainGetter != null) {
                // If the getter returns null, getRequestUrl returns null for the handler.
                info.setExtraDomain(domainGetter.get(info.getDomainKey()));
            }
            int state = netHandler.handle(info, result);
            // The handler's return value, not the result's state, decides the retry.
            // Visible-domain requests never retry.
            if (state == -200 && !info.isVisibleDomain() && domainGetter != null) {
                String other = domainGetter.get(info.getDomainKey(), info.getResource(), state);
                // An empty answer, or the same domain that just failed, ends the attempt with the
                // -200 result as the outcome.
                if (!TextUtils.isEmpty(other) && !other.equals(info.getExtraDomain())) {
                    DomainLog.d(TAG, "retry " + info.getDomainKey() + " on " + other);
                    info.setExtraDomain(other);
                    // A fresh ResultInfo keeps data and codes from the failed attempt out of the
                    // retry's result. The retry's own state is not checked again.
                    result = new ResultInfo(info);
                    netHandler.handle(info, result);
                }
            }
        } catch (Exception e) {
            DomainLog.e(TAG, "request error", e);
            // The exception goes on whichever result is current, so a failure during the retry
            // attaches to the retry result.
            result.setException(e);
        }
        if (requestListener != null) {
            requestListener.onFinish(result);
        }
    }

    /**
     * Unset fields stay null and so fall back to the DomainConfig defaults.
     */
    public static class Builder {
        private DomainGetter domainGetter;
        private INetHandler netHandler;
        private RequestListener requestListener;

        public Builder domainGetter(DomainGetter domainGetter) {
            this.domainGetter = domainGetter;
            return this;
        }

        public Builder netHandler(INetHandler netHandler) {
            this.netHandler = netHandler;
            return this;
        }

        public Builder requestListener(RequestListener requestListener) {
            this.requestListener = requestListener;
            return this;
        }

        public DomainClient build() {
            return new DomainClient(domainGetter, netHandler, requestListener);
        }
    }
}
