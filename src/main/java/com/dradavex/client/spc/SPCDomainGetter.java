/*
 * Domain getter for the main process. It prefers the running DomainServer, falls back to
 * DomainSpcCache when that is enabled, and for single-key lookups finally falls back to the
 * DomainDefault table. Only the Context constructor initialises the cache singleton.
 */
package com.dradavex.client.spc;

import android.content.Context;

import com.dradavex.client.DomainGetter;
import com.dradavex.client.cache.DomainSpcCache;
import com.dradavex.define.DomainDefault;
import com.dradavex.domainservice.DomainServer;

/**
 * SPC域名获取器
 */
public class SPCDomainGetter extends DomainGetter {

    public SPCDomainGetter() {
    }

    public SPCDomainGetter(Context context) {
        DomainSpcCache.ins().init(context);
    }

    @Override
    public String get(String key) {
        String domain = null;

        DomainServer instance = DomainServer.getInstance();

        if (instance != null) {
            domain = instance.getDomain(key);
        } else if (DomainSpcCache.ins().isEnable()) {
            domain = DomainSpcCache.ins().get(key);
        } else {
            domain = DomainDefault.getDefaultDomain(key);
        }

        return domain;
    }

    @Override
    public String get(String key, String params, int state) {
        DomainServer instance = DomainServer.getInstance();
        String domain = null;

        // The three-argument form has no default-table fallback and returns null when there is
        // neither a server nor an enabled cache.
        if (instance != null) {
            domain = instance.getAndPostDomain(key, params, state);
        } else if (DomainSpcCache.ins().isEnable()) {
            domain = DomainSpcCache.ins().get(key, params, state);
        }

        return domain;
    }
}
