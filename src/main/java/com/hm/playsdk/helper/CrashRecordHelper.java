/*
 * Persists playback state so it can be recovered after a crash and answers lookups through
 * feedback callbacks. A play event is serialized to JSON in persistent storage and read back into
 * a PlayEvent by handleEventIgnored. During play, saveCrashRecord writes one comma-joined record
 * of the current history entry, and loadCrashRecord turns it back into a ProgramRecord.
 * reportPlayEnd stores the finished history and then removes that record, and both save and load
 * must use the same key and field order. The remaining methods forward history and short-video
 * collect work to KidsDbManager and the user-data HTTP requests.
 */
package com.hm.playsdk.helper;

import android.text.TextUtils;

import com.app.cache.KidsDbManager;
import com.app.kids.program.PlayEvent;
import com.app.kids.program.RecordDb.HistoryRecord;
import com.app.kids.program.RecordDb.ProgramRecord;
import com.hm.playsdk.util.PlayUtil;
import com.lib.account.http.UserDataHttpRequests;
import com.lib.trans.event.EventParams;
import com.lib.util.DeviceInfo;
import com.lib.util.StorageUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashRecordHelper {
    // The carousel's play event is kept under this key plus its channel sid, and under the key alone as the latest.
    private static final String KEY_PLAY_EVENT = "key_cycle_play_event";

    /**
     * The history lookup result reaches the caller through feedback, not through a return value.
     */
    public static void postEvent(String eventName, EventParams.Feedback feedback) {
        KidsDbManager.getInstance().getHistoryRecord(eventName, feedback);
    }

    public static void handlePlayEvent(PlayEvent event) {
        try {
            // The JSON keys here must match the ones handleEventIgnored reads; a JSONException is
            // only logged, so neither stored key changes on failure.
            String content = new JSONObject().put("sid", event.sid).put("name", event.name).put("sourceIndex", event.sourceIndex)
                    .put("playType", event.playType).put("errorCount", event.errorCount).put("videoScale", event.videoScale)
                    .put("watchDuration", event.watchDuration).put("watchTime", event.watchTime).toString();
            // Both keys get the same content, so the bare key always holds the event for whichever
            // sid was handled most recently.
            StorageUtil.putPersistent(KEY_PLAY_EVENT + event.sid, content);
            StorageUtil.putPersistent(KEY_PLAY_EVENT, content);
        } catch (JSONException e) {
            PlayUtil.debugLog("CrashRecordHelper.handlePlayEvent", "" + e.getLocalizedMessage());
        }
    }

    /**
     * Like postEvent, this answers only through feedback, here from the short-video collect query.
     */
    public static void postEventTracked(String eventName, EventParams.Feedback feedback) {
        KidsDbManager.getInstance().getShortVideoCollect(eventName, feedback);
    }

    /** Answers the play event kept for the channel sid key ("" for the latest), or null when there is none. */
    public static void handleEventIgnored(String key, EventParams.Feedback feedback) {
        PlayEvent event = null;
        // A missing key yields the default "", which leaves event null.
        String content = StorageUtil.getPersistent(KEY_PLAY_EVENT + key, "");
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject json = new JSONObject(content);
                event = new PlayEvent();
                // The optString and optInt calls give "" or 0 for absent fields, so a stored event
                // that lacks a field still loads.
                event.sid = json.optString("sid");
                event.name = json.optString("name");
                event.sourceIndex = json.optInt("sourceIndex");
                event.playType = json.optInt("playType");
                event.errorCount = json.optInt("errorCount");
                event.videoScale = json.optInt("videoScale");
                event.watchDuration = json.optInt("watchDuration");
                event.watchTime = json.optString("watchTime");
            } catch (JSONException e) {
                // Malformed JSON is answered the same way as no stored event.
                event = null;
            }
        }
        // Code 0 and an empty message are always sent; the success flag is false exactly when
        // event is null.
        feedback.processFeedback(0, "", event != null, event);
    }

    public static void reportPlayEnd(HistoryRecord viewHistory) {
        // The history is saved locally with the true flag and sent remotely with no callback, and
        // then the crash record is dropped so loadCrashRecord returns null until the next save.
        KidsDbManager.getInstance().saveHistoryRecord(viewHistory, true);
        UserDataHttpRequests.requestAddHistory(viewHistory, null);
        clearCrashRecord();
    }

    public static void clearCrashRecord() {
        // This key is shared with saveCrashRecord and loadCrashRecord.
        StorageUtil.removePersistent("key_playing_crashrecord");
    }

    public static void saveCrashRecord(HistoryRecord bean) {
        // Twelve comma-joined fields; loadCrashRecord needs exactly 12 after split, so a comma
        // inside any string field makes the record unreadable.
        StorageUtil.putPersistent("key_playing_crashrecord", String.format("%s,%s,%d,%d,%s,%d,%s,%s,%s,%b,%d,%s", new Object[] { bean.sid, DeviceInfo.getAccountId(), bean.viewDuration
                , bean.duration, bean.episodeSid, System.currentTimeMillis(), bean.viewEpisode, bean.browseEpisode, ""
                , DeviceInfo.isLoginAccountSyncNeeded(), bean.playerType, bean.playSource}));
    }

    public static ProgramRecord loadCrashRecord() {
        try {
            String content = StorageUtil.getPersistent("key_playing_crashrecord", "");
            if (!TextUtils.isEmpty(content)) {
                if (content.length() > 0) {
                    ProgramRecord info = new ProgramRecord();
                    // The limit of -1 keeps trailing empty fields, such as an empty playSource, so
                    // a valid record still splits into 12 parts.
                    String[] array = content.split(",", -1);
                    // Fields are mapped by position into differently named ProgramRecord members,
                    // e.g. account id into tags and viewDuration into episodeCount; both methods
                    // must keep the same order.
                    if (null != array && array.length == 12) {
                        info.sid = array[0];
                        info.tags = array[1];
                        // A parse failure throws into the catch below and yields null.
                        info.episodeCount = Integer.parseInt(array[2]);
                        info.duration = Integer.parseInt(array[3]);
                        info.packageName = array[4];
                        info.time = Long.parseLong(array[5]);
                        info.year = array[6];
                        info.director = array[7];
                        info.area = array[8];
                        // parseBoolean never throws; any text other than "true" in any case gives
                        // false.
                        info.isSeries = Boolean.parseBoolean(array[9]);
                        info.position = Integer.parseInt(array[10]);
                        info.source = array[11];
                        return info;
                    }
                    // A record with the wrong field count returns null without logging.
                    return null;
                }
            }
        } catch (Exception e) {
            PlayUtil.debugLog("StorageHelper.getPlayCrashRecord", "" + e.getLocalizedMessage());
        }
        return null;
    }

    public static void reportPlayStatus(HistoryRecord viewHistory, boolean isCollect) {

        // Adding stores the whole history entry, while removing deletes by sid only.
        if(isCollect){
            KidsDbManager.getInstance().saveShortVideoCollect(viewHistory);
        }else{
            KidsDbManager.getInstance().deleteShortVideoCollect(viewHistory.sid);
        }

        // The remote request is sent for both add and remove, after the local database change.
        UserDataHttpRequests.requestShortVideoCollectOperation(isCollect,viewHistory.sid, viewHistory.tags, "", viewHistory.source,viewHistory.area,viewHistory.singer);
    }
}
