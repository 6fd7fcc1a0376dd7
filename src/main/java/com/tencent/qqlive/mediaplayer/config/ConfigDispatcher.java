/*
 * Parses a JSON config and replaces the two static vkey URLs. The fields are volatile, so other
 * threads see a new value without locking.
 */
package com.tencent.qqlive.mediaplayer.config;

import com.tencent.qqlive.mediaplayer.utils.Logger;

import org.json.JSONObject;

/** Hands the server's player config to the request code: the vkey CGI urls ("vkey_url"...). */
public class ConfigDispatcher {
    public static volatile String vkeyUrl = "https://vv.video.local/getvkey";
    public static volatile String vkeyBackupUrl = "https://bkvv.video.local/getvkey";

    public static void dispatch(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // optString keeps the current value when a key is absent, so a partial config changes
            // only the keys it contains.
            vkeyUrl = obj.optString("vkey_url", vkeyUrl);
            vkeyBackupUrl = obj.optString("vkey_backup_url", vkeyBackupUrl);
        } catch (Exception e) {
            // Unparsable JSON leaves both URLs unchanged and is only logged.
            Logger.log("ConfigDispatcher.java", 0, 20, "MediaPlayerMgr", "dispatch: bad config " + e);
        }
    }
}
