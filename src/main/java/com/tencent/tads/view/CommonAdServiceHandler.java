/*
 * Wraps another TadServiceHandler and forwards most service calls to it unchanged, adding a few
 * behaviours of its own. The three share entry points each build a fresh ShareRequest, keep it in
 * the shareRequest field and hand it to the protected launchShare hook. The progress-bar calls are
 * posted to the activity's UI thread as runnables that receive this handler. The report methods
 * build small JSON status messages for start, end, pause and resume and all send them through
 * onTadStatusUpdate. onTadStatusUpdate passes a message on to the delegate only while
 * AdStrategyManager allows the TInfo feature.
 */
package com.tencent.tads.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.adcore.strategy.AdStrategyManager;
import com.tencent.adcore.utility.AdLog;
import com.tencent.adcore.view.AdCoreServiceHandler;
import com.tencent.adcore.view.AdServiceListener;

import org.json.JSONObject;

/**
 * Every method that is not about sharing, progress bars or reporting simply returns or performs
 * the delegate's result, so behaviour outside those areas is whatever the wrapped handler does.
 */
public class CommonAdServiceHandler implements TadServiceHandler {
    
    /**
     * The delegate is dereferenced by every forwarding method and by onTadStatusUpdate, so a null
     * delegate only fails with a NullPointerException on the first such call, not here.
     */
    public CommonAdServiceHandler(TadServiceHandler delegate) {
        this.delegate = delegate;
    }
    
    // ---------------------------- Public Interface -------------------------------------
    
    @Override
    public void shareToWXFriend(Activity activity, String title, String desc,
            String imageUrl, String targetUrl, AdServiceListener listener) {
        // Each share call replaces the shareRequest field, so only the most recent request is kept
        // and an earlier one is dropped even if it has not been handled yet.
        shareRequest = new ShareRequest(ShareType.wxFriend);
        shareRequest.activity = activity;
        shareRequest.title = title;
        shareRequest.desc = desc;
        shareRequest.imageUrl = imageUrl;
        shareRequest.targetUrl = targetUrl;
        // A direct friend share never asks for a panel, so withPanel is forced to false regardless
        // of caller.
        shareRequest.withPanel = false;
        shareRequest.listener = listener;
        // All three share entry points pass true for withClientSharePanel; the request object
        // passed is the same one just stored in the field.
        launchShare(shareRequest, true);
    }

    @Override
    public void shareToWXTimeLine(Activity activity, String title, String desc,
            String imageUrl, String targetUrl, AdServiceListener listener) {
        // Same as the friend share but tagged wxCircle, with withPanel likewise forced to false.
        shareRequest = new ShareRequest(ShareType.wxCircle);
        shareRequest.activity = activity;
        shareRequest.title = title;
        shareRequest.desc = desc;
        shareRequest.imageUrl = imageUrl;
        shareRequest.targetUrl = targetUrl;
        shareRequest.listener = listener;
        shareRequest.withPanel = false;
        launchShare(shareRequest, true);
    }

    @Override
    public void showSharePanel(Activity activity, String title, String desc,
            String imageUrl, String targetUrl, boolean withPanel, AdServiceListener listener) {
        shareRequest = new ShareRequest(ShareType.sharePanel);
        shareRequest.activity = activity;
        shareRequest.title = title;
        shareRequest.desc = desc;
        shareRequest.imageUrl = imageUrl;
        shareRequest.targetUrl = targetUrl;
        // Only the panel entry point lets the caller choose withPanel.
        shareRequest.withPanel = withPanel;
        shareRequest.listener = listener;
        launchShare(shareRequest, true);
    }
    
    /**
     * The body is empty in this class, so the three share methods record the request and have no
     * further effect unless a subclass overrides this hook.
     */
    protected void launchShare(ShareRequest shareRequest, boolean withClientSharePanel) {
        
    }
    
    // ----------------------------------------------------------------------------
    
    @Override
    public void showProgressBar(Activity activity, AdServiceListener listener) {
        // runOnUiThread runs the runnable at once if already on the UI thread and posts it
        // otherwise, so callers may invoke this from any thread.
        activity.runOnUiThread(new ShowProgressBarRunnable(this, activity, listener));
    }

    @Override
    public void hideProgressBar(Activity activity) {
        // Posted the same way as showProgressBar, so a hide requested after a show on the same
        // thread runs after it in UI-thread order.
        activity.runOnUiThread(new HideProgressBarRunnable(this, activity));
    }

