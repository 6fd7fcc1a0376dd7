/*
 * Lazily created single registry that holds at most one lifecycle listener per scope, domain or
 * application; each listener is stored wrapped in a DelegatingPageLifecycle.
 */
package com.lib.trans.page.bus;

import java.util.HashMap;
import java.util.Map;

public class PageBusManager {

	private static PageBusManager instance;
	private Map<Scope, PageLifecycle> listeners = new HashMap<PageBusManager.Scope, PageLifecycle>();

	public enum Scope {
		DOMAIN, APPLICATION
	}
	private PageBusManager() {
	}

	public static PageBusManager getInstance() {
		if (instance == null) {
			instance = new PageBusManager();
		}
		return instance;
	}

	/**
	 * Replaces any earlier domain listener; the returned wrapper, not the argument, is what
	 * getListener later gives back.
	 */
	public PageLifecycle registerDomainListener(PageLifecycle listener) {
		DelegatingPageLifecycle delegateListener = new DelegatingPageLifecycle(listener);
		listeners.put(Scope.DOMAIN, delegateListener);
		return delegateListener;
	}

	public PageLifecycle registerApplicationListener(PageLifecycle listener) {
		DelegatingPageLifecycle delegateListener = new DelegatingPageLifecycle(listener);
		listeners.put(Scope.APPLICATION, delegateListener);
		return delegateListener;
	}

	public PageLifecycle getListener(Scope scope) {
		// Returns null when the scope has no listener or its listener was removed or cleared.
		return listeners.get(scope) != null? listeners.get(scope):null;
	}
	public void removeListener(Scope scope) {
		listeners.remove(scope);
	}
	public void clear() {
		listeners.clear();
	}
}
