/*
 * NetworkInfo2 calls this only when a broadcast yields a type different from the one it last held.
 */
package com.tencent.odk.client.service.dispatch;

/** Told when the network type changes; types as NetworkInfo2 gives them (3 is no network). */
public interface NetworkChangeListener {
    void onNetworkChanged(int oldType, int newType);
}
