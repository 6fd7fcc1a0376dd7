/*
 * DomainServer checks isNetWorkOn only before scheduled detection, not before one-key detection
 * after a failed request.
 */
package com.dradavex.listener;

import java.util.HashMap;
import java.util.List;

/**
 * The app's side of domain detection: told when the domains of keys change, and asked whether the
 * network is up before detection runs.
 */
public interface IDomainUpdateListener {
    void onDomainUpdate(HashMap<String, List<String>> originalDomains, HashMap<String, List<String>> domains);

    boolean isNetWorkOn();
}
