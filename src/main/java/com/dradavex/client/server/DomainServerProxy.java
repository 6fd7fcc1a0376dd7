/*
 * Singleton front end to a DomainCache for domain lookups, created by init from the first context
 * it gets. get returns a cached domain, unless checkDomain returns true for it. In that case it
 * queues a detect broadcast and returns the built-in default from DomainDefault instead.
 * getAndPost does the same check but returns null in that case and broadcasts only when the cache
 * reports that detection is needed. Detection runs on DomainExecutor and sends a broadcast
 * carrying the key.
 */
package com.dradavex.client.server;

import android.content.Context;
import android.content.Intent;

import com.dradavex.client.cache.DomainCache;
import com.dradavex.define.DomainDefault;
import com.dradavex.thread.DomainExecutor;
import com.dradavex.util.DomainLog;
import com.dradavex.util.DomainUtil;

/**
 * 域名接口 代理
 */
public class DomainServerProxy {
    private Context mContext;

    private static DomainServerProxy mDomainServerProxy;
    private DomainCache mCache;

    public static DomainServerProxy getInstance() {
        // The second check inside the lock skips creation when another thread made the instance
        // first.
        if (mDomainServerProxy == null) {
            synchronized (DomainServerProxy.class) {
                if (mDomainServerProxy == null) {
                    mDomainServerProxy = new DomainServerProxy();
                }
            }
        }
        return mDomainServerProxy;
    }

    private DomainServerProxy() {
    }

    public synchronized void init(Context context) {

        // Only the first context is kept; later calls do nothing until release clears mContext.
        if (mContext == null) {
            this.mContext = context;
            mCache = new DomainCache(mContext);
        }

    }

    public String get(String key) {
        DomainLog.d("DomainClient", "get key:" + key);
        String defaultDomain = null;

        // With no cache yet, or a disabled cache, the lookup goes straight to the built-in
        // default.
        if (mCache != null && mCache.isEnable()) {
            defaultDomain = mCache.get(key);

            if (DomainUtil.checkDomain(defaultDomain)) {
                DomainLog.d("DomainClient", "refresh domain:" + key);
                DomainExecutor.getExecutor().execute(new DetectTask(key));
            } else {
                return defaultDomain;
            }
        }

        // Gives null for a key DomainDefault does not know.
        defaultDomain = DomainDefault.getDefaultDomain(key);

        return defaultDomain;
    }

    /**
     * 获取域名
     *
     * @param key    业务key
     * @param paramsGet get 参数
     * @param state    请求类型
     */
    public String getAndPost(String key, String paramsGet, int state) {
        DomainLog.d("DomainClient", "get key:" + key + " state:" + state);

        String domain = null;

        if (mCache != null && mCache.isEnable()) {
            domain = mCache.get(key, paramsGet, state);

            if (DomainUtil.checkDomain(domain)) {

                if (mCache.isNeedDetect(key)) {
                    DomainLog.d("DomainClient", "get and post refresh domain:" + key);
                    DomainExecutor.getExecutor().execute(new DetectTask(key));
                }

                // Unlike get, there is no default fallback here, so the caller receives null.
                domain = null;
            }
        }

        return domain;
    }

    /**
     * 域名缓存是否开启
     */
    public boolean isCacheEnable() {
        return mCache != null && mCache.isEnable();
    }

    /**
     * 释放
     */
    public void release() {

        if (mContext != null) {

            if (mCache != null) {
                mCache.release();
            }

            // Clearing the context makes any DetectTask still queued skip its broadcast, and lets
            // a later init build a new cache.
            mContext = null;
        }

    }

    private class DetectTask implements Runnable {
        private String domainKey;

        public DetectTask(String domainKey) {
            this.domainKey = domainKey;
        }

        @Override
        public void run() {

            // The context is checked when the task runs, not when it is queued, because release
            // may have happened in between.
            if (mContext != null) {
                Intent intent = new Intent("com.domain.medusa.DomainService");
                intent.putExtra("domainKey", domainKey);
                mContext.sendBroadcast(intent);
            }

        }
    }

}
