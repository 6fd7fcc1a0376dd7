/*
 * A single callback with no arguments, so it signals readiness without passing the data.
 */
package com.app.launcher.viewpresenter.base;

/**
 * Told once the home page has its CMS data, from the network or the cache.
 */
public interface DataReceiveListener {
    void onReceive();
}
