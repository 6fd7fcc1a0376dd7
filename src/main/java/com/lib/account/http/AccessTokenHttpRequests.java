/*
 * Sends account-related HTTP requests with the account id, token, device id and app version added
 * to the parameters, and recovers from credential errors by holding requests back and sending them
 * again. Each request is wrapped in a PendingRequest and passed to sendRequest. That method either
 * queues it while a token refresh or login is running, or sends it with a TokenRetryCallback. When
 * that callback sees a mapped error code asking for a token refresh or a new login, it moves the
 * request into waitingForRefresh or waitingForLogin instead of answering the caller. A finished
 * refresh or login then resends the queued requests or fails them all, and a failed refresh hands
 * its queue over to the login path.
 */
package com.lib.account.http;

import com.app.tools.SystemInfo;
import com.lib.account.AccountManager;
import com.lib.am.account.parser.TaskResultParser;
import com.lib.member.util.AccountMemberLog;
import com.lib.member.util.MemberDialogs;
import com.lib.control.PageManager;
import com.lib.control.activity.BaseActivity;
import com.lib.trans.event.EventParams;
import com.lib.trans.event.http.EventResult;
import com.lib.trans.event.http.EventTask;
import com.lib.util.CollectionUtils;
import com.lib.util.DeviceInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccessTokenHttpRequests extends AccountHttpRequests {
    private static final String TAG = "AccessTokenHttpRequests";
    /**
     * Created lazily by getInstance, so every caller shares the queues and flags below.
     */
    private static AccessTokenHttpRequests instance;
    /**
     * True from the start of a token refresh until its feedback arrives; while it is set,
     * sendRequest queues new requests in waitingForRefresh instead of sending them.
     */
    private boolean refreshingToken = false;
    /**
     * True while the token-invalid dialog is waiting for a result; while it is set and no refresh
     * is running, new requests go to waitingForLogin.
     */
    private boolean loggingIn = false;
    /**
     * Requests waiting for the running refresh; they are resent on success and moved to
     * waitingForLogin on failure.
     */
    private List<PendingRequest> waitingForRefresh = new ArrayList<>();
    /**
     * Requests waiting for the login dialog's result; they are resent on success and failed
     * otherwise.
     */
    private List<PendingRequest> waitingForLogin = new ArrayList<>();

    /**
     * Double-checked lazy creation; the outer check skips the lock once the instance exists.
     */
    public static AccessTokenHttpRequests getInstance() {
        if (instance == null) {
            synchronized (AccessTokenHttpRequests.class) {
                if (instance == null) {
                    instance = new AccessTokenHttpRequests();
                }
            }
        }
        return instance;
    }

    /**
     * The shared instance, which adds the account's common parameters and credentials to every
     * request it sends.
     */
    public static AccessTokenHttpRequests buildCommonParams() {
        return getInstance();
    }

    private AccessTokenHttpRequests() {

    }

    /**
     * Source-only annotation for the method argument of request; sendRequest's switch has no
     * default, so any other value sends nothing and the callback is never invoked.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RequestMethod {
        int GET = 1;
        int POST = 2;
        int GET_HTTPS = 3;
        int POST_HTTPS = 4;
    }

    /**
     * Overload with no headers and no params; sendRequest creates the parameter map when none is
     * given.
     */
    public void request(String url, EventTask parseTask, EventParams.Feedback callback,
                        @RequestMethod int method) {
        request(url, null, parseTask, callback, method);
    }

    public void request(String url, Map<String, String> params, EventTask parseTask,
                        EventParams.Feedback callback, @RequestMethod int method) {
        request(url, null, params, parseTask, callback, method);
    }

    /**
     * Bundles the arguments into one PendingRequest so that the same object can be queued and
     * resent after a refresh or login.
     */
    public void request(String url, Map<String, String> headers, Map<String, String> params,
                        EventTask parseTask, EventParams.Feedback callback, @RequestMethod int method) {
        PendingRequest pendingRequest = new PendingRequest();
        pendingRequest.url = url;
        pendingRequest.headers = headers;
        pendingRequest.params = params;
        pendingRequest.parser = parseTask;
        pendingRequest.callback = callback;
        pendingRequest.method = method;

        sendRequest(pendingRequest);
    }

    private void sendRequest(PendingRequest pendingRequest) {

        // A refresh takes precedence, so a request arriving while both flags are set waits for the
        // refresh first.
        if (refreshingToken) {
            waitingForRefresh.add(pendingRequest);
        } else if (loggingIn) {
            waitingForLogin.add(pendingRequest);
        } else {
            AccountMemberLog.logWarning(TAG, "preUrl : " + pendingRequest.url);

            // The caller's map is filled in place, so a map passed in gets these keys added to it.
            if (pendingRequest.params == null) {
                pendingRequest.params = new HashMap<>();
            }
            // Credentials are read from DeviceInfo on every send, so a request resent after a
            // refresh or login overwrites the old values with the current ones.
            pendingRequest.params.put("uid", DeviceInfo.getAccountId());
            pendingRequest.params.put("token", DeviceInfo.getAccountToken());
            pendingRequest.params.put("accountId", DeviceInfo.getAccountId());
            pendingRequest.params.put("accessToken", DeviceInfo.getAccountToken());
            pendingRequest.params.put("deviceId", DeviceInfo.getDeviceId());
            pendingRequest.params.put("appVersion", SystemInfo.getAppVersion(DeviceInfo.getAppContext()));
            // When the caller set accountinfo_with_logined to true but no user is logged in, the
            // accountId and accessToken copies are dropped while uid and token stay.
            // requestMemberPay sets this flag, so for a logged-out user it sends uid and token
            // only.
            if (!AccountManager.getInstance().isLoggedIn() && "true".equalsIgnoreCase(pendingRequest.params.get("accountinfo_with_logined"))) {
                pendingRequest.params.remove("accountId");
                pendingRequest.params.remove("accessToken");
            }
            // Only the retry callback is handed to the base send methods; the caller's callback is
            // reached through TokenRetryCallback.
            EventTask taskParser = new TaskResultParser(pendingRequest.parser);

            // A new retry callback is made for each send and holds the request so it can be queued
            // again.
            TokenRetryCallback tokenRetryCallback = new TokenRetryCallback(pendingRequest);
            switch (pendingRequest.method) {
                case RequestMethod.GET:
                    getRequest(pendingRequest.url, pendingRequest.headers, pendingRequest.params, -1, tokenRetryCallback, taskParser);
                    break;

                case RequestMethod.GET_HTTPS:
                    getHttpsRequest(pendingRequest.url, pendingRequest.headers, pendingRequest.params, tokenRetryCallback, taskParser);
                    break;

                case RequestMethod.POST:
                    postRequest(pendingRequest.url, pendingRequest.headers, pendingRequest.params, tokenRetryCallback, -1, taskParser);
                    break;

                case RequestMethod.POST_HTTPS:
                    // Only HTTPS POST gets this flag, and because it stays in the map a resent
                    // request still carries it.
                    pendingRequest.params.put("auth_requests", "true");
                    postHttpsRequest(pendingRequest.url, pendingRequest.headers,
                            pendingRequest.params, tokenRetryCallback, taskParser);
                    break;
            }
        }
    }

    /**
     * Intercepts the network result before the caller sees it. Error codes are normalised by
     * AccountMemberLog.mapErrorCode first. The two retry codes divert the request to a queue and
     * hold back the feedback, so the caller hears only the outcome of the resend or the failure
     * from failAll.
     */
    private class TokenRetryCallback implements EventParams.Feedback {
        private PendingRequest pendingRequest;

        public TokenRetryCallback(PendingRequest pendingRequest) {
            this.pendingRequest = pendingRequest;
        }

        @Override
        public <T> void processFeedback(int pageId, String action, boolean success, T data) {
            // Only failed results whose data is an EventResult are inspected; successes and other
            // payloads go straight to the caller.
            if (!success && data instanceof EventResult) {
                int errorCode = AccountMemberLog.mapErrorCode(((EventResult) data).code);
                if (77777 == errorCode) {
                    // 刷新访问令牌后重试
                    queueForTokenRefresh(pendingRequest);
                    pendingRequest = null;
                    return;
                } else if (88888 == errorCode) {
                    // 重新登录后重试
                    queueForLogin(pendingRequest);
                    pendingRequest = null;
                    return;
                } else if (99999 == errorCode) {
                    // 重新申请安全密钥
                    reloadSecretKeys();
                }
            }
            // Reached on success, on unhandled error codes and after the key reload case, which
            // still reports the failure to the caller.
            if (pendingRequest != null && pendingRequest.callback != null) {
                pendingRequest.callback.processFeedback(pageId, action, success, data);
            }
            // Dropping the reference turns any later invocation of this callback into a no-op.
            pendingRequest = null;
        }
    }

    /**
     * Queues the request once and starts a single refresh; refresh errors that arrive while it
     * runs only add to the queue.
     */
    private void queueForTokenRefresh(PendingRequest pendingRequest) {
        if (!waitingForRefresh.contains(pendingRequest)) {
            waitingForRefresh.add(pendingRequest);
        }

        if (!refreshingToken) {
            refreshingToken = true;
            requestRefreshAccessToken(new EventParams.Feedback() {
                @Override
                public <T> void processFeedback(int pageId, String action, boolean success, T data) {
                    // Cleared before retryAll so that the resent requests are sent rather than
                    // queued again.
                    refreshingToken = false;
                    if (success) {
                        retryAll(waitingForRefresh);
                    } else {
                        AccountMemberLog.logWarning(TAG, "refresh token error, try account login");
                        // On refresh failure the whole refresh queue moves to the login queue. If
                        // a login is already running, login does nothing and these requests wait
                        // for that login's result.
                        waitingForLogin.addAll(waitingForRefresh);
                        waitingForRefresh.clear();
                        login();
                    }
                }
            });
        }
    }

    /**
     * contains compares by identity, since PendingRequest does not override equals, so the same
     * request object is never queued twice.
     */
    private void queueForLogin(PendingRequest pendingRequest) {
        if (!waitingForLogin.contains(pendingRequest)) {
            waitingForLogin.add(pendingRequest);
        }
        login();
    }

    /**
     * Runs at most one login at a time. It reports the invalid token to AccountManager and then
     * checks the top page, matched by class name. On the start page no dialog is shown and every
     * waiting request fails at once; on any other page the token-invalid dialog's result resends
     * or fails the login queue.
     */
    private void login() {
        if (!loggingIn) {
            loggingIn = true;
            AccountManager.getInstance().onTokenInvalid();
            BaseActivity topActivity = PageManager.getInstance().getTopActivity();
            boolean isStartActivity = topActivity != null && "com.quadarix.android.StartActivity".equals(topActivity.getClass().getName());
            if (isStartActivity) {
                // Cleared before failing the queue, so later requests are sent again instead of
                // being held with nothing to release them.
                loggingIn = false;
                AccountMemberLog.logWarning(TAG, "token invalid, but page at StartActivity");
                failAll(waitingForLogin);
            } else {
                MemberDialogs.showAccessTokenInvalidDialog(new MemberDialogs.LoginResultCallback() {
                    @Override
                    public void onResult(boolean result) {
                        AccountMemberLog.logWarning(TAG, "onLoginResult : " + result);
                        // Cleared before retryAll so that the resent requests go out instead of
                        // rejoining this queue.
                        loggingIn = false;
                        if (result) {
                            retryAll(waitingForLogin);
                        } else {
                            failAll(waitingForLogin);
                        }
                    }
                });
            }
        }
    }

    /**
     * Copies the list to an array before looping, resends each entry through sendRequest so it
     * picks up the current credentials, and then clears the list; an empty list does nothing.
     */
    private void retryAll(List<PendingRequest> pendingRequests) {
        if (!CollectionUtils.isEmpty(pendingRequests)) {
            PendingRequest[] temp = new PendingRequest[pendingRequests.size()];
            pendingRequests.toArray(temp);
            for (PendingRequest pendingRequest : temp) {
                sendRequest(pendingRequest);
            }
            pendingRequests.clear();
        }
    }

    /**
     * Reports failure to each waiting caller with pageId 0, an empty action and null data, and
     * then clears the list.
     */
    private void failAll(List<PendingRequest> pendingRequests) {
        if (!CollectionUtils.isEmpty(pendingRequests)) {
            PendingRequest[] temp = new PendingRequest[pendingRequests.size()];
            pendingRequests.toArray(temp);
            for (PendingRequest pendingRequest : temp) {
                if (pendingRequest.callback != null) {
                    pendingRequest.callback.processFeedback(0, "", false, null);
                }
            }
            pendingRequests.clear();
        }
    }

    /**
     * Everything needed to send a request again: the caller's arguments plus the params map that
     * sendRequest fills.
     */
    private class PendingRequest {
        String url;
        Map<String, String> headers;
        Map<String, String> params;
        EventTask parser;
        EventParams.Feedback callback;
        int method;
    }
}
