/*
 * Exposes the TVK player SDK through the KTTV manager interface: it reports a fixed version
 * string, hands out a wrapped proxy factory, and forwards the charge-info reset to the play
 * manager.
 */
package com.tencent.ktsdk.mediaplayer;

import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_IProxyFactory;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_SDKMgr;
import com.tencent.qqlive.mediaplayer.api.TVK_IProxyFactory;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;

public class KTTV_SDKMgrInstance implements KTTV_SDKMgr {
    /**
     * Public and not final, so any code may change the value getVersion returns.
     */
    public static String MEDIAPLAYER_VER = "V4.0.0";
    public static String getVersion(){
        return MEDIAPLAYER_VER;
    }

    @Override
    public KTTV_IProxyFactory getProxyFactory(){
        // The TVK factory is wrapped so callers only see KTTV types; null while the player SDK
        // is not initialised.
        TVK_IProxyFactory proxyFactory = TVK_SDKMgr.getProxyFactory();
        // A new wrapper object is built on every call.
        return proxyFactory == null ? null : new ProxyFactoryWrapper(proxyFactory);
    }

    @Override
    public void clearChargeVideoInfo(){
        // Any Throwable, errors included, is logged and swallowed here, so a failure in the play
        // manager never reaches the caller.
        try {
            FactoryManager.getPlayManager().clearChargeVideoInfo();
        } catch (Throwable e) {
            TVCommonLog.e("KTTV_SDKMgrInstance", "clearChargeVideoInfo err:" + e.toString());
        }
    }
}
