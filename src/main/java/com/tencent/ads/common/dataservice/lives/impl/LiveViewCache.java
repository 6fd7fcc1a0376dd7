/*
 * Keeps cached live-view data in two tables, "c0v1" and "c1v1", of one SQLite file,
 * files/ad_cache/lview.db, and sends each save or load to one of them by request type. Each
 * table's DbCache is built the first time its synchronized getter runs, and is then reused. When a
 * DbCache reads a row, the stored bytes are read back with Java object deserialization and wrapped
 * in a CacheEntry that also carries the row time and extra data.
 */
package com.tencent.ads.common.dataservice.lives.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.adcore.utility.AdLog;
import com.tencent.ads.common.dataservice.DataCallback;
import com.tencent.ads.common.dataservice.DataRequest;
import com.tencent.ads.common.dataservice.cache.CacheResponse;
import com.tencent.ads.common.dataservice.cache.DataCache;
import com.tencent.ads.common.dataservice.cache.impl.CacheResult;
import com.tencent.ads.common.dataservice.cache.impl.SqliteCache;
import com.tencent.ads.common.dataservice.lives.LiveRequest;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.ObjectInputStream;

public class LiveViewCache implements DataCache {
	private static final String TAG = LiveViewCache.class.getSimpleName();
	private Context context;
    /**
     * Both caches stay null until their getter first runs. They then point at the same database
     * file, each through its own SQLiteDatabase handle, but at different tables.
     */
    private DbCache cacheV1;
    private DbCache cacheV2;
    
	public LiveViewCache(Context context)
	{
		this.context = context;
	}

    /**
     * 获取Database对象 v1
     */
    private synchronized SqliteCache getCacheV1() {
        if (cacheV1 == null) { // create when first time.
            File databaseFile = getCacheFile(context);
            SQLiteDatabase database = null;
            try {
                database = SQLiteDatabase.openOrCreateDatabase(databaseFile,null);
            } catch (Exception e) {
                // If the open fails, database stays null and the DbCache below is still built and
                // stored with it, so the open is not tried again on later calls.
                AdLog.error(TAG, "cannot open database " + databaseFile.getAbsolutePath(), e);
            }
            cacheV1 = new DbCache(database, "c0v1");
        }
        return cacheV1;
    }
    
    /**
     * Same steps as getCacheV1, but for table "c1v1".
     */
    private synchronized SqliteCache getCacheV2() {
        if (cacheV2 == null) {
            File databaseFile = getCacheFile(context);
            SQLiteDatabase database = null;
            try {
                database = SQLiteDatabase.openOrCreateDatabase(databaseFile,null);
            } catch (Exception e) {
                AdLog.error(TAG, "cannot open database " + databaseFile.getAbsolutePath(), e);
            }
            cacheV2 = new DbCache(database, "c1v1");
        }
        return cacheV2;
    }
    
    /**
     * Creates files/ad_cache/ under the app files dir if it is absent, ignoring the mkdirs result,
     * and returns lview.db inside it; the database file itself is created by openOrCreateDatabase,
     * not here.
     */
    public static File getCacheFile(Context context) {
        String rootPath = context.getFilesDir() + File.separator + "ad_cache" + File.separator;
        File rootDir = new File(rootPath);
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }
        return new File(rootPath, "lview.db");
    }
    
    /**
     * A LiveRequest with isPrefetch() true goes to the "c0v1" cache; a non-prefetch LiveRequest
     * and any other request type go to "c1v1".
     */
    private DataCache selectCache(DataRequest request) {
        DataCache cache = null;
        if (request instanceof LiveRequest) {
            if (((LiveRequest)request).isPrefetch()) {
                cache = getCacheV1();
            } else {
                cache = getCacheV2();
            }
        } else {
            cache = getCacheV2();
        }
        return cache;
    }

    @Override
    public boolean save(DataRequest request, Object requestResultData, String content, long responseTime) {
        return selectCache(request).save(request, requestResultData, content, responseTime);
    }

    @Override
    public void load(DataRequest request, DataCallback<DataRequest, CacheResponse> callback) {
        selectCache(request).load(request, callback);
    }
    
    @Override
    public void load(DataRequest request, DataCallback<DataRequest, CacheResponse> callback, boolean expire) {
        selectCache(request).load(request, callback, expire);
    }

    /**
     * Inner, non-static class, so query can call the outer toItem and deserialize.
     */
    class DbCache extends SqliteCache {
        /**
         * @param database 数据库
         * @param table 表的名字
         */
        public DbCache(SQLiteDatabase database, String table) {
            super(database, table);
        }
        
        @Override
        public CacheResult query(DataRequest request) {
            CacheResponse response = super.query(request);

            // No stored bytes: the entry keeps only the response time, with bytes, extra, error
            // and object all null.
            if (response.result() == null) {
                return new CacheEntry(response.time(), null, null, null, null);
            }
            
            return toItem(request, response);
        }
    }
    
    /**
     * Returns null on any failure, including null or corrupt bytes; the failure is logged and
     * never thrown to the caller.
     */
    protected Object deserialize(byte[] bytes) {
        Object obj = null;
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            ObjectInputStream ois = new ObjectInputStream(bais);
            obj = ois.readObject();
        } catch (Throwable t) {
            AdLog.error(TAG, "deserialize object from bytes failed", t);
        }
        return obj;
    }

    /**
     * A result that is not a byte[] throws ClassCastException here and becomes an entry holding
     * only the time and the error. Bytes that fail to deserialize do not throw, because
     * deserialize returns null, so the entry then has bytes and extra but a null object.
     */
    protected CacheEntry toItem(DataRequest request, CacheResponse response) {
        CacheEntry entry;
        try {
            byte[] bytes = (byte[])response.result();
            Object cache = deserialize(bytes);
            entry = new CacheEntry(response.time(), (byte[])response.result(), response.extra(), null, cache);
        } catch (Throwable e) {
            entry = new CacheEntry(response.time(), null, null, e, null);
        }
        return entry;
    }
}
