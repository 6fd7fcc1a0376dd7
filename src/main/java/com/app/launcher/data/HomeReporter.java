/*
 * Builds BI log parameter maps for home page events and sends them through BiLogHelper under
 * "homepage". reportEvent maps an EventType to an event and view_type pair. For clicks it also
 * copies card fields into the params and writes them onto the current top PageInfo. reportButton
 * works out the landing page, activity id and link value from the shared settings' landingType
 * before logging. pageName is a static that reportEvent sets on each call.
 */
package com.app.launcher.data;

import android.text.TextUtils;

import com.lib.bilog.BiLogHelper;
import com.lib.bilog.PageInfo;
import com.lib.data.model.settings.SettingsInfo;
import com.lib.card.model.CardItem;
import com.lib.share.AppShareManager;

import java.util.Map;

public class HomeReporter {
    //事件类型
    public interface EventType {
        int CLICK = 0;
        int START_APP = 1;
        int WINDOW_PLAY_BACK = 3;
        int BACK_HOME = 4;
    }

    /**
     * Shared static that every reportEvent call sets to "homepage", so its emptiness check there
     * always passes.
     */
    private static String pageName;

    private static final String EVENT_KEY = "event";//string定义： 本次埋点的类型
    private static final String BUTTON_KEY = "button"; //string定义： 点击名称

    private static final String LANDING_PAGE_KEY = "landing_page"; //string定义： 落地页名称
    private static final String ACTIVITY_ID_KEY = "activity_id"; //string定义： 活动ID
    private static final String LINK_VALUE_KEY = "link_value"; //string定义： 流转ID
    private static final String SUPERNATANT_ACTIVITY = "medusa_vip_activity_supernatant";



    /**
     * Example: BACK_HOME gives event "view" with view_type "back_home", and CLICK with a card
     * gives event "click" plus the six link fields. For any other type, params holds only what
     * createParams returned, and it is logged only if that map is non-empty.
     */
    public static void reportEvent(CardItem cardItem, int type) {
        Map<String, String> params = BiLogHelper.getInstance().createParams();
        pageName = "homepage";
        switch (type) {
            case EventType.START_APP:
                params.put(EVENT_KEY, "view");
                params.put("view_type", "start_app");
                break;
            case EventType.CLICK:
                params.put(EVENT_KEY, "click");
                if (cardItem != null) {
                    fillLinkParams(cardItem, params);
                }

                // Called even when cardItem is null, because fillStatisticsInfo checks for that
                // itself.
                fillStatisticsInfo(cardItem);

                break;
            case EventType.BACK_HOME:
                params.put(EVENT_KEY, "view");
                params.put("view_type", "back_home");
                break;
            case EventType.WINDOW_PLAY_BACK:
                params.put(EVENT_KEY, "view");
                params.put("view_type", "window_play_back_home");
                break;
        }

        if (!TextUtils.isEmpty(pageName) && params != null && params.size() > 0)
            BiLogHelper.getInstance().logEvent(pageName, false, params);
    }


    /**
     * Numeric card fields are turned into strings with + "" so the map holds strings only.
     */
    private static void fillLinkParams(CardItem cardItem, Map<String, String> params) {
        params.put("link_value", cardItem.linkValue);//string定义： 跳转参数
        params.put("element_code", cardItem.code); //string定义： 点击元素code 区别点击的元素
        params.put("location_index", cardItem.groupIndex + ""); //int定义： 点击元素的位置 区分点击元素的排序
        params.put("link_type", cardItem.linkType + ""); //int定义： 点击跳转的类型
        params.put("sid", cardItem.parentSid); //string定义： 将点击的数据归类别用
        params.put("content_title", cardItem.title); //string定义： 点击内容的标题
    }
    /**
     * 按钮点击统计参数
     */
    public static void reportButton(String event, String button) {
        // Without settings nothing is logged at all.
        SettingsInfo setting = AppShareManager.getInstance().getSettings();
        if (setting != null) {
            Map<String, String> params = BiLogHelper.getInstance().createParams();
            params.put(EVENT_KEY, event);
            params.put(BUTTON_KEY, button);

            // Defaults are an empty landing page, the settings' activityId and an empty link
            // value. Example: landingType "3" gives vipBuyPage with activityId and "", "1" also
            // swaps in h5ActivityId, "6" sets only the link value, and an unmatched type keeps all
            // defaults.
            String landingPage = "";
            String activityId = setting.activityId;
            String linkValue = "";
            if ("1".equals(setting.landingType)) {
                landingPage = "moretv_h5";
                activityId = setting.h5ActivityId;
            } else if ("2".equals(setting.landingType)) {
                landingPage = "vipCenterPage";
            } else if ("3".equals(setting.landingType)) {
                landingPage = "vipBuyPage";
            } else if ("4".equals(setting.landingType)) {
                landingPage = "tencent_h5";
            } else if ("5".equals(setting.landingType)) {
                landingPage = "tencent_login";
            } else if ("6".equals(setting.landingType)) {
                linkValue = setting.linkValue;
            }
            params.put(LANDING_PAGE_KEY, landingPage);
            params.put(ACTIVITY_ID_KEY, activityId);
            params.put(LINK_VALUE_KEY, linkValue);
            BiLogHelper.getInstance().logEvent("homepage", false, params);
        }
    }


    /**
     * Writes the card's fields straight onto the PageInfo from getTopPage instead of into the
     * event params, and does nothing if either the page or the card is null.
     */
    private static void fillStatisticsInfo(CardItem cardItem) {
        PageInfo topPage = BiLogHelper.getInstance().getTopPage();
        if(topPage != null) {
            if(cardItem != null){
                topPage.accessArea = cardItem.displayText;// 入口来源
                topPage.subAccessArea = cardItem.code; //访问子区域
                topPage.locationIndex = cardItem.groupIndex + ""; //点击元素的位置
                topPage.linkType = cardItem.linkType + ""; //跳转类型
                topPage.linkValue = cardItem.linkValue; // 跳转内容
                topPage.linkStyle = cardItem.linkStyle; //跳转样式
                topPage.parentSid = cardItem.parentSid; // 数据归属
            }
        }
    }
}
