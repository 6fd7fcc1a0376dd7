/*
 * Builds share data for a page from the JS bridge. injectShareInfo posts the bridge's share script
 * into the page, but only when no share info exists yet and auto-share is on. It then notifies the
 * caller if the bridge already reports a ready page and a share type. createShareInfo later merges
 * the page URL and host with the bridge's JSON share data into an AdShareInfo.
 */
package com.tencent.adcore.utility;

import android.text.TextUtils;
import android.util.Base64;

import com.tencent.adcore.data.AdShareInfo;
import com.tencent.adcore.js.AdCoreJsBridge;
import com.tencent.adcore.service.AdCoreConfig;
import com.tencent.adcore.view.AdCoreWebView;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面分享信息Helper类
 *
 */
public class ShareInfoHelper {
    public interface ShareCallback {
        void onShareReady();
    }

    public static void injectShareInfo(AdShareInfo sharedInfo, AdCoreJsBridge jsBridge, AdCoreWebView view, ShareCallback shareCallback) {
        if (sharedInfo != null || !AdCoreConfig.getInstance().isAutoShareEnabled()) {
            return;
        }

        if (jsBridge == null) {
            return;
        }

        AdLog.debug("AdShareInfoHelper", "onPageFinished, inject shareInfo.");

        final String injectCode = jsBridge.getInjectShareScript();
        String inject = null;
        try {
            // Encoding the bridge script in Base64 and decoding it in the page with window.atob
            // keeps quotes and line breaks from breaking the single-quoted literal; the wrapper
            // then appends it as a script element.
            inject = "var script = document.createElement('script'); script.setAttribute('type','text/javascript'); script.innerHTML = window.atob('" + Base64.encodeToString(injectCode.getBytes("UTF-8"), Base64.NO_WRAP) + "'); document.body.appendChild(script);";
        } catch (Exception e) {
            AdLog.error("AdShareInfoHelper", e);
        }
        if (inject != null) {
            WebViewHelper.injectJavaScript(view, inject);
        }

        // The injection is only posted to the main thread, so this callback can run before the
        // script has executed.
        if (jsBridge != null && jsBridge.isPageReady() && jsBridge.getShareType() > -1
                && shareCallback != null) {
            shareCallback.onShareReady();
        }
    }

    public static AdShareInfo createShareInfo(AdCoreJsBridge jsBridge, String oldTitle, AdCoreWebView webView) {
        if (jsBridge == null) {
            return null;
        }

        String shareData = jsBridge.getShareData();
        String iconUrl = "";
        // Defaults: the old title (or empty), the page host as content and the page URL; a URL
        // that fails to parse leaves content empty.
        String title = oldTitle == null ? "" : oldTitle;
        String content = "";
        String url = "";
        if (!TextUtils.isEmpty(webView.getUrl())) {
            url = webView.getUrl();

            try {
                content = new URL(url).getHost();
            } catch (Exception e) {
                AdLog.error("AdShareInfoHelper", e);
            }
        }

        // Each of img_url, title, desc and link replaces its default only when present and
        // non-empty; malformed JSON keeps whatever was set before the failure.
        if (!TextUtils.isEmpty(shareData)) {
            try {
                JSONObject report = new JSONObject(shareData);
                if (report.has("img_url") && !TextUtils.isEmpty(report.getString("img_url"))) {
                    iconUrl = report.getString("img_url");
                }
                if (report.has("title") && !TextUtils.isEmpty(report.getString("title"))) {
                    title = report.getString("title");
                }
                if (report.has("desc") && !TextUtils.isEmpty(report.getString("desc"))) {
                    content = report.getString("desc");
                }
                if (report.has("link") && !TextUtils.isEmpty(report.getString("link"))) {
                    url = report.getString("link");
                }
            } catch (JSONException e) {
                AdLog.error("AdShareInfoHelper", e);
            }
        }
        return new AdShareInfo(iconUrl, title, content, url);
    }
}
