/*
 * Sends play-history and favourite events as broadcasts. Each method fills a Bundle with a "Mode"
 * string and a "Data" JSON string, wraps the Bundle in an Intent with one fixed action, and sends
 * it through PlaySDK's current activity. The helper is a lazily created singleton that holds no
 * state beyond its instance. When no activity is current, nothing is sent and the caller is not
 * told; JSON and other exceptions are caught and only logged.
 */
package com.hm.playsdk.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.hm.playsdk.PlaySDK;
import com.lib.service.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class BroadcastHelper {

    private final static String TAG = "BroadCastHelper";
    /**
     * Created on the first getInstance call; the second null check inside the lock stops two
     * threads that both saw null from each creating an instance.
     */
    private static BroadcastHelper instance;

    public static BroadcastHelper getInstance() {
        if (instance == null) {
            synchronized (BroadcastHelper.class) {
                if (instance == null) {
                    instance = new BroadcastHelper();
                }
            }
        }
        return instance;
    }

    private BroadcastHelper() {

    }

    /**
     * isStart picks the "playStart" or "playEnd" mode. Only an end event carries the caller's
     * duration and play time; a start event sends 0 for both.
     */
    public void sendHistoryBroadcast(boolean isStart, String aExtendIntentUrl, String aduration, String aplayTime, String aSid, String title, String aPicurl) {
        Bundle bundle = new Bundle();
        JSONObject json = new JSONObject();
        try {
            if (isStart) {
                bundle.putString("Mode", "playStart");
                json.put("Duration", 0);
                json.put("PlayTime", 0);
            } else {
                bundle.putString("Mode", "playEnd");
                json.put("Duration", aduration);
                json.put("PlayTime", aplayTime);
            }
            // The link is a plain query string: content type "movie" and sid "42" give
            // "page=detail&contentType=movie&sid=42". Values are concatenated as given, and a null
            // becomes "null".
            json.put("Link_data", "page=detail&contentType=" + aExtendIntentUrl + "&sid=" + aSid);
            json.put("Id", aSid);
            json.put("Title", title);
            json.put("PicUrl", aPicurl);
            json.put("ContentType", aExtendIntentUrl);
            long currentTime = Logger.getInstance().getCurrentTime();
            // The timestamp from the logger is stored as a decimal string, not as a JSON number.
            json.put("HistoryTime", currentTime + "");
            json.put("Action", "moretvkids.action.applaunch");
            bundle.putString("Data",
                    json.toString());
            Intent intent = new Intent(
                    "com.quadarix.broadcast");
            intent.putExtras(bundle);
            Activity activity = PlaySDK.getCurrentActivity();
            if (activity != null) {
                activity.sendBroadcast(intent);
            }
        } catch (Exception e) {
            PlayUtil.debugLog(TAG, "sendHistoryBroadcast error");
        }
    }

    /**
     * Builds the same kind of broadcast as the history event, but with a "collectAdd" or
     * "collectRemove" mode and no timing fields. The link is built from the content type and pid.
     */
    public void sendCollectBroadcast(boolean isAdd, String aPid, String title, String aPicurl, String aContentType) {
        Bundle collectBundle = new Bundle();
        JSONObject json = new JSONObject();
        try {
            if (isAdd) {
                collectBundle.putString("Mode", "collectAdd");
            } else {
                collectBundle.putString("Mode", "collectRemove");
            }
            json.put("Id", aPid);
            json.put("Title", title);
            json.put("PicUrl", aPicurl);
            json.put("ContentType", aContentType);
            json.put("Action", "moretvkids.action.applaunch");
            json.put("Link_data", "page=detail&contentType=" + aContentType + "&sid=" + aPid);
            collectBundle.putString("Data",
                    json.toString());
            Intent collectintent = new Intent(
                    "com.quadarix.broadcast");
            collectintent.putExtras(collectBundle);
            Activity activity = PlaySDK.getCurrentActivity();
            if (activity != null) {
                activity.sendBroadcast(collectintent);
            }
        } catch (Exception e) {
            PlayUtil.debugLog("sendCollectBroadcast", "sendCollectBroadcast error");
        }
    }

    private void sendCollectRemoveByTypeBroadcast(String aType){
        Bundle collectBundle = new Bundle();
        JSONObject json = new JSONObject();
        try {

            collectBundle.putString("Mode", "collectRemoveByType");
            json.put("ContentType", aType);
            collectBundle.putString("Data",
                    json.toString());
            Intent collectintent = new Intent(
                    "com.quadarix.broadcast");
            collectintent.putExtras(collectBundle);
            Activity activity = PlaySDK.getCurrentActivity();
            if (activity != null) {
                activity.sendBroadcast(collectintent);
            }
        } catch (JSONException e) {
            PlayUtil.debugLog("sendCollectBroadcast", "sendCollectBroadcast error");
        }
    }
}
