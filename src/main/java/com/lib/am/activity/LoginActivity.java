/*
 * Shows a login QR code and polls the server until the code is scanned and confirmed. onCreate
 * binds the view and calls requestLoginQrcode. A valid response stores the connect token, starts
 * polling and schedules pollRunnable to fetch a new code after 300000 ms. pollCallback schedules
 * the next poll about every POLL_INTERVAL_MS until a result with resultCode 2 and account info
 * arrives; it saves and broadcasts that account, then stops polling. isFinished, set in
 * onDestroyPage, makes late QR and poll callbacks return without touching the view or scheduling
 * another poll.
 */
package com.lib.am.activity;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.lib.account.AccountManager;
import com.lib.account.MemberManager;
import com.lib.account.MemberTypes;
import com.lib.account.R;
import com.lib.am.activity.viewManager.LoginViewManager;
import com.lib.account.http.AccountHttpRequests;
import com.lib.account.http.MemberHttpRequests;
import com.lib.member.util.AccountMemberLog;
import com.lib.member.util.MemberTracker;
import com.lib.baseView.MedusaActivity;
import com.lib.control.PageManager;
import com.lib.router.AppRouterUtil;
import com.lib.trans.event.EventParams;
import com.lib.trans.event.http.EventResult;
import com.lib.util.DeviceInfo;
import com.lib.view.widget.dialog.PopupDialog;
import com.plugin.res.ResManager;

public class LoginActivity extends MedusaActivity {

    private static final String TAG = "LoginActivity";
    private LoginViewManager viewManager;
    /**
     * Null until a valid QR response arrives; each poll sends this token, and onDestroyPage
     * invalidates it when the page closes without a login.
     */
    private String qrcodeToken;
    /**
     * The time onCreate ran; requestLoginQrcode measures from it to hold the first result back
     * until at least 500 ms after the page started.
     */
    private long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = ResManager.getInstance().inflate(R.layout.activity_login, null, false);
        setContentView(view);

        String name = AppRouterUtil.getCurrPageRouteUri().getQueryParameter("linkValue");
        // The same linkValue check in pollCallback decides how the page closes after login, so
        // both places must test the same value.
        if(!TextUtils.isEmpty(name) && name.equals("key_default_baby")){
            viewManager = new LoginViewManager("default");
        }else{
            viewManager = new LoginViewManager();
        }
        viewManager.bindView(view);

        startTime = System.currentTimeMillis();
        MemberTracker.reportLoginPageView();

        requestLoginQrcode();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event goes to viewManager and its return value is used as is; the activity's
        // default key handling is never called.
        return viewManager.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroyPage() {
        super.onDestroyPage();
        // Set before anything is released, so QR and poll callbacks that arrive later return
        // early.
        isFinished = true;
        viewManager.release();
        // Cancels the pending QR refresh, so no new code request starts after the page is gone.
        DeviceInfo.getMainHandler().removeCallbacks(pollRunnable);
        // Only a page that closes without a completed login reports state 1 and invalidates the
        // token on the server; qrcodeToken is still null if no code ever arrived.
        if (!AccountManager.getInstance().isLoggedIn()) {
            AccountManager.getInstance().notifyStateChanged(1);
            MemberHttpRequests.invalidateLoginStatus(null, qrcodeToken);
        }
    }

    @Override
    public void initPageManager() {

    }

