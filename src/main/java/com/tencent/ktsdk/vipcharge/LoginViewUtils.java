/*
 * Builds one WebView that loads a QR-code login page, gives that page a JavaScript bridge named
 * "OpenTV", and passes the page's results to a single OnLoginViewEventListener. createQrcodeView
 * tears down any earlier view, registers the listener, configures the WebView and loads the URL
 * from buildQrcodeUrl. From then on, load errors and bridge calls report to the listener until
 * destroyQrcodeView clears it. The view, socket factory and URL are static and shared, while the
 * listener belongs to the singleton. A successful onlogin stores the account through
 * AccountDBHelper before it reports success.
 */
package com.tencent.ktsdk.vipcharge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.ktsdk.common.common.AccountDBHelper;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.sdk_interface.SDKWebSocketFactory;
import com.tencent.ktsdk.main.sdk_interface.VipchargeInterface;

public class LoginViewUtils {
    /**
     * Built on first use and never reset in this class, so later views reuse the same URL even if
     * the guid, appid or config changes.
     */
    private static String qrcodeUrl = null;
    private static LoginViewUtils instance = null;
    /**
     * Set only when secondaryFlag is below 19, and kept so destroyQrcodeView can close its socket.
     */
    private static SDKWebSocketFactory webSocketFactory = null;
    private static WebView qrcodeView = null;
    /**
     * Cleared by destroyQrcodeView only when a view exists at that moment.
     */
    private VipchargeInterface.OnLoginViewEventListener eventListener = null;

    private LoginViewUtils() {
    }

    /**
     * Lazily creates the one instance on its first call; there is no locking.
     */
    public static LoginViewUtils getInstance() {
        if (instance == null) {
            instance = new LoginViewUtils();
        }
        return instance;
    }

    /**
     * Builds the URL once: domain plus login path, then tvid, not_tx_tv, fixed appver/bid/from
     * values, appid and the encoded Q-UA. Every pair is appended with a leading '&', and no '?' is
     * added here.
     */
    private String buildQrcodeUrl() {
        // A null or empty cache triggers a build; otherwise the cached string is returned
        // unchanged.
        if (qrcodeUrl == null || qrcodeUrl.length() <= 0) {
            StringBuffer url = new StringBuffer("http://" + VipchargeConfig.getDomain() + LoginPageUrls.getQrcodeLoginPath());
            url.append("&tvid=").append(TvTencentSdk.getmInstance().getGuid());
            url.append("&not_tx_tv=").append(VipchargeConfig.getCachedValue());
            url.append("&appver=1.4.1&bid=31001&from=100");
            url.append("&appid=").append(TvTencentSdk.getmInstance().getAppid());
            url.append("&Q-UA=").append(TvTencentSdk.getmInstance().getEncodeQua(TvTencentSdk.getmInstance().getPR()));
            qrcodeUrl = url.toString();
            TVCommonLog.i("LoginViewUtils", "### makeUrl1: " + qrcodeUrl);
            return qrcodeUrl;
        }
        TVCommonLog.i("LoginViewUtils", "### makeUrl: " + qrcodeUrl);
        return qrcodeUrl;
    }

    /**
     * A fresh bridge object per view; it is an inner class, so its callbacks read this singleton's
     * current eventListener.
     */
    private Object createJsApi() {
        return new H5JsAPIOpenTVLoginView();
    }

    /**
     * Null or empty messages from the page are dropped rather than logged.
     */
    private void logMessage(String logMsg) {
        if (!TextUtils.isEmpty(logMsg)) {
            TVCommonLog.i("LoginViewUtils", logMsg);
        }
    }

    private void onPageLoadFinished(WebView view, String url) {
        TVCommonLog.i("LoginViewUtils", "### onPageLoadFinished");
    }

    private void onPageLoadStarted(WebView view, String url, Bitmap favicon) {
        TVCommonLog.i("LoginViewUtils", "### onPageLoadStarted");
    }

