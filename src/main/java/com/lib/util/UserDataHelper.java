/*
 * Empties the memory cache and asks for the history and collection data to be fetched again. The
 * two steps are separate calls, so callers choose their order.
 */
package com.lib.util;

import com.app.cache.MemoryCacheHelper;
import com.lib.account.http.UserDataHttpRequests;

/**
 * The user's records that the pages show from memory (history and collections): cleared when the
 * account changes, then loaded again from the records database.
 */
public class UserDataHelper {
    private static final UserDataHelper instance = new UserDataHelper();

    public static UserDataHelper getInstance() {
        return instance;
    }

    public void clear() {
        // Clears everything in the cache, not only the user's records.
        MemoryCacheHelper.getInstance().clearAll();
    }

    public void reload() {
        UserDataHttpRequests.requestDataUpdate("KEY_MEMBER_MARKCODE_HISTORY");
        UserDataHttpRequests.requestDataUpdate("KEY_MEMBER_MARKCODE_COLLECT");
    }
}
