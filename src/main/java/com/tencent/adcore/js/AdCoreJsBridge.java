/*
 * Routes calls from a landing page's JavaScript to Java methods and pushes events back to the page
 * by injecting script. At construction, initJsMap collects the annotated public methods by name.
 * invoke later checks the prompt key, parses the JSON call, converts each argument to its
 * parameter type and calls the method by reflection. Most exposed methods forward to the Handler
 * or the AdCoreServiceHandler, while mraidReady, pageReady and the share fields record what the
 * page reported. clear resets them, destory also drops the web view and handler, and injected
 * script goes to the WebView given to setWebView.
 */
package com.tencent.adcore.js;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.tencent.adcore.utility.AdLog;
import com.tencent.adcore.utility.WebViewHelper;
import com.tencent.adcore.view.AdCoreServiceHandler;
import com.tencent.adcore.view.AdServiceListener;

import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bridge between a landing page's JavaScript and the ad SDK. The page calls
 * prompt(JSON.stringify({func: name, args: [...]}), key); JsWebChromeClient hands the prompt to
 * invoke, which runs the method of that name marked with AdJavascriptInterface.
 */
public class AdCoreJsBridge extends AdServiceListener {
    private static final String TAG = "AdCoreJsBridge";

    /**
     * Runtime retention is required because initJsMap looks for this marker by reflection; without
     * it no method would be found.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface AdJavascriptInterface {
    }

    /**
     * Host side of the bridge; every forwarding method checks it for null, because destory clears
     * it.
     */
    public interface Handler {
        Activity getActivity();

        String getUserKey();

        String getParams();

        void notifyPageReady();

        void viewMore(String url);

        void openCanvasAd(String payload);

        void onGetWechatCoupon();

        boolean handleIntentUri(String url);

        void setObjectViewable(int uiNum, boolean viewable);

        void updateLoginCookie(String cookie);

        void callbackShareStatus(ShareAction action, ShareItem item);
    }

    /**
     * Must be the second argument of every prompt the bridge accepts; invoke ignores prompts
     * carrying any other key.
     */
    protected final String key;
    /**
     * Chooses which class's methods initJsMap exposes.
     */
    protected final boolean isSafe;
    protected WebView webView;
    private Handler handler;
    private final AdCoreServiceHandler serviceHandler;
    /**
     * Exposed methods by name, one per name, so a later method with the same name replaces an
     * earlier one.
     */
    private final Map<String, Method> jsMap = new HashMap<String, Method>();
    private boolean mraidReady;
    boolean pageReady;
    private String shareData;
    /**
     * -1 means not set. setShareInfo moves it to 0 only while it is unset, and clear restores -1.
     */
    private int shareType = -1;

    public AdCoreJsBridge(String key, boolean isSafe, Handler handler, AdCoreServiceHandler serviceHandler) {
        this.key = key;
        this.isSafe = isSafe;
        this.handler = handler;
        this.serviceHandler = serviceHandler;
        // Runs from the constructor, so a subclass override executes before the subclass's own
        // fields are initialised.
        initDelegate();
    }

    protected void initDelegate() {
        initJsMap(isSafe, AdJavascriptInterface.class);
    }

    /**
     * Collects the methods that JavaScript may call. A safe bridge exposes only this class's own
     * methods; otherwise those of subclasses too.
     */
    protected void initJsMap(boolean safe, Class<? extends Annotation> marker) {
        jsMap.clear();
        // getMethods returns public methods, inherited ones included. With safe set, only
        // annotated methods visible on AdCoreJsBridge are taken; otherwise annotated public
        // methods of the runtime subclass count too. Invocation is still virtual, so a subclass
        // override of a listed method is what runs.
        for (Method m : (safe ? AdCoreJsBridge.class : getClass()).getMethods()) {
            if (m.isAnnotationPresent(marker)) {
                jsMap.put(m.getName(), m);
            }
        }
    }

    public String getImportKey() {
        // Null when there is no key, otherwise the key with .js appended.
        return key == null ? null : key + ".js";
    }

