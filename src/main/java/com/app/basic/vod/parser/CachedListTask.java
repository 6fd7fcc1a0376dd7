/*
 * Loads the locally stored short-video collection for the requested content type, converts it into
 * RouterInfo items and publishes them into two in-memory maps shared through the storage manager.
 * Both maps use siteCode plus contentType as the key: "KEY_LIST_INFO" holds paging metadata and
 * "KEY_LIST_PROG" holds the items, with the whole list stored as page 1. inputs must run before
 * doTask, because doTask reads the ChannelEntry saved there. outputs yields null, so callers read
 * the results from memory, and ProgramListEditor later edits and clears these same entries.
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

public class CachedListTask extends EventTask {

    ChannelEntry request;
    
    @Override
    public <Params> void inputs(Params params) {
        // The cast assumes callers pass a ChannelEntry; any other type throws ClassCastException
        // here.
        request = (ChannelEntry) params;
    }

    @Override
    public <TResult> TResult outputs() {
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean doTask() {
        boolean result = false;
        // A null result skips all caching and the task reports failure.
        Object source = KidsDbManager.getInstance().getShortVideoCollectByObject((Object) request.contentType, -1, (EventParams.Feedback) null);
        ArrayList<RouterInfo> pendingItems = new ArrayList<RouterInfo>();
        if (source != null) {
            pendingItems = VodTemplateHelper.convertToItems(source);
            if (pendingItems == null || pendingItems.size() == 0) {
                return false;
            }
            // Plain concatenation with no separator, so siteCode "a" and contentType "b" give the
            // key "ab".
            String cacheKey = request.siteCode + request.contentType;
            Object obj = CoreInitializer.getStorageManager().getMemoryData("KEY_LIST_INFO");
            Map<String, ExtraInfo> listInfoMap = null;
            if(obj == null) {
                listInfoMap = new HashMap<String, ExtraInfo>();
            } else {
                listInfoMap = (Map<String, ExtraInfo>) obj;
            }
            // Metadata is written once per key, except for the "collect" site, whose entry is
            // rebuilt on every run so its counts follow the current collection; with 5 items it
            // gets totalCount 5, pageSize 5, pageCount 1, currentPage 0 and offset 0.
            if(!listInfoMap.containsKey(cacheKey) || request.siteCode.equals("collect")) {
                ExtraInfo mExtraInfo = new ExtraInfo();
                mExtraInfo.totalCount = pendingItems.size();
                mExtraInfo.label = "";
                mExtraInfo.pageCount = 1;
                mExtraInfo.pageSize = pendingItems.size();
                mExtraInfo.offset = 0;
                mExtraInfo.currentPage = 0;
                
                listInfoMap.put(cacheKey, mExtraInfo);
                
                CoreInitializer.getStorageManager().saveMemoryData("KEY_LIST_INFO", listInfoMap);
            }
            
            Object programObj = CoreInitializer.getStorageManager().getMemoryData("KEY_LIST_PROG");
            Map<String, Map<Integer,ArrayList<RouterInfo>>> categoryProgramsMap = null;
            if (programObj == null) {
                categoryProgramsMap = new HashMap<String, Map<Integer, ArrayList<RouterInfo>>>();
            } else {
                categoryProgramsMap = (Map<String, Map<Integer, ArrayList<RouterInfo>>>) programObj;
            }
            if (!categoryProgramsMap.containsKey(cacheKey)) {
                categoryProgramsMap.put(cacheKey, new HashMap<Integer, ArrayList<RouterInfo>>());
            }
            
            Map<Integer, ArrayList<RouterInfo>> programs = categoryProgramsMap.get(cacheKey);
            // The full list always replaces page 1, the page that ProgramListEditor.removeItem
            // reads and edits.
            programs.put(1, pendingItems);
            categoryProgramsMap.put(cacheKey, programs);
            
            // Saved back even when the map came from memory, so a freshly created map becomes the
            // shared one.
            CoreInitializer.getStorageManager().saveMemoryData("KEY_LIST_PROG", categoryProgramsMap);
            
            result = true;
        } else {
            result = false;
        }
        
        return result;
    }

}
