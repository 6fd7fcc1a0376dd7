/*
 * Supplies the ad plugin's SDK entry as a lazily loaded singleton. ins() loads AdSdkInterfaceImpl
 * from the "advertise" plugin through PluginApi, creates one instance and caches it. The abstract
 * methods cover whitelist requests and event reports for list pages, the player small window and
 * the TVB background.
 */
package com.lib.ad.util;

import com.renleria.loader.PluginApi;
import com.lib.ad.define.AdDefine;
import com.lib.app.model.AppConstants.ChannelRecord.ChannelEntry;
import com.lib.card.model.CardItem;

public abstract class AdSdkInterface {
    private static AdSdkInterface sIns;

    /**
     * If loading or creation throws, the stack trace is printed, sIns stays null and null is
     * returned. Each later call tries the load again.
     */
    public static AdSdkInterface ins() {
        if (sIns == null) {
            synchronized (AdSdkInterface.class) {
                if (sIns == null) {
                    Class<?> clazz = null;
                    try {
                        clazz = PluginApi.loadClass("advertise", "com.app.ad.common.AdSdkInterfaceImpl");
                        // newInstance needs an accessible no-argument constructor on the loaded
                        // class, and the cast fails if the class does not extend AdSdkInterface.
                        // Both failures land in the catch.
                        sIns = (AdSdkInterface) clazz.newInstance();
                    } catch (Exception e) {
                        // 只是表明没有引入该插件
                        e.printStackTrace();
                    }
                }
            }
        }
        return sIns;
    }

    /**
     * 分别在启动时和长连接时请求广告白名单
     */
    public abstract void requestAdWhiteListOnStartUp();
    public abstract void requestAdWhiteListOnLongConn();


    /**
     * 通知列表页的广告事件
     */
    public abstract void notifyAdEvent(AdDefine.AdInteractEvent interactEvent, ChannelEntry channelEntry, int position);

    /**
     * 通知播放器小窗模式的广告事件
     */
    public abstract void notifySmallWindowAdEvent(AdDefine.AdInteractEvent interactEvent,CardItem cardItem, int position);

    /*********************** TVB背景相关  ************************/
    public abstract void expousreTVBBgExposure(AdDefine.AdInteractEvent interactEvent, AdDefine.AdTypePositionInfo adTypePositionInfo);

}
