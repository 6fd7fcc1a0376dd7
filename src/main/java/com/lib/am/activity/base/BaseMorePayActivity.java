/*
 * Drives a pay-by-QR screen on top of the polling base. onCreate reads the charge parameters
 * stored under a shared memory key and ends at once if they are missing or if the required right
 * is already held; otherwise it lets the subclass build its page. requestQrcode asks for a code;
 * on success the code is shown, polling starts and a timeout is armed whose expiry requests a
 * fresh code. Poll entries are classified by source into paid, new code needed, or goods scanned.
 * resultType records how the screen ended and is delivered once to the charge listener from
 * finish().
 */
package com.lib.am.activity.base;

import android.os.Bundle;

import com.app.tools.SystemInfo;
import com.lib.account.AccountManager;
import com.lib.account.MemberManager;
import com.lib.account.MemberTypes;
import com.lib.account.http.MemberHttpRequests;
import com.lib.member.util.AccountMemberLog;
import com.lib.member.util.MemberTracker;
import com.lib.app.model.DataConstants;
import com.lib.trans.event.EventParams;
import com.lib.trans.event.http.EventResult;
import com.lib.trans.page.bus.BasePage;
import com.lib.util.DeviceInfo;
import com.lib.util.StorageUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseMorePayActivity<T extends BasePage> extends BaseAmActivity {

    /**
     * Outcome passed to the result listener: 100 is the initial value, 101 is set when the rights
     * check passes, and 102 after a confirmed payment. Only 100 lets the base invalidate the
     * server status.
     */
    protected int resultType = 100;
    protected T page2;
    protected MemberTypes.ChargeParams chargeParam;
    /**
     * Order ids whose scan has already been reported, so repeated poll results report each order
     * once.
     */
    private List<String> handledGoodsCodes = new ArrayList<>();
    /**
     * Guards against overlapping QR requests. It is cleared only when the callback runs on a live
     * activity.
     */
    private boolean qrcodeRequesting = false;
    private EventParams.Feedback qrcodeCallback = new EventParams.Feedback() {

        @Override
        public <T> void processFeedback(int identity, String code, boolean success, T extra) {

            if (isFinishing()) {
                AccountMemberLog.logWarning(getTag(), "requestMPayQrcode back with page finished");
                return;
            }

            qrcodeRequesting = false;

            if (success && extra instanceof EventResult) {
                EventResult result = (EventResult) extra;
                showQrcode((MemberTypes.CopyrightGroup) result.data);

                poll();

                // The group's groupId is passed as the minute count and 15 seconds as already
                // elapsed, so expiry triggers onPollTimeout, which requests a new code.
                scheduleTimeout(((MemberTypes.CopyrightGroup) result.data).groupId, 15);
            } else {
                showQrcode(null);
            }

        }
    };

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        chargeParam = (MemberTypes.ChargeParams) StorageUtil.popMemory("key_member_pay_params");

        // Without parameters the error dialog is shown and initPage is skipped, and dismissing the
        // dialog finishes the activity.
        if (null == chargeParam) {
            AccountMemberLog.logWarning(getTag(), "onCreate with ChargeParam is null");
            showRequestError();
            return;
        }

        // When flag 1 is set and the member already has the right, the screen closes immediately
        // with result 101, with no page view reported.
        if (chargeParam.hasFlag(1)
                && MemberManager.getInstance().hasRight(chargeParam.memberCode)) {

            resultType = 101;
            AccountMemberLog.logWarning(getTag(), "onCreate rights check success");
            finish();
            return;
        }

        MemberTracker.reportPurchasePageView(chargeParam);

        initPage(savedInstanceState);
    }

    protected abstract void initPage(Bundle savedInstanceState);

    @Override
    protected void onPollTimeout() {
        requestQrcode();
    }

    protected void requestQrcode() {
        if (qrcodeRequesting) {
            return;
        }
        qrcodeRequesting = true;
        MemberHttpRequests.requestPayQrcode(buildPayParams(), qrcodeCallback);

    }

    protected abstract JSONArray buildPayParams();

    protected abstract void showQrcode(MemberTypes.CopyrightGroup group);

    /**
     * Never finishes synchronously. After a login it refreshes rights and finishes with 101 only
     * if flag 1 is set and the right is now held; otherwise the base keeps polling.
     */
    @Override
    protected boolean isPollDone(boolean isSuccess) {

        if (!isSuccess) {
            return false;
        }

        MemberManager.getInstance().fetchRights(2,
                new EventParams.Feedback() {
                    @Override
                    public <T> void processFeedback(int requestCode, String response, boolean result,
                                                    T extraData) {
                        if (isFinishing()) {
                            AccountMemberLog.logWarning(getTag(), "account login refreshRights with page is finished");
                            return;
                        }

                        if (chargeParam.hasFlag(1)
                                && MemberManager.getInstance().hasRight(chargeParam.memberCode)) {
                            resultType = 101;
                            finish();
                        }
                    }
                });

        return false;
    }

    @Override
    protected boolean checkPayResult(MemberTypes.PaymentState payment) {

        super.checkPayResult(payment);

        boolean isPollPaySuccess = false;

        // Source 1 means paid: success is reported, rights are refreshed, and the activity
        // finishes with 102 once the refresh answers. Returning true stops the base from polling
        // again.
        if (1 == payment.source) {

            MemberTracker.reportPaySuccess(chargeParam, payment.secretInfo);

            MemberManager.getInstance().fetchRights(3,
                    new EventParams.Feedback() {
                        @Override
                        public <T> void processFeedback(int requestCode, String response, boolean result,
                                                        T extraData) {
                            if (isFinishing()) {
                                AccountMemberLog.logWarning(getTag(), "poll pay success, but page is finished");
                                return;
                            }
                            resultType = 102;
                            finish();
                        }
                    });

            isPollPaySuccess = true;

        } else if (5 == payment.source) {

            // Source 5 asks for a new QR code. The request flag stops duplicates if this repeats
            // across polls.
            requestQrcode();

        } else if (payment.source == 0
                && !handledGoodsCodes.contains(payment.orderId)) {

            handledGoodsCodes.add(payment.orderId);
            MemberTracker.reportGoodsScan(chargeParam, payment.extraJson.optString("goods_code"));

        }

        return isPollPaySuccess;
    }

    @Override
    protected boolean shouldReport() {
        return 100 == resultType;
    }

    /**
     * super.finish() runs first, so the base cleanup reads resultType before the listener is told.
     * The listener is nulled so a second finish() call does not report twice.
     */
    @Override
    public void finish() {
        super.finish();

        AccountMemberLog.logWarning(getTag(), "finish with type : " + resultType);

        if (null != chargeParam && null != chargeParam.resultListener) {
            chargeParam.resultListener.onResult(resultType, null);
            chargeParam.resultListener = null;
        }

        chargeParam = null;
    }

    /**
     * Fills the shared request fields. putOpt skips null values, and any exception is swallowed,
     * so the object may be left partly filled. Charge and goods fields are added only when those
     * objects exist.
     */
    protected void putCommonParams(JSONObject obj, MemberTypes.ProductDetail goods) {

        if (null == obj) {
            return;
        }

        try {

            DataConstants.UserAccount account = AccountManager.getInstance().getUserAccount();
            if (null != account) {
                obj.putOpt("accountId", account.accessToken);
                obj.putOpt("accessToken", account.name);
                obj.putOpt("nickname", account.refreshToken);
            }

            obj.putOpt("deviceId", DeviceInfo.getDeviceId());
            obj.putOpt("appVersion", SystemInfo.getAppVersionName(DeviceInfo.getAppContext()));
            obj.putOpt("userId", DeviceInfo.getStoredUserId());
            obj.putOpt("promotionChannel", DeviceInfo.getChannelNo());
            if (null != chargeParam) {
                obj.putOpt("member_code", chargeParam.memberCode);
                obj.putOpt("flow_id", chargeParam.sessionId);
            }
            if (null != goods) {
                obj.putOpt("goods_code", goods.itemName);
            }

            obj.put("qrReqBizType", 2);

        } catch (Exception e) {
            // ignored.
        }
    }

}
