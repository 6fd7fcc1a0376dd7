/*
 * Edits the in-memory list caches that CachedListTask fills, both using the same cacheKey.
 * removeItem deletes one item from page 1 of the cached list, drops its collect record locally and
 * on the server, and lowers the stored total. clearCache discards both entries for a key.
 */
package com.app.basic.vod.parser;

import android.text.TextUtils;

import com.app.cache.KidsDbManager;
import com.lib.account.http.UserDataHttpRequests;
import com.lib.app.model.AppConstants.ExtraInfo;
import com.lib.app.model.AppConstants.RouterInfo;
import com.lib.core.CoreInitializer;

import java.util.ArrayList;
import java.util.Map;

public class ProgramListEditor {
    @SuppressWarnings("unchecked")
    public static void removeItem(String cacheKey, int position) {
        Map<String, Map<Integer, ArrayList<RouterInfo>>> categoryProgramsMap = (Map<String, Map<Integer, ArrayList<RouterInfo>>>) CoreInitializer.getStorageManager().getMemoryData(
                "KEY_LIST_PROG");
        Map<Integer, ArrayList<RouterInfo>> programs = categoryProgramsMap.get(cacheKey);
        ArrayList<RouterInfo> list = programs.get(1);
        // sid and contentType are read before the removal, because afterwards the index no longer
        // points at this item.
        String sid = list.get(position).sid;
        String ctype = list.get(position).contentType;
        list.remove(position);
        // Items without a sid are only removed from memory; no database or server call is made.
        if(!TextUtils.isEmpty(sid)) {
            KidsDbManager.getInstance().deleteShortVideoCollect(sid);
            UserDataHttpRequests.requestShortVideoCollectOperation(false, sid, "", "", "", ctype, "");
        }
        Map<String, ExtraInfo> listInfoMap = (Map<String, ExtraInfo>) CoreInitializer.getStorageManager().getMemoryData("KEY_LIST_INFO");
        if(listInfoMap != null) {
            if(listInfoMap.get(cacheKey) != null) {
                // The metadata object is changed in place, so totalCount 5 becomes 4 while
                // pageSize stays as it was.
                listInfoMap.get(cacheKey).totalCount = listInfoMap.get(cacheKey).totalCount - 1;
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static void clearCache(String cacheKey) {
        Map<String, Map<Integer, ArrayList<RouterInfo>>> categoryProgramsMap = (Map<String, Map<Integer, ArrayList<RouterInfo>>>) CoreInitializer.getStorageManager().getMemoryData(
                "KEY_LIST_PROG");
        categoryProgramsMap.remove(cacheKey);
        Map<String, ExtraInfo> listInfoMap = (Map<String, ExtraInfo>) CoreInitializer.getStorageManager().getMemoryData("KEY_LIST_INFO");
        listInfoMap.remove(cacheKey);
    }
}
