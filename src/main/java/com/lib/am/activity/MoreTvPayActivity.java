/*
 * Runs a membership payment page. initPage builds the view manager and requests the product list
 * for the charge parameters. memberPayCallback stores the products, picks the preselected item,
 * records the item count, hands the data to the view manager and asks for a QR code. showQrcode
 * then matches products to the returned codes by position, refreshes the QR code and starts
 * polling. During polling, getGoodsCodes supplies those codes, and isPollDone refreshes user info
 * once an order completes.
 */
package com.lib.am.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.lib.account.MemberTypes;
import com.lib.account.R;
import com.lib.am.activity.base.BaseMorePayActivity;
import com.lib.am.activity.viewManager.MoreTvPayViewManager;
import com.lib.account.http.MemberHttpRequests;
import com.lib.member.util.AccountMemberLog;
import com.lib.trans.event.EventParams;
import com.lib.trans.event.http.EventResult;
import com.lib.util.CollectionUtils;
import com.plugin.res.ResManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreTvPayActivity extends BaseMorePayActivity<MoreTvPayViewManager> {

    private MemberTypes.ProductGroup goodsInfo;
    private Map<String, MemberTypes.ProductDetail> goodsMap;
    private int goodsCount;

    @Override
    protected String getTag() {
        return "MoreTvPayActivity";
    }

    @Override
    protected void initPage(Bundle savedInstanceState) {
        View view = View.inflate(this, R.layout.activity_moretv_pay, null);
        setContentView(view);
        // page and page2 refer to the same view manager instance.
        page = page2 = new MoreTvPayViewManager();
        page2.bindActivity(this);
        page2.bindView(view);
        // The reply arrives in memberPayCallback, which may run after the page has already
        // finished.
        MemberHttpRequests.requestMemberPay(chargeParam.memberCode, chargeParam.templateCode, memberPayCallback);
    }

    @Override
    protected JSONArray buildPayParams() {
        JSONArray array = new JSONArray();
        // Free items are left out of the pay parameters, so the array can be shorter than
        // goodsInfo.items and may even be empty.
        for (MemberTypes.ProductDetail detail : goodsInfo.items) {
            if (!detail.isFree) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.putOpt("packageName", detail.itemId);
                    jsonObject.putOpt("packageCode", detail.itemName);
                    jsonObject.putOpt("clientType", "weixin");
                    putCommonParams(jsonObject, detail);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                array.put(jsonObject);
            }
        }
        return array;
    }

    @Override
    protected void showQrcode(MemberTypes.CopyrightGroup group) {
        if (group == null || CollectionUtils.isEmpty(group.items)) {
            return;
        }
        // Products and returned items are paired by index only when the counts match. For example,
        // with 3 products and 3 items, product i gets item i's name as category and item i's code
        // as subtitle and map key. With 3 products and 2 items nothing is mapped, but the QR code
        // is still refreshed and polling still starts.
        if (goodsCount == CollectionUtils.size(group.items)) {
            goodsMap = new HashMap<>();
            String goodsId;
            for (int i = 0; i < goodsCount; i++) {
                MemberTypes.ProductDetail detail = goodsInfo.items.get(i);
                MemberTypes.NamedCode namedCode = group.items.get(i);
                detail.category = namedCode.name;
                goodsId = namedCode.code;
                detail.subtitle = goodsId;
                // If two items share a code, the later product replaces the earlier one, so fewer
                // codes are polled.
                goodsMap.put(goodsId, detail);
            }
        }
        page2.refreshQrcodeUrl();
        poll();
    }

    @Override
    protected String[] getGoodsCodes() {
        // Before any mapping has been made, polling receives no goods codes.
        if (goodsMap == null) {
            return new String[0];
        }
        String[] goodsCodes = new String[goodsMap.size()];
        // HashMap order is unspecified, so the codes do not follow product order.
        goodsMap.keySet().toArray(goodsCodes);
        return goodsCodes;
    }

    @Override
    protected boolean isPollDone(boolean isOrderDone) {
        if (isOrderDone) {
            page2.refreshUserInfo();
        }
        return super.isPollDone(isOrderDone);
    }

    @Override
    protected boolean dispatchKeyEventSuper(KeyEvent event) {
        // The view manager sees each key first, and a key it consumes never reaches the base
        // handling.
        if (page2.dispatchKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEventSuper(event);
    }

    private EventParams.Feedback memberPayCallback = new EventParams.Feedback() {
        @Override
        public <T> void processFeedback(int eid, String msg, boolean success, final T result) {
            // A reply that arrives after the page has finished is dropped without any dialog.
            if (isFinishing()) {
                AccountMemberLog.logWarning(getTag(), "requestMemberPayInfo back with page finished");
                return;
            }
            // The do/while(false) lets each failed check break out to the shared showRequestError.
            // The empty-goods case returns on its own with a separate message.
            do {
                if (!success || !(result instanceof EventResult)) {
                    break;
                }
                EventResult eventResult = (EventResult) result;
                if (eventResult.data instanceof MemberTypes.ProductGroup) {
                    goodsInfo = (MemberTypes.ProductGroup) eventResult.data;
                    // An empty list exits before goodsCount or the view manager are updated.
                    if (CollectionUtils.isEmpty(goodsInfo.items)) {
                        String errorMsg = ResManager.getInstance().getString(R.string.mpay_goods_empty);
                        showErrorDialog(errorMsg);
                        return;
                    }
                    int selItemIndex = 0;
                    int index = 0;
                    // For example, a goods code that matches the third item's name gives index 2.
                    for (MemberTypes.ProductDetail goods : goodsInfo.items) {
                        // If no item matches the selected goods code, the first item (index 0) is
                        // preselected.
                        if (TextUtils.equals(chargeParam.goodsCode, goods.itemName)) {
                            selItemIndex = index;
                            break;
                        }
                        index++;
                    }
                    // showQrcode relies on this count to decide whether the codes can be paired.
                    goodsCount = goodsInfo.items.size();
                    page2.setPayData(goodsInfo, chargeParam, selItemIndex);
                    requestQrcode();
                    return;
                }
            } while (false);
            showRequestError();
        }
    };
}
