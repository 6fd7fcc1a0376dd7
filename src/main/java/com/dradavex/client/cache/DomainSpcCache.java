/*
 * One shared DomainCache behind a singleton. init must run before either get, since both
 * dereference the cache.
 */
package com.dradavex.client.cache;

import android.content.Context;

import com.dradavex.define.DomainDefault;
import com.dradavex.util.DomainUtil;

/**
 * The main process's view of the domains that detection saved, for use before DomainServer has
 * started.
 */
public class DomainSpcCache {
    private static final DomainSpcCache INSTANCE = new DomainSpcCache();
    private DomainCache cache;

    public static DomainSpcCache ins() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        // Only the first init's context is used; later calls are ignored.
        if (cache == null) {
            cache = new DomainCache(context);
        }
    }

    public boolean isEnable() {
        return cache != null && cache.isEnable();
    }

    /** The saved domain, else the key's default one. */
    public String get(String key) {
        String domain = cache.get(key);
        return DomainUtil.checkDomain(domain) ? DomainDefault.getDefaultDomain(key) : domain;
    }

    public String get(String key, String params, int state) {
        // There is no default fallback here. After state -200 this returns null, so no retry
        // domain is offered.
        return cache.get(key, params, state);
    }
}