    /**
     * Any load error reported through this callback counts as a failure to get the QR code.
     */
    private void onPageLoadError(WebView view, int errorCode, String description, String failingUrl) {
        TVCommonLog.e("LoginViewUtils", "### onPageLoadReceivedError errorCode = " + errorCode + ", description = " + description + ", failingUrl = " + failingUrl);
        if (this.eventListener != null) {
            this.eventListener.OnLoginViewGetQrcodeFail();
        }
    }

    /**
     * cancel() stops the load instead of proceeding, then the listener gets the same QR-code
     * failure as for other load errors.
     */
    private void onPageLoadSslError(WebView view, SslErrorHandler handler, SslError error) {
        TVCommonLog.e("LoginViewUtils", "### onPageLoadReceivedSslError error = " + error);
        if (handler != null) {
            handler.cancel();
        }
        if (this.eventListener != null) {
            this.eventListener.OnLoginViewGetQrcodeFail();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public WebView createQrcodeView(Context context, VipchargeInterface.OnLoginViewEventListener listener) {
        TVCommonLog.d("LoginViewUtils", "### getLoginQrcodeView.");
        if (context == null || listener == null) {
            Log.e("LoginViewUtils", "### getLoginQrcodeView context or listener null.");
            return null;
        }
        if (qrcodeView != null) {
            // Must run before setEventListener, because destroying the old view also nulls the
            // listener.
            destroyQrcodeView();
        }
        setEventListener(listener);
        qrcodeView = new WebView(context);
        // Color 0 is fully transparent, so whatever is behind the view shows through.
        qrcodeView.setBackgroundColor(0);
        WebSettings webSettings = qrcodeView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Mode 2 is WebSettings.LOAD_NO_CACHE, so each load fetches the page again instead of
        // showing a cached QR code.
        webSettings.setCacheMode(2);
        qrcodeView.addJavascriptInterface(createJsApi(), "OpenTV");
        TVCommonLog.i("LoginViewUtils", "### getLoginQrcodeView sdkapi " + VipchargeConfig.defaultFlag);
        TVCommonLog.i("LoginViewUtils", "### getLoginQrcodeView targetSdkVersion " + VipchargeConfig.secondaryFlag);
        // Below 19 the page also gets a socket factory bridged as "WebSocketFactory"; at 19 or
        // above none is added and webSocketFactory keeps its old value.
        if (VipchargeConfig.secondaryFlag < 19) {
            TVCommonLog.i("LoginViewUtils", "### use websocket ");
            webSocketFactory = TvTencentSdk.getmInstance().getWebSocketFactory(qrcodeView);
            qrcodeView.addJavascriptInterface(webSocketFactory, "WebSocketFactory");
        }
        qrcodeView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is loaded inside this WebView rather than handed to an outside
                // browser.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LoginViewUtils.this.onPageLoadStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LoginViewUtils.this.onPageLoadFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                LoginViewUtils.this.onPageLoadError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // super is not called; all SSL handling is in onPageLoadSslError.
                LoginViewUtils.this.onPageLoadSslError(view, handler, error);
            }
        });
        qrcodeView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Focus is requested again on every progress update so the page keeps key input
                // while it loads.
                view.requestFocus();
            }
        });
        // The load starts only after the clients and bridges are attached, so early callbacks and
        // JavaScript calls are caught.
        qrcodeView.loadUrl(buildQrcodeUrl());
        return qrcodeView;
    }

    /**
     * Leaves the view alone when none exists, but still closes the socket of any factory left from
     * an earlier view. webSocketFactory is not cleared, so closeSocket can run again on a later
     * call.
     */
    public void destroyQrcodeView() {
        if (qrcodeView != null) {
            TVCommonLog.d("LoginViewUtils", "### destroyLoginQrcodeView.");
            qrcodeView.removeAllViews();
            qrcodeView.destroy();
            qrcodeView = null;
            this.eventListener = null;
        }
        if (webSocketFactory != null) {
            webSocketFactory.closeSocket();
        }
    }

    private void setEventListener(VipchargeInterface.OnLoginViewEventListener listener) {
        this.eventListener = listener;
    }

    /**
     * Methods annotated with JavascriptInterface run on the WebView's bridge thread, so listener
     * callbacks from here arrive off the UI thread.
     */
    private class H5JsAPIOpenTVLoginView {
        private H5JsAPIOpenTVLoginView() {
        }

        @JavascriptInterface
        public void notify(int cmdid, int code, String Msg, String MsgEx) {
            TVCommonLog.i("LoginViewUtils", "notify cmd:" + cmdid + ", code:" + code);
            TVCommonLog.i("LoginViewUtils", "notify msg:" + Msg + ", msgEx:" + MsgEx);
            // For cmdid 1, code 1001 reports QR success and 1002 reports QR failure. For cmdid 2,
            // code 2002 reports login failure. All other pairs, including 2001, are only logged.
            switch (cmdid) {
                case 1:
                    if (1001 == code) {
                        if (LoginViewUtils.this.eventListener != null) {
                            LoginViewUtils.this.eventListener.OnLoginViewGetQrcodeSuccess();
                            return;
                        }
                        return;
                    } else if (1002 == code && LoginViewUtils.this.eventListener != null) {
                        LoginViewUtils.this.eventListener.OnLoginViewGetQrcodeFail();
                        return;
                    } else {
                        return;
                    }
                case 2:
                    if (2001 == code) {
                        return;
                    }
                    if (2002 == code && LoginViewUtils.this.eventListener != null) {
                        LoginViewUtils.this.eventListener.OnLoginViewLoginFail();
                        return;
                    }
                    return;
                default:
                    return;
            }
        }

        @JavascriptInterface
        public void onlogin(String nick, String face, String openid, String token, int loginMode, String thdAccountId, String thdAccountName) {
            Log.i("LoginViewUtils", "### onlogin");
            // The token is logged as "***" when present and as empty otherwise; the other fields
            // are logged as received.
            TVCommonLog.d("LoginViewUtils", "onlogin.face=" + face + ", nick = " + nick + ", openid = " + openid + ", token = " + (TextUtils.isEmpty(token) ? "" : "***") + ", loginMode = " + loginMode + ", thdAccountName = " + thdAccountName + ", thdAccountId = " + thdAccountId);
            // An empty openid counts as a login failure and nothing is saved.
            if (TextUtils.isEmpty(openid)) {
                Log.e("LoginViewUtils", "### openid empty");
                if (LoginViewUtils.this.eventListener != null) {
                    LoginViewUtils.this.eventListener.OnLoginViewLoginFail();
                    return;
                }
                return;
            }
            VipchargeInterface.AccountBaseInfo baseInfo = new VipchargeInterface.AccountBaseInfo();
            // Stored as not expired, stamped with the current wall-clock time in milliseconds.
            baseInfo.isExpired = "0";
            baseInfo.timestamp = System.currentTimeMillis();
            baseInfo.openId = openid;
            baseInfo.accessToken = token;
            baseInfo.nick = nick;
            baseInfo.face = face;
            baseInfo.thirdAccountId = thdAccountId;
            baseInfo.thirdAccountName = thdAccountName;
            // Saved before the listener is told, so a success handler can already read the stored
            // account.
            AccountDBHelper.getInstance().saveAccountBaseInfo(baseInfo);
            if (LoginViewUtils.this.eventListener != null) {
                LoginViewUtils.this.eventListener.OnLoginViewLoginSuccess();
            }
        }

        @JavascriptInterface
        public void log(String msg) {
            // Forwards page log text, and logMessage drops empty messages.
            LoginViewUtils.this.logMessage(msg);
        }

        @JavascriptInterface
        public void showLoading() {
            // showLoading and hideLoading only log; nothing on screen changes.
            TVCommonLog.i("LoginViewUtils", "showLoading");
        }

        @JavascriptInterface
        public void hideLoading() {
            TVCommonLog.i("LoginViewUtils", "hideLoading");
        }
    }
}