    /**
     * From here the delegate methods are pure pass-throughs; results, nulls and exceptions come
     * straight from the wrapped handler.
     */
    @Override
    public void pauseActivity(Activity activity) {
        delegate.pauseActivity(activity);
    }

    @Override
    public void resumeActivity(Activity activity) {
        delegate.resumeActivity(activity);
    }
    
    @Override
    public CommonLPTitleBar customTitleBar(Context context) {
        return delegate.customTitleBar(context);
    }

    @Override
    public String fetchMid(Context context) {
        return delegate.fetchMid(context);
    }
    
    @Override
    public void showLoginPanel(Activity activity, String action, String options) {
        delegate.showLoginPanel(activity, action, options);
    }

    @Override
    public String getLoginStatus() {
        return delegate.getLoginStatus();
    }
    
    @Override
    public void registerLoginStatusListener(AdServiceListener listener) {
        delegate.registerLoginStatusListener(listener);
    }

    @Override
    public void unregisterLoginStatusListener(AdServiceListener listener) {
        delegate.unregisterLoginStatusListener(listener);
    }

    @Override
    public String createUriFromVid(String vid) {
        return delegate.createUriFromVid(vid);
    }
    
    @Override
    public boolean handleIntentUri(Context context, String uri) {
        return delegate.handleIntentUri(context, uri);
    }
    
    @Override
    public void scanQRCode(Activity activity, AdServiceListener listener) {
        delegate.scanQRCode(activity, listener);
    }
    
    @Override
    public boolean checkPermission(Context context, String permission) {
        return delegate.checkPermission(context, permission);
    }

    @Override
    public void requestPermission(Activity activity, String permission, AdServiceListener listener) {
        delegate.requestPermission(activity, permission, listener);
    }

    @Override
    public void gotoGooglePlay(Activity activity, String url) {
        delegate.gotoGooglePlay(activity, url);
    }

    @Override
    public AdCoreServiceHandler.LoadingService generateAdLoadingService() {
        return this.delegate.generateAdLoadingService();
    }

    @Override
    public void onTadStatusUpdate(String message) {
        // The message is logged on every call, even when the feature gate below drops it.
        AdLog.debug("CommonAdServiceHandler", "onTadStatusUpdate:" + message);
        // Status messages reach the delegate only while the TInfo feature is allowed; otherwise
        // every report method builds its JSON and it is discarded here.
        if (AdStrategyManager.getInstance().isFeatureAllowed(AdStrategyManager.Feature.TInfo)) {
            delegate.onTadStatusUpdate(message);
        }
    }

    /**
     * The sentinels -1, "" and -1 make reportStartDetail skip every optional key, e.g. oid 42,
     * type 1 gives {"oid":"42","action":"start","type":1}.
     */
    public void reportStart(long oid, int type) {
        reportStartDetail(oid, type, -1, "", -1, -1, -1);
    }

    /** 上报开始播放 **/
    public void reportStartDetail(long oid, int type, int subType, String vid, int duration, int current, int total) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The numeric oid is written as a string, so consumers see "42" rather than 42; the
            // ById variants take the string directly.
            jsonObject.put("oid", oid + "");
            jsonObject.put("action", "start");
            jsonObject.put("type", type);
            // A negative subType means absent; 0 is a real value and is written.
            if (subType >= 0) {
                jsonObject.put("subType", subType);
            }

            if (!TextUtils.isEmpty(vid)) {
                jsonObject.put("vid", vid);
            }

            // duration 0 is kept because the test is greater than -1; only negative values are
            // left out.
            if (duration > -1) {
                jsonObject.put("duration", duration);
            }

