/*
 * Keeps per-play analytics state in one singleton: a BIAction per sid, a list of PlayReport
 * records, and the common and extra param maps that reporters copy into their events. reset drops
 * the instance, so the next getInstance starts with everything empty. The action map, record list
 * and extra map are created on first use.
 */
package com.hm.playsdk.stats;

import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.define.PlaySource;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.util.PlayUtil;
import com.belravex.prepare.parse.UrlParseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 管理类
 */
public class BIActionManager {
    private static BIActionManager instance;
    private Map<String, BIAction> actions;
    private List<PlayReport> playRecords;
    private Map<String, String> commonParams;
    private Map<String, String> extraParams;

    public BIActionManager() {
    }

    public static BIActionManager getInstance() {
        if (instance == null) instance = new BIActionManager();
        return instance;
    }

    public static void reset() {
        instance = null;
    }

    /**
     * Looks up the action by the sid of the current play data in PlayInfoCenter.
     */
    public BIAction getCurrentBIAction() {
        PlayData data = PlayInfoCenter.getPlayData();
        return getBIAction(data.getSid());
    }

    public BIAction getBIAction(String id) {
        if (actions == null) actions = new HashMap<>();
        BIAction action = actions.get(id);
        // A missing id creates and stores a new action, so this never returns null.
        if (action == null) action = createBIAction(id);
        PlayUtil.criticalLog("get BIaction from " + id);
        return action;
    }

    /**
     * Replaces any action already stored under id, so its timings start over.
     */
    public BIAction createBIAction(String id) {
        if (actions == null) actions = new HashMap<>();
        BIAction action = new BIAction();
        actions.put(id, action);
        return action;
    }

    public PlayReport getLatestRecord() {
        return obtainRecord(false);
    }

    /**
     * Returns the last record while it still belongs to the current source. A new record is
     * appended when the list is empty, when reNew is true, or when the last record's flags differ
     * from the source hash code; for example, after setRecordState writes another value into
     * flags, the next getLatestRecord starts a new record.
     */
    public PlayReport obtainRecord(boolean reNew) {
        PlaySource source = PlayInfoCenter.getPlayParams().getCurrentItem();
        if (playRecords == null) playRecords = new ArrayList<>();
        PlayReport current;
        if (playRecords.size() == 0) {
            current = source.createSpec();
            playRecords.add(current);
        } else {
            if (reNew) {
                current = source.createSpec();
                playRecords.add(current);
            } else {
                current = playRecords.get(playRecords.size() - 1);
                if (current.flags != source.hashCode()) {
                    current = source.createSpec();
                    playRecords.add(current);
                }
            }
        }
        return current;
    }

    /**
     * Overwrites the flags of the last record. obtainRecord compares flags with the source hash
     * code, so any other value makes the next lookup append a fresh record.
     */
    public void setRecordState(int s) {
        if (playRecords == null || playRecords.size() <= 0) return;
        PlayReport cc = playRecords.get(playRecords.size() - 1);
        cc.flags = s;
    }

    /**
     * Copies only the listed keys that commonParams holds; with no common params it adds nothing.
     */
    public void fillParams(Map<String, String> target, String[] keys) {
        if (commonParams == null) return;
        for (String key : keys) {
            if (commonParams.containsKey(key)) target.put(key, commonParams.get(key));
        }
    }

    /**
     * When ADD_INFO is not stored, it is taken from UrlParseHelper; with no extra params map at
     * all, not even that is added.
     */
    public void fillExtraParams(Map<String, String> target, String[] keys) {
        if (extraParams == null) return;
        for (String key : keys) {
            if (extraParams.containsKey(key)) target.put(key, extraParams.get(key));
            else if (ReportParams.ADD_INFO.equals(key))
                target.put(key, UrlParseHelper.getInstance().getExtraInfo());
        }
    }

    public Object getCommonParam(String key) {
        return commonParams != null ? commonParams.get(key) : null;
    }

    /**
     * Ignored until setCommonParams supplies a map, because this class never creates that map
     * itself.
     */
    public void putCommonParam(String key, String value) {
        if (commonParams != null) commonParams.put(key, value);
    }

    /**
     * Keeps the caller's map object, so later changes made by either side are shared.
     */
    public void setCommonParams(Map<String, String> data) {
        commonParams = data;
    }

    public void clearCommonParams() {
        commonParams = null;
    }

    public void clearRecords() {
        if (playRecords != null) playRecords.clear();
    }

    public void clearActions() {
        if (actions != null) actions.clear();
    }

    /**
     * Creates the extra params map on the first call; fillExtraParams reads the values stored
     * here.
     */
    public void setScriptInfo(String script, String auto_version, String add_info) {
        if (extraParams == null) extraParams = new HashMap<>();
        extraParams.put(ReportParams.LUASCRIPT, script);
        extraParams.put(ReportParams.AUTO_VERSION, auto_version);
    }

}
