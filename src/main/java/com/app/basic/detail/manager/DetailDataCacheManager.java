/*
 * Keeps two separate caches for detail screens. The first is per-key entries, each holding a
 * snapshot of the current detail info together with a layout list. A stack of keys records push
 * order, and releaseEntry only drops an entry once its last occurrence leaves the stack. When the
 * stack is empty, it releases the detail-home ad operations. The second is a map of program
 * layouts by key, filled once from stored file data on a background task and replaced by the
 * server's all-layouts response.
 */
package com.app.basic.detail.manager;

import android.text.TextUtils;

import com.app.basic.detail.helper.DetailUtils;
import com.app.basic.detail.model.DetailInfo;
import com.app.basic.detail.model.ProgramDetailInfo;
import com.app.basic.detail.request.DetailRequests;
import com.app.basic.detail.parse.ProgramLayoutParser;
import com.lib.ad.MedusaAdManager;
import com.lib.ad.define.AdDefine;
import com.lib.core.CoreInitializer;
import com.lib.trans.event.EventParams;
import com.lib.trans.event.http.EventResult;
import com.lib.util.BackgroundTask;
import com.lib.util.CollectionUtils;
import com.lib.util.DeviceInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class DetailDataCacheManager {

    private static final String TAG = "DetailDataCacheManager";
    public static final String CACHE_KEY_LAYOUTS = "detail_layouts_cache";

    private static DetailDataCacheManager instance;
    /**
     * Keys in push order; the same key can be pushed more than once, and each push needs its own
     * releaseEntry before the entry is removed.
     */
    private Stack<String> keyStack = new Stack();
    private Map<String, CacheEntry> cacheEntries = new HashMap();

    /**
     * Set only by a server response with code 200 or -501; once true, stored-file results are
     * ignored and loadProgramLayouts does nothing further.
     */
    private boolean allProgramLayoutsLoaded = false;
    /**
     * Guards the stored-file read so it is dispatched at most once per instance, even though the
     * network request is sent on every call until loading succeeds.
     */
    private boolean cacheLoadStarted = false;
    private Map<String, List<DetailInfo>> programLayouts = new HashMap();

    /**
     * Created lazily on first call; no method here clears it, so the same instance and its caches
     * persist.
     */
    public static DetailDataCacheManager getInstance() {
        if (instance == null) {
            instance = new DetailDataCacheManager();
        }
        return instance;
    }

    public boolean hasEntry(String key) {
        return this.cacheEntries.containsKey(key);
    }

    public DetailDataCacheManager.CacheEntry getEntry(String key) {
        return this.cacheEntries.get(key);
    }

    /**
     * The detail info is taken from DetailDataManager at the moment of the call, so that manager
     * should already hold the program's info. An empty key or null layouts adds nothing, and
     * re-adding an existing key replaces its entry but still pushes another stack copy.
     */
    public void addEntry(String key, List<DetailInfo> layouts) {
        if (!TextUtils.isEmpty(key) && layouts != null) {
            DetailDataCacheManager.CacheEntry entry = new DetailDataCacheManager.CacheEntry();
            entry.detailInfo = DetailDataManager.getInstance().getDetailInfo();
            entry.layouts = layouts;
            this.cacheEntries.put(key, entry);
            this.keyStack.push(key);
        }
    }

    /**
     * Only an existing key with a non-null entry is changed; an unknown key is ignored rather than
     * added.
     */
    public void updateEntryLayouts(String key, List<DetailInfo> layouts) {
        if (this.cacheEntries.containsKey(key) && this.cacheEntries.get(key) != null) {
            DetailDataCacheManager.CacheEntry entry = this.cacheEntries.get(key);
            if (entry == null) {
                this.addEntry(key, layouts);
            } else {
                entry.layouts = layouts;
                this.cacheEntries.put(key, entry);
            }
        }

    }

    /**
     * Replaces the info of an existing entry in place; an unknown key does nothing.
     */
    public void updateEntryInfo(String key, ProgramDetailInfo info) {
        if (this.cacheEntries.containsKey(key)) {
            DetailDataCacheManager.CacheEntry entry = this.cacheEntries.get(key);
            entry.detailInfo = info;
            this.cacheEntries.put(key, entry);
        }
    }

    /**
     * Only a key on top of the stack is popped; any other key leaves the stack unchanged. Example:
     * with stack [A, B, A], releaseEntry("A") pops to [A, B] and keeps A's entry because A is
     * still below; a second releaseEntry("A") does nothing since B is on top.
     */
    public void releaseEntry(String key) {
        if (this.keyStack.isEmpty()) {
            MedusaAdManager.getInstance().releaseAdOperationByAdType(AdDefine.AdType.DETAIL_HOME_AD);
        } else {
            if (TextUtils.equals(this.keyStack.peek(), key)) {
                this.keyStack.pop();
                if (!this.keyStack.contains(key)) {
                    this.cacheEntries.remove(key);
                }
            }

            if (this.keyStack.isEmpty()) {
                MedusaAdManager.getInstance().releaseAdOperationByAdType(AdDefine.AdType.DETAIL_HOME_AD);
            }
        }

    }

    public class CacheEntry {
        public ProgramDetailInfo detailInfo;
        public List<DetailInfo> layouts;

        public CacheEntry() {
        }
    }

    /**
     * A missing or empty list for the key falls back to the "default" entry, which may itself be
     * absent and yield null.
     */
    public List<DetailInfo> getProgramLayout(String key) {
        List<DetailInfo> layouts = this.programLayouts.get(key);
        return CollectionUtils.isEmpty(layouts) ? this.programLayouts.get("default") : layouts;
    }

    /**
     * The background file read and the network request run independently, so either may fill
     * programLayouts first; the flag checks below keep the server result from being overwritten by
     * the file.
     */
    public void loadProgramLayouts() {
        DetailUtils.removeDetailInfo("DetailDataCacheManager", "loadProgramLayoutCacheAndRefresh : " + this.allProgramLayoutsLoaded);
        if (!this.allProgramLayoutsLoaded) {
            if (!this.cacheLoadStarted) {
                this.cacheLoadStarted = true;
                BackgroundTask task = new BackgroundTask() {
                    public boolean doTask() {
                        Object fileData = CoreInitializer.getStorageManager().getFileData("detail_layouts_cache");
                        if (fileData instanceof String) {
                            ProgramLayoutParser parser = new ProgramLayoutParser(ProgramLayoutParser.MODE_ALL);
                            Map<String, List<DetailInfo>> layouts = parser.parseLocalLayouts((String) fileData);
                            // Rechecked inside the task because the server response may have
                            // arrived while the file was being parsed; an empty parse result
                            // leaves the current map untouched.
                            if (!DetailDataCacheManager.this.allProgramLayoutsLoaded && !layouts.isEmpty()) {
                                DetailDataCacheManager.this.programLayouts.clear();
                                DetailDataCacheManager.this.programLayouts.putAll(layouts);
                                DetailUtils.removeDetailInfo("DetailDataCacheManager", "load cache program layouts success");
                            }
                        }

                        return false;
                    }
                };
                DeviceInfo.dispatchEvent(task);
            }

            DetailRequests.requestLayoutAll(new EventParams.Feedback() {
                public <T> void processFeedback(int id, String message, boolean success, T data) {
                    if (success && data != null && data instanceof EventResult) {
                        EventResult result = (EventResult) data;
                        if (result != null) {
                            DetailUtils.removeDetailInfo("DetailDataCacheManager", "requestAllProgramLayout : " + result.code);
                            // A 200 with null or empty data still marks loading done but keeps
                            // whatever layouts the stored file supplied.
                            if (200 == result.code) {
                                DetailDataCacheManager.this.allProgramLayoutsLoaded = true;
                                if (result.data != null && !((Map) result.data).isEmpty()) {
                                    DetailDataCacheManager.this.programLayouts.clear();
                                    DetailDataCacheManager.this.programLayouts.putAll((Map) result.data);
                                }
                            } else if (-501 == result.code) {
                                DetailDataCacheManager.this.allProgramLayoutsLoaded = true;
                                DetailDataCacheManager.this.programLayouts.clear();
                            }
                        }
                    }

                }
            });
        }

    }
}