            // current and total go in together or not at all: current 3 with total -1 writes
            // neither.
            if (current >= 0 && total >= 0) {
                jsonObject.put("current", current);
                jsonObject.put("total", total);
            }
        } catch (Exception e) {
            AdLog.error("CommonAdServiceHandler", e.getMessage());
        }
        onTadStatusUpdate(jsonObject.toString());
    }

    /**
     * Unlike reportStartDetail, subType is always written here and there is no vid, current or
     * total.
     */
    public void reportStartById(String oid, int type, int subType, int duration) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("oid", oid);
            jsonObject.put("action", "start");
            jsonObject.put("type", type);
            jsonObject.put("subType", subType);
            if (duration > -1) {
                jsonObject.put("duration", duration);
            }
        } catch (Exception e) {
            AdLog.error("CommonAdServiceHandler", e.getMessage());
        }
        onTadStatusUpdate(jsonObject.toString());
    }

    public void reportEnd(long oid) {
        // A normal end: isSkip false and the empty error strings keep errCode and errMsg out of
        // the message.
        reportEndDetail(oid, false, "", "");
    }

    public void reportEndWithError(long oid, int errCode, String errMsg) {
        // isSkip is set true and the int code becomes a string, so errCode is always non-empty and
        // always written: oid 7, code 3, "timeout" gives
        // {"oid":"7","action":"end","isSkip":true,"errCode":"3","errMsg":"timeout"}.
        reportEndDetail(oid, true, errCode + "", errMsg);
    }

    /** 上报播放结束或者跳过 **/
    protected void reportEndDetail(long oid, boolean isSkip, String errCode, String errMsg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("oid", oid + "");
            jsonObject.put("action", "end");
            jsonObject.put("isSkip", isSkip);
            // Error fields are added only when non-empty, so a plain end carries just oid, action
            // and isSkip.
            if (!TextUtils.isEmpty(errCode)) {
                jsonObject.put("errCode", errCode);
            }
            if (!TextUtils.isEmpty(errMsg)) {
                jsonObject.put("errMsg", errMsg);
            }
        } catch (Exception e) {
            AdLog.error("CommonAdServiceHandler", e.getMessage());
        }
        onTadStatusUpdate(jsonObject.toString());
    }

    /**
     * Same message shape as reportEndDetail, but the oid string is written as given and isSkip and
     * error text come straight from the caller.
     */
    public void reportEndById(String oid, boolean isSkip, String errCode, String errMsg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("oid", oid);
            jsonObject.put("action", "end");
            jsonObject.put("isSkip", isSkip);
            if (!TextUtils.isEmpty(errCode)) {
                jsonObject.put("errCode", errCode);
            }
            if (!TextUtils.isEmpty(errMsg)) {
                jsonObject.put("errMsg", errMsg);
            }
        } catch (Exception e) {
            AdLog.error("CommonAdServiceHandler", e.getMessage());
        }
        onTadStatusUpdate(jsonObject.toString());
    }

    /** 上报暂停 **/
    public void reportPause(long oid) {
        // Pause and resume messages carry only oid and action.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("oid", oid + "");
            jsonObject.put("action", "pause");
        } catch (Exception e) {
            AdLog.error("CommonAdServiceHandler", e.getMessage());
        }
        onTadStatusUpdate(jsonObject.toString());
    }

    public void reportResume(long oid) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("oid", oid + "");
            jsonObject.put("action", "resume");
        } catch (Exception e) {
            AdLog.error("CommonAdServiceHandler", e.getMessage());
        }
        onTadStatusUpdate(jsonObject.toString());
    }
    
    @Override
    public boolean showCustomDialog(Activity context, String message, String uri, DialogInterface.OnClickListener listener, String okName, DialogInterface.OnClickListener onOkListener, DialogInterface.OnCancelListener onCancelListener) {
        return delegate.showCustomDialog(context, message, uri, listener, okName, onOkListener, onCancelListener);
    }

    @Override
    public Object getExtendInfo(String infoKey) {
        return delegate.getExtendInfo(infoKey);
    }

    @Override
    public Bitmap generateQRCode(int w, int h, int errorCorrectionLevel, String content) {
        return delegate.generateQRCode(w, h, errorCorrectionLevel, content);
    }
    
    // ----------------------------------------------------------------------
    
    private ShareRequest shareRequest = null;
    
    /**
     * Mutable holder filled field by field by the share methods; only shareType is fixed at
     * construction.
     */
    class ShareRequest {
        
        Activity activity;
        
        ShareType shareType;
        
        String title;
        
        String desc;
        
        String imageUrl;
        
        String targetUrl;
        
        boolean withPanel;
        
        AdServiceListener listener;
        
        ShareRequest(ShareType shareType) {
            this.shareType = shareType;
        }
    }
    
    /**
     * Records which of the three share entry points built the request.
     */
    enum ShareType {
        wxFriend,
        wxCircle,
        sharePanel
    }
    
    // ----------------------------------------------------------------------

    boolean active = false;
    private boolean enabled = false;
    /**
     * Target of all forwarding; protected so subclasses can reach the same wrapped handler.
     */
    protected TadServiceHandler delegate;
    
}
