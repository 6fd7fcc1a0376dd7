/*
 * Runs the status polling behind the membership and payment activities: poll() sends a
 * login-status request for getGoodsCodes() and waits at least two seconds between requests, and
 * pollCallback sorts each returned payment entry into login handling or the checkPayResult hook.
 * Login entries save the returned account through tryLoginResult. isPollDone then decides whether
 * to finish; otherwise polling continues until a payment check succeeds. A separate timeout
 * runnable on the same main handler calls onPollTimeout. finish() tears down both runnables,
 * optionally invalidates the server-side status, and destroys the attached page.
 */
package com.lib.am.activity.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.telvino.lib.uisdk.util.KeyUtil;
import com.lib.account.AccountManager;
import com.lib.account.MemberTypes;
import com.lib.account.R;
import com.lib.account.http.MemberHttpRequests;
import com.lib.member.util.AccountMemberLog;
import com.lib.member.util.MemberTracker;
import com.lib.share.AppShareManager;
import com.lib.trans.event.EventParams;
import com.lib.trans.event.http.EventResult;
import com.lib.trans.page.bus.BasePage;
import com.lib.util.CollectionUtils;
import com.lib.util.DeviceInfo;
import com.lib.view.widget.dialog.PopupDialog;
import com.lib.view.widget.popup.TopWindowHelper;
import com.lib.view.widget.toast.ToastWidget;
import com.plugin.res.ResManager;

import java.util.List;

public abstract class BaseAmActivity<T extends BasePage> extends Activity {

    /**
     * Minimum gap in milliseconds between two status requests, enforced by poll().
     */
    private final int pollInterval = 2000;
    protected T page;

