/*
 * Argument-free callback run once a config refresh has finished.
 */
package com.tencent.adcore.common.configservice;

/** Told when the ad config has been refreshed. */
public interface RefreshListener {
    void onRefreshed();
}
