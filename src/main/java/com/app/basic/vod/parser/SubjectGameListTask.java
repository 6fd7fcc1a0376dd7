/*
 * Reads the collected "subject_games" records from KidsDbManager, converts them to RouterInfo
 * items and publishes them as one list page. The list goes into two shared memory caches:
 * "KEY_LIST_INFO" holds paging metadata per key, and "KEY_LIST_PROG" maps each key to its pages.
 * The key is the entry's siteCode followed by its contentType, the same key VodSiteLoader uses for
 * its cache checks. The constructor stores the entry and the title, and doTask does all the work
 * in one pass, returning false when there are no records.
 */
package com.app.basic.vod.parser;

import com.app.basic.vod.VodTemplateHelper;
import com.app.cache.KidsDbManager;
import com.lib.app.model.AppConstants.ChannelRecord.ChannelEntry;
import com.lib.app.model.AppConstants.ExtraInfo;
import com.lib.app.model.AppConstants.RouterInfo;
import com.lib.core.CoreInitializer;
import com.lib.trans.event.EventParams;
import com.lib.trans.event.http.EventTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SubjectGameListTask extends EventTask {
    ChannelEntry site;
    String title;
    String result = "";

    public SubjectGameListTask(ChannelEntry site, String title) {
        super();
        this.site = site;
        this.title = title;
    }

    @Override
    public <Params> void inputs(Params params) {
    }

    @Override
    public <TResult> TResult outputs() {
        return (TResult) result;
    }

    @Override
    public boolean doTask() {
        boolean resule = false;

        Object temObj = null;
        // A null result from the database ends the task with false, and neither cache is touched.
        if ((temObj = KidsDbManager.getInstance().getCollectRecordByObject((Object) "subject_games", -1, (EventParams.Feedback) null)) != null) {
            ArrayList<RouterInfo> list = new ArrayList<RouterInfo>();
            // The list allocated just above is replaced by the conversion result, which may be
            // null. The next check covers both null and empty.
            list = VodTemplateHelper.convertToItems((ArrayList) temObj);
            if (list != null && list.size() != 0) {
                // siteCode first, then contentType. For example, "s1" and "game" give "s1game".
                // This order differs from the site-tree key, which puts contentType first.
                String p = site.siteCode + site.contentType;

                Map<String, ExtraInfo> infoMap;
                // The stored map is changed in place and saved again. When nothing is stored yet,
                // a fresh map is started.
                if ((temObj = CoreInitializer.getStorageManager().getMemoryData("KEY_LIST_INFO")) == null) {
                    infoMap = new HashMap<String, ExtraInfo>();
                } else {
                    infoMap = (Map<String, ExtraInfo>) temObj;
                }

                // Paging info is written when the key is new or when the record count has changed.
                if (!infoMap.containsKey(p) || infoMap.get(p).totalCount != list.size()) {
                    // Describes one page that holds every record. For example, 12 records give
                    // totalCount 12, pageSize 12, pageCount 1 and currentPage 0.
                    ExtraInfo tbOuter = new ExtraInfo();
                    tbOuter.totalCount = list.size();
                    tbOuter.label = "";
                    tbOuter.pageCount = 1;
                    tbOuter.pageSize = list.size();
                    tbOuter.currentPage = 0;
                    tbOuter.offset = 0;
                    infoMap.put(p, tbOuter);
                    CoreInitializer.getStorageManager().saveMemoryData("KEY_LIST_INFO", infoMap);
                }

                Map<String, Map<Integer, ArrayList<RouterInfo>>> allMap;
                if ((temObj = CoreInitializer.getStorageManager().getMemoryData("KEY_LIST_PROG")) == null) {
                    allMap = new HashMap<String, Map<Integer, ArrayList<RouterInfo>>>();
                } else {
                    allMap = (Map<String, Map<Integer, ArrayList<RouterInfo>>>) temObj;
                }

                // The first run for a key registers an empty page map, so the lookup below never
                // returns null.
                if (!allMap.containsKey(p)) {
                    Map<Integer, ArrayList<RouterInfo>> pageMap = new HashMap<Integer, ArrayList<RouterInfo>>();
                    allMap.put(p, pageMap);
                }

                Map<Integer, ArrayList<RouterInfo>> pageMap = allMap.get(p);
                // Page 1 is always overwritten with the freshly read list.
                pageMap.put(1, list);
                allMap.put(p, pageMap);
                // Saving the whole page map again keeps the cache current even when no map was
                // stored before this run.
                CoreInitializer.getStorageManager().saveMemoryData("KEY_LIST_PROG", allMap);
                resule = true;
            } else {
                resule = false;
            }
        } else {
            resule = false;
        }

        return resule;
    }

}