    /**
     * Wall-clock time of the last request sent. It starts at 0, so the first poll() always sends
     * at once.
     */
    private long lastPollTime;

    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            poll();
        }
    };

    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            onPollTimeout();
        }
    };

    /**
     * Converts minutes to seconds and subtracts the seconds already used. For example, minTimes 5
     * and startDelaySeconds 15 give 300 - 15 = 285 s, so the runnable is posted for 285000 ms.
     */
    protected void scheduleTimeout(int minTimes, int startDelaySeconds) {
        int durationSeconds = minTimes * 60;
        int left = durationSeconds - startDelaySeconds;
        DeviceInfo.getMainHandler().postDelayed(timeoutRunnable, left * 1000);
    }

    protected void cancelTimeout() {
        DeviceInfo.getMainHandler().removeCallbacks(timeoutRunnable);
    }

    protected void cancelPoll() {
        DeviceInfo.getMainHandler().removeCallbacks(pollRunnable);
    }

    /**
     * Throttles requests instead of dropping them. If the last request was 500 ms ago, the
     * runnable is re-posted for 2000 - 500 = 1500 ms. Otherwise the time is stamped and the
     * request is sent, with pollCallback as the only place that polls again.
     */
    protected void poll() {
        long sinceLast = System.currentTimeMillis() - lastPollTime;
        if (sinceLast < pollInterval) {

            DeviceInfo.getMainHandler().postDelayed(pollRunnable, pollInterval - sinceLast);

        } else {

            lastPollTime = System.currentTimeMillis();
            MemberHttpRequests.requestLoginStatus(pollCallback, getGoodsCodes());

        }
    }

    private EventParams.Feedback pollCallback = new EventParams.Feedback() {

        @Override
        public <T> void processFeedback(int identity, String code, boolean success, T extra) {

            // Results that arrive after finish() are ignored, which also stops the poll loop from
            // restarting.
            if (isFinishing()) {
                return;
            }

            boolean isPollLoginSuccess = false;
            boolean isPollPaySuccess = false;

            if (success && extra instanceof EventResult) {

                EventResult result = (EventResult) extra;

                if (!CollectionUtils.isEmpty((List) result.data)) {

                    for (MemberTypes.PaymentState payment : (List<MemberTypes.PaymentState>) result.data) {

                        // payType 1 entries are login states: status 1 only calls the
                        // onLoginPolled hook, while status 2 carries account data to save.
                        if (1 == payment.payType) {

                            if (1 == payment.status) {

                                onLoginPolled();

                            } else if (2 == payment.status) {

                                isPollLoginSuccess |= tryLoginResult(payment);

                            }

                        } else if (2 == payment.payType) {

                            // This is assignment, not OR. The first entry the subclass accepts as
                            // paid cancels the timeout and ends the scan, leaving later entries
                            // unread.
                            isPollPaySuccess = checkPayResult(payment);

                            if (isPollPaySuccess) {
                                cancelTimeout();
                                break;
                            }

                            // A payment entry may also carry account data, so a login can happen
                            // alongside a payment that is not yet confirmed.
                            if (null != payment.accountInfo) {
                                isPollLoginSuccess |= tryLoginResult(payment);
                            }

                        }

                    }

                }

            }

            AccountMemberLog.logInfo(getTag(), "loop result : isPollLoginSuccess = "
                    + isPollLoginSuccess + ", isPollPaySuccess = " + isPollPaySuccess);

            // The default isPollDone finishes on a login. When it returns false, polling continues
            // only if no payment was confirmed, because a confirmed payment leaves finishing to
            // the subclass.
            if (isPollDone(isPollLoginSuccess)) {
                cancelTimeout();
                finish();
            } else if (!isPollPaySuccess) {
                poll();
            }

        }
    };

    /**
     * Saves account info only when the entry has some and nobody is logged in yet. The field is
     * nulled on the entry so the same entry cannot log in twice, and listeners are notified with
     * state 2.
     */
    private boolean tryLoginResult(MemberTypes.PaymentState payment) {
        boolean isSuccess = false;

        if (null != payment.accountInfo && !AccountManager.getInstance().isLoggedIn()) {

            // 登录成功
            AccountManager.getInstance().saveAccountInfo(payment.accountInfo);
            payment.accountInfo = null;
            AccountManager.getInstance().notifyStateChanged(2);

            MemberTracker.reportAccountEvent("login", "login_success", payment.sessionKey);

            isSuccess = true;

        }

        return isSuccess;
    }

    protected void onLoginPolled() {

    }

    /**
     * Hook deciding whether a login result ends the activity. The base version ends it on any
     * successful login.
     */
    protected boolean isPollDone(boolean isSuccess) {
        return isSuccess;
    }

    /**
     * Hook for payType 2 entries. Returning true marks payment as confirmed and stops further
     * polling.
     */
    protected boolean checkPayResult(MemberTypes.PaymentState payment) {
        return false;
    }

    /**
     * Matches only key-down events, and compares the code resolved by KeyUtil rather than the raw
     * event code.
     */
    protected boolean isKeyOf(int keyCode, KeyEvent event) {
        boolean isMatch = false;

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyUtil.getKeyCode(event)) {
                isMatch = true;
            }
        }

        return isMatch;
    }

    /**
     * Final so the top-window helper always sees back keys first. Subclasses change key handling
     * through dispatchKeyEventSuper.
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {

        if (TopWindowHelper.dispatchBackKey(this, event)) {
            return true;
        }

        return dispatchKeyEventSuper(event);
    }

    protected boolean dispatchKeyEventSuper(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    /**
     * Any dismissal of the dialog finishes the activity, so an error shown here always ends the
     * screen.
     */
    protected void showErrorDialog(String message) {
        PopupDialog.Builder builder = new PopupDialog.Builder(this);
        builder.setMessage(message);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        builder.setPositiveButton(getResources().getString(R.string.dialog_btn_confirm), null);
        builder.show();
    }

    protected abstract String getTag();

    protected abstract String[] getGoodsCodes();

    protected abstract void onPollTimeout();

    protected abstract boolean shouldReport();

    protected void showRequestError() {
        showErrorDialog(ResManager.getInstance().getString(R.string.mpay_request_error));
    }

    /**
     * Cleanup runs after super.finish(). Server status is invalidated only when shouldReport()
     * allows it, and both handler runnables are removed so no poll or timeout fires afterwards.
     */
    @Override
    public void finish() {
        super.finish();

        if (shouldReport()) {
            MemberHttpRequests.invalidateLoginStatus(null, getGoodsCodes());
        }

        AppShareManager.getInstance().setEnabled(false);
        cancelTimeout();
        cancelPoll();

        ToastWidget.cancel(this);

        if (null != page) {
            page.onDestroy();
        }
    }
}
