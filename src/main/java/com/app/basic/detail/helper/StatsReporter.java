/*
 * Builds string maps of BI fields for detail-page events. Page-wide values such as sid, alg and
 * biz come from the DetailDataManager singleton, and per-item values come from the arguments or a
 * DetailCard. reportDetailView hands its map to BiLogHelper.logEvent under the event name
 * "detail". The click and link methods pass their maps through sendWithPage, which adds the
 * current page name under "page". Optional codes are added only when non-empty, and element
 * positions are shifted from 0-based to 1-based.
 */
package com.app.basic.detail.helper;

import android.text.TextUtils;

import com.app.basic.detail.model.DetailCard;
import com.app.basic.detail.manager.DetailDataManager;
import com.lib.bilog.BiLogHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 埋点发送类
 *
 */

public class StatsReporter {
    /**
     * 发送详情曝光
     */
    public static void reportDetailView() {
        Map<String, String> params = new HashMap<>();
        /** 事件，值为“view” */
        params.put("event", "view");
        /** 视频id */
        params.put("video_sid", DetailDataManager.getInstance().sid);
        BiLogHelper.getInstance().logEvent("detail", true, params);
    }

    /**
     * 引流位点击
     */
    public static void reportPurchase() {
        // Every value except the two fixed strings is read from DetailDataManager; getDetailInfo()
        // must return non-null for the product code read to succeed.
        Map params = new HashMap();
        /** 落地页 */
        params.put("landing_page", "purchase");
        /** 算法 alg */
        params.put("alg", DetailDataManager.getInstance().alg);
        /** 业务 biz */
        params.put("biz", DetailDataManager.getInstance().biz);
        /** 视频 sid */
        params.put("sid", DetailDataManager.getInstance().sid);
        /** 入口	固定 button */
        params.put("entrance", "button");
        /** 商品编码 */
        params.put("product_code", DetailDataManager.getInstance().getDetailInfo().productCode);
    }

    /**
     * 页面首次加载，link_value
     */
    public static void reportLinkValue(String link_value) {
        Map<String, String> params = new HashMap<>();
        /** 链接值 */
        params.put("link_value", link_value);
        // The map gets the current page name added under "page".
        sendWithPage(params);
    }

    /**
     * 一级菜单切换
     *
     * @param link_style 一级菜单中文名
     * @param link_value link_value
     */
    public static void reportLinkStyle(String link_style, String link_value) {
        Map<String, String> params = new HashMap<>();
        /** 一级菜单名 */
        params.put("link_style", link_style);
        /** 链接值 */
        params.put("link_value", link_value);
        sendWithPage(params);
    }

    /**
     * 详情页点击埋点
     *
     * @param table_code     表编码
     * @param element_code   元素编码
     * @param link_type      链接类型
     * @param link_value     链接值
     * @param location_index 元素所在位置，从0开始，上报时加1
     */
    public static void reportElementClick(String table_code, String element_code, String link_type, String link_value, int location_index) {
        // Empty table or element codes are left out of the map entirely rather than sent as empty
        // values.
        Map<String, String> params = new HashMap<>();
        /** 表编码 */
        if (!TextUtils.isEmpty(table_code)) {
            params.put("table_code", table_code);
        }
        /** 元素编码 */
        if (!TextUtils.isEmpty(element_code)) {
            params.put("element_code", element_code);
        }
        /** 链接类型 */
        params.put("link_type", link_type);
        /** 链接值 */
        params.put("link_value", link_value);
        /** 元素所在位置，从1开始 */
        params.put("location_index", String.valueOf(location_index + 1));
        sendWithPage(params);
    }

    /**
     * 详情页有图的Item被点击
     *
     * @param card
     */
    public static void reportItemClick(DetailCard card) {
        // card must not be null. Its four optional codes are each added only when non-empty.
        Map<String, String> params = new HashMap<>();
        /** 表编码 */
        if (!TextUtils.isEmpty(card.parentCode)) {
            params.put("table_code", card.parentCode);
        }
        /** 元素编码 */
        if (!TextUtils.isEmpty(card.moduleCode)) {
            params.put("element_code", card.moduleCode);
        }
        /** 算法 alg */
        if (!TextUtils.isEmpty(card.alg)) {
            params.put("alg", card.alg);
        }
        /** 业务 biz */
        if (!TextUtils.isEmpty(card.biz)) {
            params.put("biz", card.biz);
        }
        /** 链接类型 */
        params.put("link_type", String.valueOf(card.linkType));
        /** 链接值 */
        params.put("link_value", card.linkValue);
        /** 元素所在位置，从1开始 */
        params.put("location_index", String.valueOf(card.index + 1));

        // linkType is converted to text, and index 0 is reported as "1".
        sendWithPage(params);
    }


    private static void sendNothing(Map<String, String> params) {
    }

    private static void sendWithPage(Map<String, String> params) {
        // put replaces any "page" entry the caller already set with the page name from
        // BiLogHelper.
        params.put("page", BiLogHelper.getInstance().getCurrentPageName());
    }

}