    private void requestLoginQrcode() {
        AccountMemberLog.logWarning(TAG, "reqeustLoginQrcodeConfig");
        AccountHttpRequests.requestLoginQrcode(new EventParams.Feedback() {
            @Override
            public <T> void processFeedback(int id, String msg, boolean success, final T result) {
                long current = System.currentTimeMillis();
                // Example: a response 200 ms after onCreate is posted 300 ms later. A refresh from
                // pollRunnable runs long after startTime and is handled at once.
                long delay = current - startTime;
                if (delay < 500) {
                    DeviceInfo.getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onQrcodeConfigResult(success, result);
                        }
                    }, 500 - delay);
                } else {
                    onQrcodeConfigResult(success, result);
                }
            }
        });
    }

    private void onQrcodeConfigResult(boolean success, Object data) {
        // Needed because the result can arrive through a delayed post after the page has been
        // destroyed.
        if (isPageFinished()) {
            AccountMemberLog.logWarning(TAG, "qrcode config back but login page is finished");
            return;
        }
        final EventResult result = (EventResult) data;
        if (success && result != null && result.data != null) {
            MemberTypes.ProductInfo productInfo = DeviceInfo.castTo(result.data);
            // The parser keeps the QR url in productName and the connect token in productDesc.
            if (TextUtils.isEmpty(productInfo.productName) || TextUtils.isEmpty(productInfo.productDesc)) {
                showRequestError();
                return;
            }
            // Any exception while binding the data to the view is handled like a bad response: an
            // error dialog that closes the page.
            try {
                viewManager.setData(productInfo);
            }catch (Exception e){
                e.printStackTrace();
                showRequestError();
                return;
            }
            qrcodeToken = productInfo.productDesc;
            pollLoginStatus();
            // Refresh timer: after 300000 ms, pollRunnable requests a new code, and handling that
            // result posts this timer again.
            DeviceInfo.getMainHandler().postDelayed(pollRunnable, 300000);
        } else {
            showRequestError();
        }
    }

    /**
     * Failures, missing data, resultCode 1 and any other code other than 2 all fall through to the
     * scheduling step at the end.
     */
    private EventParams.Feedback pollCallback = new EventParams.Feedback() {
        @Override
        public <T> void processFeedback(int id, String msg, boolean success, T result) {
            if (success) {
                EventResult eventResult = (EventResult) result;
                if (eventResult != null && eventResult.data != null) {
                    MemberTypes.LoginResult loginResult = (MemberTypes.LoginResult) eventResult.data;
                    if (1 == loginResult.resultCode) {
                        viewManager.showQrcodeScanSuccess();
                    } else if (2 == loginResult.resultCode) {
                        if (loginResult.accountInfo != null) {
                            AccountManager.getInstance().saveAccountInfo(loginResult.accountInfo);
                            // AccountDataSyncManager's listener treats state 2 as a login, so
                            // account data sync starts from here.
                            AccountManager.getInstance().notifyStateChanged(2);
                            MemberManager.getInstance().fetchRights(2, null);
                            String name = AppRouterUtil.getCurrPageRouteUri().getQueryParameter("linkValue");
                            if (!TextUtils.isEmpty(name) && name.equals("key_default_baby")) {
                                Uri uri = AppRouterUtil.getCurrPageRouteUri();
                                if (uri != null) {
                                    String formDpp = uri.getQueryParameter("from");
                                    // A from value of 100004 or 100044 is passed to viewManager to
                                    // close the page; any other value closes it through
                                    // PageManager.
                                    if (String.valueOf(100004).equals(formDpp)) {
                                        viewManager.finishPageWithFrom(100004);
                                    } else if (String.valueOf(100044).equals(formDpp)) {
                                        viewManager.finishPageWithFrom(100044);
                                    } else {
                                        PageManager.getInstance().finishCurrentPage();
                                    }
                                }
                            } else {
                                PageManager.getInstance().finishCurrentPage();
                            }
                            // Returning here ends the poll chain, because only the code below
                            // schedules another request.
                            return;
                        } else {
                            // ResultCode 2 without account info shows the error dialog, whose
                            // dismissal closes the page, and polling stops.
                            if (!isPageFinished()) {
                                AccountMemberLog.logWarning(TAG, "Poll status is logined, but accountinfo is null");
                                showRequestError();
                            }
                            return;
                        }
                    }
                }
            }
            if (!isPageFinished()) {
                long current = System.currentTimeMillis();
                // Example: an answer 400 ms after its request waits 1100 ms more before the next
                // poll; an answer after 2000 ms polls again at once, so requests start at most
                // about once per 1500 ms.
                long delay = current - lastPollTime;
                if (delay > POLL_INTERVAL_MS) {
                    pollLoginStatus();
                } else {
                    DeviceInfo.getMainHandler().postDelayed(timeoutRunnable, POLL_INTERVAL_MS - delay);
                }
            } else {
                AccountMemberLog.logWarning(TAG, "login poll back but page is finished");
            }
        }
    };

    /**
     * Dismissing the dialog in any way closes the current page, including through the confirm
     * button, whose listener is null.
     */
    private void showRequestError() {
        PopupDialog.Builder builder = new PopupDialog.Builder(PageManager.getInstance().getTopActivity());
        builder.setMessage(getResources().getString(R.string.mpay_request_error));
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                PageManager.getInstance().finishCurrentPage();
            }
        });
        builder.setPositiveButton(getResources().getString(R.string.dialog_btn_confirm), null);
        builder.show();
    }

    /**
     * Set by pollLoginStatus as each request starts; pollCallback measures the interval from it.
     */
    private long lastPollTime;
    private final long POLL_INTERVAL_MS = 1500;
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            requestLoginQrcode();
        }
    };
    /**
     * A delayed poll that pollCallback posts when the last request started less than
     * POLL_INTERVAL_MS ago.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            pollLoginStatus();
        }
    };

    private void pollLoginStatus() {
        // The time is recorded before the request, so the interval counts from when the request
        // was sent, not from when the answer came back.
        lastPollTime = System.currentTimeMillis();
        AccountHttpRequests.requestTempCase(qrcodeToken, pollCallback);
    }

    private boolean isFinished = false;

    private boolean isPageFinished() {
        return isFinished;
    }
}
