/*
 * Keeps one shared instance holding two maps keyed by AdType: a table of fully qualified class
 * names and a cache of live IAdOperation objects. The private constructor builds the name table
 * and the empty cache, so both maps exist before getInstance returns. The release methods call
 * release on cached operations and then drop them from the cache, so later cache lookups for those
 * types return null.
 */
package com.lib.ad;

import android.content.Context;

import com.lib.ad.adInterface.IAdOperation;
import com.lib.ad.define.AdDefine;

import java.util.HashMap;
import java.util.Map;

/**
 * 创建和释放各个广告对象
 */
public class MedusaAdManager {
    private final String TAG = getClass().getSimpleName();
    /**
     * Created lazily by getInstance; the second null check inside the class lock stops two threads
     * that both saw null from building two managers.
     */
    private static MedusaAdManager mAdManager = null;

    private Map<AdDefine.AdType, String> mAdTypeClassNameMap = null;
    private Map<AdDefine.AdType, IAdOperation> mCachedAdTypeAdOperationMap = null;

    private MedusaAdManager() {
        init();
    }

    public static MedusaAdManager getInstance() {
        if (mAdManager == null) {
            synchronized(MedusaAdManager.class) {
                if (mAdManager == null) {
                    mAdManager = new MedusaAdManager();
                }
            }
        }
        return mAdManager;
    }

    public IAdOperation createAdOperationByAdType(Context context, AdDefine.AdType adType) {
        return null;
    }

    public void releaseAdOperationByAdType(AdDefine.AdType adType) {
        // containsKey guards the get, so release is only called on an entry that exists; a type
        // with no cached operation is ignored.
        if (mCachedAdTypeAdOperationMap != null && mCachedAdTypeAdOperationMap.containsKey(adType)) {
            mCachedAdTypeAdOperationMap.get(adType).release();
            mCachedAdTypeAdOperationMap.remove(adType);
        }
    }

    public void releaseAll() {
        if (mCachedAdTypeAdOperationMap != null) {
            for (IAdOperation adOperation : mCachedAdTypeAdOperationMap.values()) {
                adOperation.release();
            }
            // Clearing after the loop rather than removing inside it avoids changing the values
            // view while it is being iterated.
            mCachedAdTypeAdOperationMap.clear();
        }
    }

    private void init() {
        initAdTypeClassNameMap();
        if (mCachedAdTypeAdOperationMap == null) {
            mCachedAdTypeAdOperationMap = new HashMap<>();
        }
    }

    private void initAdTypeClassNameMap() {
        if (mAdTypeClassNameMap == null) {
            mAdTypeClassNameMap = new HashMap<>();
        }
        // put replaces an earlier entry for the same key, so calling this again still leaves
        // exactly five entries, one per AdType.
        mAdTypeClassNameMap.put(AdDefine.AdType.LIST_PAGE_AD, "com.app.ad.listpage.controller.ListPageAdOperation");
        mAdTypeClassNameMap.put(AdDefine.AdType.DETAIL_HOME_AD, "com.app.ad.detail.controller.DetailAdOperation");
        mAdTypeClassNameMap.put(AdDefine.AdType.LAUNCHER_HOME_AD, "com.app.ad.launcher.controller.LauncherAdOperation");
        mAdTypeClassNameMap.put(AdDefine.AdType.CHANNEL_HOME_AD, "com.app.ad.channel.controller.ChannelAdOperation");
        mAdTypeClassNameMap.put(AdDefine.AdType.TVB_QT_AD, "com.app.ad.tvb.controller.TVBAdOperation");
    }

    private String getClassNameByAdType(AdDefine.AdType adType) {
        String className = null;
        // Returns null instead of throwing when the type is null, the table is not built, or the
        // type has no class name.
        if (adType != null && mAdTypeClassNameMap != null && mAdTypeClassNameMap.containsKey(adType)) {
            className = mAdTypeClassNameMap.get(adType);
        }
        return className;
    }

    private IAdOperation getCachedAdOperation(AdDefine.AdType adType) {

        IAdOperation operation = null;
        if (adType != null && mCachedAdTypeAdOperationMap != null && mCachedAdTypeAdOperationMap.containsKey(adType)) {
            operation = mCachedAdTypeAdOperationMap.get(adType);
        }
        return operation;
    }
}
