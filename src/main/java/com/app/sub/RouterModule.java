/*
 * Adds one step to BaseModule's caching: each URI it caches is also stored in the storage
 * manager's memory under a fixed router-params key. The memory-data id, timestamp and validity
 * accessors hold no state: the getters always return null, 0 and false, and the setters do
 * nothing.
 */
package com.app.sub;

import android.net.Uri;

import com.lib.core.CoreInitializer;
import com.lib.core.module.BaseModule;

/**
 * 路由参数缓存模块
 *
 */
public class RouterModule extends BaseModule {

    private static final String TAG = RouterModule.class.getName();


    private RouterModule() {
    }

    @Override
    public void cacheData(Uri uri) {
        super.cacheData(uri);
        // The base class caches first; the URI is then also kept in memory so other code can read
        // it by this key.
        CoreInitializer.getStorageManager().saveMemoryData("com.app.main.router.params", uri);
    }

    @Override
    public String getMemoryDataId() {
        return null;
    }

    @Override
    public void setMemoryDataId(String id) {
    }

    @Override
    public int getMemoryDataTimestamp() {
        return 0;
    }

    @Override
    public void setMemoryDataTimestamp(int timestamp) {
    }

    @Override
    public boolean isValidInSCache() {
        return false;
    }

    @Override
    public void setValidInSCache(boolean valid) {
    }


}
