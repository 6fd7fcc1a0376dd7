/*
 * DomainClient calls the one-argument form before sending, and the three-argument form only after
 * a -200 state.
 */
package com.dradavex.client;

/**
 * Gives the domain (host) that serves a domain key.
 */
public abstract class DomainGetter {

    public abstract String get(String key);

    /**
     * Asked again after a request with the given state code, e.g. -200 when the domain could not
     * be reached; null when there is no other domain to try.
     */
    public abstract String get(String key, String params, int state);
}
