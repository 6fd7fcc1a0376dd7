/*
 * Interface that hands out the player proxy factory and clears charge video info.
 */
package com.tencent.ktsdk.main.sdk_interface.player;

public interface KTTV_SDKMgr {
    KTTV_IProxyFactory getProxyFactory();

    void clearChargeVideoInfo();
}
