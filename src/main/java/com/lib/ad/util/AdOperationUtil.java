/*
 * Requests channel-page ads, caches the results in memory and later merges them into page content.
 * handleChannelAdRequest picks an ad operation from the entry's itemType and checks the site
 * whitelist. On a non-empty synchronous result it stores the list under the key
 * contentType_siteCode inside a shared map held in memory storage as KEY_CHANNEL_AD_DATA, then
 * messages the page. mergeChannelAdInfo, getListPageAdItem and getTVBBgPic read that map by the
 * same key, so they find nothing until a request has returned. releaseChannelAdData drops the map
 * and the three operations, and the remaining helpers keep a static view creator or forward ad
 * events to AdSdkInterface.
 */
package com.lib.ad.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.lib.ad.MedusaAdManager;
import com.lib.ad.adInterface.AbstractRequestInfo;
import com.lib.ad.adInterface.IAdOperation;
import com.lib.ad.adInterface.IAdRequestListener;
import com.lib.ad.define.AdDefine;
import com.lib.ad.define.AdDefine.AdInteractEvent;
import com.lib.ad.define.AdDefine.AdType;
import com.lib.ad.define.AdDefine.AdTypePositionInfo;
import com.lib.ad.define.AdDefine.RequestStatus;
import com.lib.baseView.rowview.templete.custom.CustomTemplateFactory;
import com.lib.app.model.AppConstants.ChannelRecord.ChannelEntry;
import com.lib.app.model.AppConstants.RouterInfo;
import com.lib.card.model.CardItem;
import com.lib.card.model.CardViewItem;
import com.lib.card.model.ModuleInfo;
import com.lib.core.CoreInitializer;
import com.lib.service.Logger;
import com.lib.trans.page.bus.BasePage;
import com.quadarix.rowreuse.base.IRowItemView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class AdOperationUtil {
    /**
     * Static and shared by all callers. regiestPosterCreater sets it, unRegiesterPosterCreater
     * clears it and createChannelAdItem reads it, so the last registration wins.
     */
    private static CustomTemplateFactory mUserCreater;

    /**
     * Does nothing for a null entry. itemType 36 selects CHANNEL_HOME_AD, 38 selects TVB_QT_AD and
     * any other value selects LIST_PAGE_AD.
     */
    public static void handleChannelAdRequest(final Context context, final BasePage baseViewManager,
                                              final ChannelEntry siteItem) {
        if (siteItem == null) {
            return;
        }
        IAdOperation adOperation = null;
        int itemType = siteItem.itemType;
        if (36 == itemType) {
            adOperation = MedusaAdManager.getInstance().createAdOperationByAdType(context, AdType.CHANNEL_HOME_AD);
        } else if (38 == itemType) {
            adOperation = MedusaAdManager.getInstance().createAdOperationByAdType(context, AdType.TVB_QT_AD);
        } else {
            // 其余列表页
            adOperation = MedusaAdManager.getInstance().createAdOperationByAdType(context, AdType.LIST_PAGE_AD);
        }
        // A null operation from the manager ends the call silently.
        if (adOperation != null) {
            // 请求前判断站点是否配在白名单中，没配就放弃请求
            boolean isInWhiteList = adOperation.checkInWhiteList(siteItem);
            if (!isInWhiteList) {
                Logger.getInstance().log("MedusaAdSdk--VodPageManager", "page not in ad white list, abandon to request");
                return;
            }
            Logger.getInstance().log("MedusaAdSdk--VodPageManager", "startAdRequest");
            AbstractRequestInfo requestInfo = new AbstractRequestInfo();
            Map<String, Object> requestParamsMap = new HashMap<>();
            // The whole ChannelEntry goes to the operation under the key "siteItem".
            requestParamsMap.put("siteItem", siteItem);
            requestInfo.requestParamsMap = requestParamsMap;
            adOperation.startAdRequest(requestInfo, new IAdRequestListener() {
                @Override
                public void onSyncRequestCallback(RequestStatus status, List<AdDefine.AdTypePositionInfo> result) {
                    Logger.getInstance().log("MedusaAdSdk--VodPageManager", "onSyncRequestCallback--result:" + result);
                    // Null or empty results change nothing and send no message. Otherwise the key
                    // joins contentType and siteCode with an underscore, so contentType 2 with
                    // siteCode abc gives 2_abc. The list is stored both on its own under that key
                    // and inside the shared map.
                    if (result != null && result.size() > 0) {
                        CoreInitializer.getStorageManager().saveMemoryData(siteItem.contentType + "_" + siteItem.siteCode, result);
                        Map<String, List<AdDefine.AdTypePositionInfo>> adMap = (Map<String, List<AdDefine.AdTypePositionInfo>>) CoreInitializer.getStorageManager().getMemoryData("KEY_CHANNEL_AD_DATA");
                        // The shared map is created on the first non-empty result and stored
                        // before the first put. A later result for the same key replaces the
                        // earlier list.
                        if (adMap == null) {
                            adMap = new HashMap<>();
                            CoreInitializer.getStorageManager().saveMemoryData("KEY_CHANNEL_AD_DATA", adMap);
                        }
                        adMap.put(siteItem.contentType + "_" + siteItem.siteCode, result);
                        // Sent only after the map holds the new list, so a page that reads the map
                        // when this message arrives sees the list.
                        baseViewManager.handleMessage(AdDefine.KEY_RESPONSE_CHANNEL_AD, siteItem);
                    }
                }

                // Asynchronous results are ignored; only the synchronous callback fills the cache.
                @Override
                public void onAsyncRequestCallback(RequestStatus status, List<AdDefine.AdTypePositionInfo> result) {

                }
            });
        }
    }

    /**
     * Merges this channel's cached ads into the module list in place. An entry counts only if its
     * entity is a CardViewItem and its templeteCode matches a module code. The method first tries
     * the player window through mergeAdPlayInfo, and if that does not take, it replaces the card
     * at elementIndex in that module's elements. channelEntry must be non-null; a missing map,
     * list or content list ends the call with no change.
     */
    public static void mergeChannelAdInfo(ChannelEntry channelEntry, List<ModuleInfo> contentInfos) {
        Logger.getInstance().log("MedusaAdSdk--RecViewManager", "mergeChannelAdInfo start");
        Map<String, List<AdDefine.AdTypePositionInfo>> adDataMap = (Map<String, List<AdDefine.AdTypePositionInfo>>) CoreInitializer.getStorageManager().getMemoryData("KEY_CHANNEL_AD_DATA");
        if (adDataMap == null) {
            return;
        }
        List<AdDefine.AdTypePositionInfo> result = adDataMap.get(channelEntry.contentType + "_" + channelEntry.siteCode);
        if (contentInfos == null || result == null) {
            Logger.getInstance().log("MedusaAdSdk--RecViewManager", "contentInfos:" + contentInfos + "--result:" + result);
            return;
        }

        for (AdDefine.AdTypePositionInfo adTypePositionInfo : result) {
            CardViewItem adTmpModuleItem = adTypePositionInfo.entity instanceof CardViewItem ? (CardViewItem) adTypePositionInfo.entity : null;
            ModuleInfo adTmpModuleInfo = findTableInfo(contentInfos, adTypePositionInfo.templeteCode);
            // 先查找小窗口的坑位
            if (adTmpModuleInfo != null && adTmpModuleItem != null) {
                boolean filllWindow = mergeAdPlayInfo(adTmpModuleInfo, adTypePositionInfo);
                if (filllWindow || !(adTmpModuleItem instanceof CardViewItem)) {
                    continue;
                }
                Vector<CardViewItem> rowItems = adTmpModuleInfo.elements;
                if (rowItems != null && !rowItems.isEmpty()) {
                    int position = adTypePositionInfo.elementIndex;
                    // An out-of-range index leaves the module unchanged; for example, elementIndex
                    // 3 with three elements is skipped.
                    if (position >= 0 && position < rowItems.size()) {
                        CardViewItem adItem = rowItems.get(position);
                        if (adItem != null) {
                            // The slot keeps its own CardViewItem object; only its card and unique
                            // key take the ad's values, with the key taken from the ad item's tag.
                            adItem.card = adTmpModuleItem.card;
                            adItem.setUniqueKey(adTmpModuleItem.getTag());
                        }
                    }
                }
            }
        }
    }

    /**
     * 将广告数据合并到播放器小窗口的坑位中，合并成功返回true
     */
    private static boolean mergeAdPlayInfo(ModuleInfo adTmpModuleInfo, AdDefine.AdTypePositionInfo adTypePositionInfo) {
        if (adTmpModuleInfo == null) {
            return false;
        }
        boolean hasAd = false;
        for (CardViewItem cardViewItem : adTmpModuleInfo.elements) {
            if ("playerNoTitle".equals(cardViewItem.getTag())) {
                hasAd = true;
            }
            if (hasAd && "player_list".equals(cardViewItem.getTag())) {
                int postion = adTypePositionInfo.elementIndex;
                if (postion == 0) {
                    Logger.getInstance().log("MedusaAdSdk--RecViewManager", "player ad index can not be zero");
                    continue;
                }
                if (postion > 0) {
                    CardItem cardItem = cardViewItem.getCard();
                    if (cardItem != null && cardItem.subCards != null) {
                        if (postion - 1 < cardItem.subCards.size()) {
                            // The old sub-card's visible flag is read before the swap and written
                            // onto the ad card after it, so the slot keeps its shown or hidden
                            // state. This writes to the ad entity's own card.
                            boolean isVisible = cardItem.subCards.get(postion - 1).visible;
                            cardItem.subCards.set(postion - 1, ((CardViewItem) adTypePositionInfo.entity).getCard());
                            cardItem.subCards.get(postion - 1).visible = isVisible;  // 保留原来的显隐状态
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the first module whose code equals the template code. A null or empty code returns
     * null without scanning, and contentInfos must be non-null.
     */
    private static ModuleInfo findTableInfo(List<ModuleInfo> contentInfos, String templeateCode) {
        if (!TextUtils.isEmpty(templeateCode)) {
            for (ModuleInfo tmpModuleItem : contentInfos) {
                if (tmpModuleItem != null && templeateCode.equals(tmpModuleItem.code)) {
                    return tmpModuleItem;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first cached entry for this channel whose elementIndex equals position and whose
     * entity is a RouterInfo. Returns null when nothing is cached or nothing matches.
     */
    public static RouterInfo getListPageAdItem(ChannelEntry channelEntry, int position) {
        Map<String, List<AdDefine.AdTypePositionInfo>> adDataMap = (Map<String, List<AdDefine.AdTypePositionInfo>>) CoreInitializer.getStorageManager().getMemoryData("KEY_CHANNEL_AD_DATA");
        if (adDataMap == null) {
            return null;
        }
        List<AdDefine.AdTypePositionInfo> result = adDataMap.get(channelEntry.contentType + "_" + channelEntry.siteCode);
        if (result != null) {
            for (AdDefine.AdTypePositionInfo adTypePositionInfo : result) {
                if (adTypePositionInfo.elementIndex == position && adTypePositionInfo.entity instanceof RouterInfo) {
                    return (RouterInfo) adTypePositionInfo.entity;
                }
            }
        }
        return null;
    }

    /**
     * Removes only the shared map; the lists saved on their own under contentType_siteCode keys
     * stay in memory storage. It releases the three ad types that handleChannelAdRequest can
     * create.
     */
    public static void releaseChannelAdData() {
        CoreInitializer.getStorageManager().deleteMemoryData("KEY_CHANNEL_AD_DATA");
        MedusaAdManager.getInstance().releaseAdOperationByAdType(AdType.LIST_PAGE_AD);
        MedusaAdManager.getInstance().releaseAdOperationByAdType(AdType.CHANNEL_HOME_AD);
        MedusaAdManager.getInstance().releaseAdOperationByAdType(AdType.TVB_QT_AD);
    }

    /**
     * 为广告图片注册创建器
     */
    public static void regiestPosterCreater(CustomTemplateFactory userCreater) {
        mUserCreater = userCreater;
    }

    public static void unRegiesterPosterCreater() {
        mUserCreater = null;
    }

    /**
     * Returns null when no creator is registered.
     */
    public static IRowItemView<CardViewItem> createChannelAdItem(ViewGroup parent, CardViewItem item) {
        if (mUserCreater != null) {
            return mUserCreater.createView(parent, item);
        }
        return null;
    }

    /**
     * Returns the first cached entity that is a String and reports a SHOW exposure each time it
     * finds one. With no map, no list or no String entity it returns an empty string.
     */
    public static String getTVBBgPic(ChannelEntry channelEntry) {
        Logger.getInstance().log("MedusaAdSdk--getTVBBgPic", "start");
        Map<String, List<AdDefine.AdTypePositionInfo>> adDataMap = (Map<String, List<AdDefine.AdTypePositionInfo>>) CoreInitializer.getStorageManager().getMemoryData("KEY_CHANNEL_AD_DATA");
        if (adDataMap == null) {
            return "";
        }
        String bigUrl = "";
        List<AdDefine.AdTypePositionInfo> result = adDataMap.get(channelEntry.contentType + "_" + channelEntry.siteCode);
        if (result != null) {
            for (AdDefine.AdTypePositionInfo adTypePositionInfo : result) {
                if ((adTypePositionInfo.entity instanceof String)) {
                    bigUrl = (String) adTypePositionInfo.entity;
                    Logger.getInstance().log("MedusaAdSdk--getTVBBgPic", "bigUrl:" + bigUrl);
                    expousreTVBBgExposure(AdInteractEvent.SHOW, adTypePositionInfo);
                    return bigUrl;
                }
            }
        }
        return bigUrl;
    }

    public static void checkIfNeedNofityAdEvent(RouterInfo routerInfo, AdInteractEvent interactEvent, ChannelEntry channelEntry, int position) {

        if (routerInfo == null) {
            return;
        }
        // 类型为广告位时才通知广告事件
        if (99999 == routerInfo.itemType) {
            // Only itemType 99999 forwards the event; any other item is ignored.
            AdSdkInterface.ins().notifyAdEvent(interactEvent, channelEntry, position);
        }
    }

    /**
     * The tag match ignores case, and a null item or tag sends nothing.
     */
    public static void checkIfNeedNofityPlayerAdEvent(AdInteractEvent interactEvent, CardItem cardItem, int position) {

        if (cardItem == null || cardItem.tag == null) {
            return;
        }
        // 播放器小窗模式
        if ("KEY_AD_REC_WINDOW_TAG".equalsIgnoreCase(cardItem.tag)) {
            AdSdkInterface.ins().notifySmallWindowAdEvent(interactEvent, cardItem, position);
        }
    }

    public static void expousreTVBBgExposure(AdInteractEvent interactEvent, AdTypePositionInfo adTypePositionInfo) {
        if (adTypePositionInfo == null) {
            return;
        }
        // The null check keeps a null entry from reaching the SDK.
        AdSdkInterface.ins().expousreTVBBgExposure(interactEvent, adTypePositionInfo);
    }

    public static void expousreTVBVideoExposure(AdInteractEvent interactEvent, AdTypePositionInfo adTypePositionInfo) {
    }

    /**
     * Uses the same case-insensitive tag test as checkIfNeedNofityPlayerAdEvent, and a null item
     * or tag gives false.
     */
    public static boolean checkIsPlayerAd(CardItem cardItem) {
        if (cardItem == null || cardItem.tag == null) {
            return false;
        }
        if ("KEY_AD_REC_WINDOW_TAG".equalsIgnoreCase(cardItem.tag)) {
            return true;
        } else {
            return false;
        }
    }
}