    /** Answers a prompt from the page; null when the prompt is not for this bridge. */
    public String invoke(String message, String promptKey) {
        // A null key never matches, so a bridge without a key answers no prompt.
        if (key == null || !key.equals(promptKey)) {
            return null;
        }
        try {
            JSONObject call = new JSONObject(message);
            // Example: {"func":"viewMore","args":["u"]} finds viewMore and calls it with "u". An
            // unknown or missing func name is answered with an empty string.
            Method method = jsMap.get(call.optString("func"));
            if (method == null) {
                AdLog.warn(TAG, "no js method " + call.optString("func"));
                return "";
            }
            JSONArray args = call.optJSONArray("args");
            // Arguments are matched by position to the Java parameter types. Extra JSON arguments
            // are ignored, and missing ones get defaults from convert.
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                values[i] = convert(types[i], args, i);
            }
            // Runs on this instance; any parse, conversion or invocation failure is logged and
            // answered with an empty string.
            Object result = method.invoke(this, values);
            // Results go back as text, so true becomes "true"; void methods yield null and thus
            // "".
            return result == null ? "" : String.valueOf(result);
        } catch (Exception e) {
            AdLog.error(TAG, e);
            return "";
        }
    }

    private static Object convert(Class<?> type, JSONArray args, int i) {
        // For a missing array or a null entry, boolean gets false and other primitives are
        // converted from a one-element array holding 0 (int 0, long 0, float 0f, double 0.0).
        // Object types get null.
        if (args == null || args.isNull(i)) {
            return type == boolean.class ? Boolean.FALSE : type.isPrimitive() ? convert(type, new JSONArray().put(0), 0) : null;
        }
        // Numbers use the opt accessors, so a non-numeric value becomes 0 instead of failing, for
        // example "abc" for an int gives 0.
        if (type == int.class || type == Integer.class) {
            return args.optInt(i);
        } else if (type == long.class || type == Long.class) {
            return args.optLong(i);
        } else if (type == float.class || type == Float.class) {
            return (float) args.optDouble(i);
        } else if (type == double.class || type == Double.class) {
            return args.optDouble(i);
        } else if (type == boolean.class || type == Boolean.class) {
            return args.optBoolean(i);
        } else if (type == long[].class) {
            JSONArray a = args.optJSONArray(i);
            // An argument that is not an array yields an empty array, not null.
            long[] out = new long[a == null ? 0 : a.length()];
            for (int j = 0; j < out.length; j++) {
                out[j] = a.optLong(j);
            }
            return out;
        } else if (type == String[].class) {
            JSONArray a = args.optJSONArray(i);
            String[] out = new String[a == null ? 0 : a.length()];
            for (int j = 0; j < out.length; j++) {
                out[j] = a.optString(j);
            }
            return out;
        }
        // Any other type, String included, receives the argument as text.
        return args.optString(i);
    }

    public InputStream handleInterceptRequest(String url) {
        return null;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public void injectJavaScript(String js) {
        WebViewHelper.injectJavaScript(webView, js);
    }

    public boolean isMraidReady() {
        return mraidReady;
    }

    public boolean isPageReady() {
        return pageReady;
    }

    @AdJavascriptInterface
    public void mraidLoaded() {
        // Set by the page's script through invoke; read by isMraidReady and reset by clear.
        mraidReady = true;
    }

    @AdJavascriptInterface
    public void setShareInfo(String data) {
        shareData = data;
        // An explicit type from setShareType wins whichever order the two calls arrive in; without
        // one, the type becomes 0.
        if (shareType < 0) {
            shareType = 0;
        }
    }

    @AdJavascriptInterface
    public void setShareType(int type) {
        shareType = type;
    }

    @AdJavascriptInterface
    public String getParams() {
        return handler == null ? "" : handler.getParams();
    }

    @AdJavascriptInterface
    public String getUserKey() {
        return handler == null ? "" : handler.getUserKey();
    }

    @AdJavascriptInterface
    public void notifyPageReady() {
        // The flag is set before the handler is told, so the handler already sees isPageReady as
        // true.
        pageReady = true;
        if (handler != null) {
            handler.notifyPageReady();
        }
    }

    @AdJavascriptInterface
    public void viewMore(String url) {
        if (handler != null) {
            handler.viewMore(url);
        }
    }

    @AdJavascriptInterface
    public void openCanvasAd(String payload) {
        if (handler != null) {
            handler.openCanvasAd(payload);
        }
    }

    @AdJavascriptInterface
    public void getWechatCoupon() {
        if (handler != null) {
            handler.onGetWechatCoupon();
        }
    }

    @AdJavascriptInterface
    public boolean handleIntentUri(String url) {
        // False when no handler is attached.
        return handler != null && handler.handleIntentUri(url);
    }

    @AdJavascriptInterface
    public void setObjectViewable(int uiNum, boolean viewable) {
        if (handler != null) {
            handler.setObjectViewable(uiNum, viewable);
        }
    }

    @AdJavascriptInterface
    public void showSharePanel(String title, String desc, String imageUrl, String url, boolean showRefresh, String callback) {
        // Needs both handlers, because the share goes through the service handler with the host
        // activity. Title, description, link and image are passed in the service's own order, and
        // this bridge receives the result.
        if (serviceHandler != null && handler != null) {
            serviceHandler.shareToWXFriend(handler.getActivity(), title, desc, url, imageUrl, this);
        }
    }

    @AdJavascriptInterface
    public String getLoginStatus() {
        return serviceHandler == null ? "" : serviceHandler.getLoginStatus();
    }

    @AdJavascriptInterface
    public void showLoginPanel(String param, String type) {
        if (serviceHandler != null && handler != null) {
            serviceHandler.showLoginPanel(handler.getActivity(), param, type);
        }
    }

    public String getShareData() {
        return shareData;
    }

    public int getShareType() {
        return shareType;
    }

    /** Script that reads the page's share data and hands it to setShareInfo. */
    public String getInjectShareScript() {
        // The script looks up each meta tag by name or og: property, using an empty string when
        // the tag is absent. It then sends the title, description, image and location back through
        // prompt with this bridge's key, so invoke routes them to setShareInfo as one JSON string.
        return "(function(){function m(n){var e=document.querySelector('meta[name=\"'+n+'\"],meta[property=\"og:'+n+'\"]');"
                + "return e?e.content:'';}prompt(JSON.stringify({func:'setShareInfo',args:[JSON.stringify({title:document.title,"
                + "desc:m('description'),img_url:m('image'),link:location.href})]}),'" + key + "');})();";
    }

    public void fireSetAppContext(Context context) {
        JSONObject app = new JSONObject();
        try {
            // If the lookup throws, the error is logged and the empty object is still sent, so the
            // page then gets {}.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            app.put("packageName", context.getPackageName());
            app.put("versionName", info.versionName);
        } catch (Exception e) {
            AdLog.error(TAG, e);
        }
        // The guard on window.mraidview makes the call do nothing on pages without that object.
        injectJavaScript("window.mraidview && window.mraidview.setAppContext(" + app + ");");
    }

    public void fireReadyEvent() {
        injectJavaScript("window.mraidview && window.mraidview.fireReadyEvent();");
    }

    @Override
    protected boolean handleShareResponse(ShareAction action, ShareItem item) {
        // The host is told first. The page then gets a shareStatus event with the action name and
        // the item name (empty when item is null), both escaped by quote for the script.
        if (handler != null) {
            handler.callbackShareStatus(action, item);
        }
        injectJavaScript("window.mraidview && window.mraidview.fireEvent('shareStatus'," + JSONObject.quote(action.name())
                + "," + JSONObject.quote(item == null ? "" : item.name()) + ");");
        // Always reports the response as handled.
        return true;
    }

    @Override
    protected void handleLoginFinish(boolean isMainAccount, int type, int errCode, String errMessage, String userInfo) {
        // errCode is written as a bare number and userInfo as a quoted string, empty when null.
        injectJavaScript("window.mraidview && window.mraidview.fireEvent('loginFinish'," + errCode + ","
                + JSONObject.quote(userInfo == null ? "" : userInfo) + ");");
    }

    /** Forgets what the current page set, before a reload. */
    public void clear() {
        mraidReady = false;
        pageReady = false;
        shareData = null;
        shareType = -1;
    }

    /**
     * Clears page state and drops the web view and handler. Afterwards the forwarding methods do
     * nothing, and getParams and getUserKey return empty strings.
     */
    public void destory() {
        clear();
        webView = null;
        handler = null;
    }
}
