/*
 * Wraps DomainUtil.readDomain for one context. A null context, given at construction or set by
 * release, makes every lookup return null.
 */
package com.dradavex.client.cache;

import android.content.Context;

import com.dradavex.util.DomainUtil;

/**
 * Reads the domain that detection saved for a key (cacheDir/domainCache/&lt;key&gt;).
 */
public class DomainCache {
    private Context context;

    public DomainCache(Context context) {
        this.context = context;
    }

    public boolean isEnable() {
        return context != null;
    }

    /** The saved domain, or null when detection has saved none for the key. */
    public String get(String key) {
        Object domain = context == null ? null : DomainUtil.readDomain(context, key);
        // Anything read that is not a String counts as nothing saved.
        return domain instanceof String ? (String) domain : null;
    }

    /**
     * After a failed request (state -200) the saved domain is the one that failed, so there is
     * none to offer until detection saves another.
     */
    public String get(String key, String params, int state) {
        // Any other state returns the saved value, e.g. state 0 gives the same as get(key).
        return state == -200 ? null : get(key);
    }

    /** True when nothing is saved for the key yet. */
    public boolean isNeedDetect(String key) {
        return DomainUtil.checkDomain(get(key));
    }

    public void release() {
        context = null;
    }
}
