/*
 * Wraps a shared VideoParserInner with an optional pre-parse cache of results keyed by page URL.
 * Most public methods forward to the inner parser. When caching is on, parse answers from the
 * cache where it can, and stale hits are queued again. A HandlerThread created in Init works
 * through a queue of PageInfo one item at a time. Each item is parsed through a pooled
 * ProxyParseCallback, which stores successes, queues failures again up to a retry limit and starts
 * the next item. Init must run before any caching call, because mRefeshHandler stays null until
 * then.
 */
package com.belravex.videoParser;

import android.content.Context;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.belravex.videoParser.ad.AdPolicy;
import com.belravex.videoParser.callback.IParseCallback;
import com.belravex.videoParser.callback.IParseCallback.ErrorType;
import com.belravex.videoParser.callback.IParseCallback.ParseType;
import com.belravex.videoParser.result.ParsedResultInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class VideoParser {
    public static final String DEVICE_MORETV = "whitecat_tencent";
    public static final String DEVICE_SUMMERTV = "summertv";
    public static final String DEVICE_YOUKU = "youku";
    public static final String DEVICE_KIDSEDU = "kidsedu";

    /**
     * Feature flags are distinct powers of two, passed unchanged to setFeatureEnabled and
     * hasFeature on the inner parser.
     */
    public static final int FEATURE_TENCENT_SDK = 1;
    public static final int FEATURE_SOHU_SDK  = 2;
    public static final int FEATURE_PPTV_SDK  = 4;
    public static final int FEATURE_IQIYI_SDK = 8;
    public static final int FEATURE_VIDEO_SEGMENTATION = 16;
    public static final int FEATURE_YOUKU = 64;

    /**
     * mCacheEnabled gates every caching path. mCacheFeatureChanged records that setCacheEnabled
     * was called, so Init will not override that explicit choice.
     */
    private boolean mCacheEnabled = false;
    private boolean mCacheFeatureChanged = false;

    private static VideoParserInner sVideoParserInner;

    public static String TAG = "VideoParser";
    private static boolean DEBUG = true;

    private static VideoParser sInstance = new VideoParser();

    /**
     * sInstance is created eagerly, but the inner singleton is fetched on the first call here.
     * Every instance method relies on sVideoParserInner being set this way first.
     */
    public static VideoParser GetInstance() {
        if (sVideoParserInner == null) {
            sVideoParserInner = VideoParserInner.GetInstance();
        }
        return sInstance;
    }

    private static final int MESSAGE_CACHE_TIMEOUT = 1;
    private static final int MESSAGE_REFESH = 2;
    private static final int MESSAGE_CACHE_NEXT = 3;
    private static final int MESSAGE_CLEAR_CACHE = 4;

    /**
     * MAX_CACHE_COUNT is handed to the result map in Init. MAX_RETRY_TIMES bounds how often a
     * failed page is queued again.
     */
    private static final int MAX_CACHE_COUNT = 20;
    private static final int MAX_RETRY_TIMES = 2;

    private static final int CACHE_TIMEOUT = 15000; // 已经占据最大动作，如超时也应该认可一次失败，以便释放出解析空间给下一个请求
    /**
     * A refresh pass runs every 1,200,000 ms. A cache hit older than 10,000 ms is still served,
     * but it is also queued at the front for a new parse.
     */
    private static final int CACHE_REFESH_DURATION = 20 * 60 * 1000;
    private static final int CACHE_EXPIRE_TIME = 10 * 1000;

    /**
     * Keys use PageInfo equality, which compares only pageUrl. Two PageInfo for the same URL with
     * different authInfo therefore share one record.
     */
    private MruLinkedHashMap<PageInfo, CacheRecord> mParsedResultCache = new MruLinkedHashMap<>(40, 0.75f, true);

    private Handler mRefeshHandler;
    /**
     * True while one queued parse is running, guarded by the VideoParser monitor. cacheNext posts
     * MESSAGE_CACHE_NEXT only when this is false, so at most one queued parse runs at a time.
     */
    private boolean mIsCaching = false;
    /**
     * Holds the callback of the queued parse now running. The timeout handler can then clear its
     * caching flag, so a late result does not call onCacheFinished a second time.
     */
    private ProxyParseCallback mCachingCallback;
    /**
     * Every message runs on the single cache HandlerThread, so queue steps, refreshes and clears
     * happen in posting order.
     */
    private Callback mRefeshCallback = new Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            boolean ret = false;
            switch (msg.what) {
                case MESSAGE_CACHE_TIMEOUT:
                    // The timeout frees the caching slot when a parse has not reported within
                    // CACHE_TIMEOUT, letting the next queued page start.
                    mRefeshHandler.removeMessages(MESSAGE_CACHE_TIMEOUT);
                    if (mCachingCallback != null) {
                        mCachingCallback.caching = false;
                        mCachingCallback = null;
                    }
                    cacheLog("timeout");
                    onCacheFinished();
                    ret = true;
                    break;
                case MESSAGE_REFESH:
                    mRefeshHandler.removeMessages(MESSAGE_REFESH);
                    // The refresh message reschedules itself, so refreshes repeat every
                    // CACHE_REFESH_DURATION. Removing pending copies first keeps a single chain
                    // going.
                    mRefeshHandler.sendEmptyMessageDelayed(MESSAGE_REFESH, CACHE_REFESH_DURATION);

                    Set<PageInfo> cachedPages = null;
                    synchronized (mParsedResultCache) {
                        cachedPages = mParsedResultCache.keySet();
                    }
                    ArrayList<PageInfo> needEffectPageInfos = new ArrayList<>();
                    if (cachedPages != null && cachedPages.size() > 0) {
                        synchronized (mPageInfoToCache) {
                            try {
                                for (PageInfo pageInfo : cachedPages) {
                                    // Pages that need auth are not parsed again in the background,
                                    // because queued parses carry no auth. Their records are
                                    // dropped below, so the next parse call misses the cache and
                                    // uses the caller's auth.
                                    if (!mPageInfoToCache.contains(pageInfo) && !pageInfo.needAuth) {
                                        mPageInfoToCache.add(pageInfo);
                                    } else if (pageInfo.needAuth) {
                                        needEffectPageInfos.add(pageInfo);
                                    }
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                        if (needEffectPageInfos.size() > 0) {
                            synchronized (mParsedResultCache) {
                                // remove the cache which need auth
                                for (PageInfo pageInfo : needEffectPageInfos) {
                                    cacheLog("remove need auth item: " + pageInfo.toString());
                                    mParsedResultCache.remove(pageInfo);
                                }
                            }
                        }
                        cacheLog("start refreshing at " + System.currentTimeMillis());
                        // Starts the queue unless a queued parse is already in flight.
                        cacheNext();
                    }
                    ret = true;
                    break;
                case MESSAGE_CACHE_NEXT:
                    synchronized (VideoParser.this) {
                        // The slot is claimed before the queue is checked. The empty-queue branch
                        // below releases it again.
                        mIsCaching = true;
                    }
                    int cacheCount = 0;
                    synchronized (mPageInfoToCache) {
                        cacheCount = mPageInfoToCache.size();
                    }
                    if (DEBUG) {
                        cacheLog("pageInfo to cache size: " + mPageInfoToCache.size());
                    }

                    if (cacheCount > 0) {
                        PageInfo pageInfo = null;
                        synchronized (mPageInfoToCache) {
                            try {
                                if (mPageInfoToCache.size() > 0) {
                                    // Takes the head of the queue. Prioritized pages were inserted
                                    // at index 0, so they run first.
                                    pageInfo = mPageInfoToCache.remove(0);
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                        if (!TextUtils.isEmpty(pageInfo.pageUrl)) {
                            ProxyParseCallback callback = obtainProxyParseCallback(pageInfo.pageUrl, null, pageInfo);
                            // With caching set, the proxy calls onCacheFinished when the result
                            // arrives, which moves the queue on.
                            callback.caching = true;
                            mCachingCallback = callback;
                            cacheLog("parsing " + pageInfo.toString());
                            mRefeshHandler.removeMessages(MESSAGE_CACHE_TIMEOUT);
                            // Arms the 15,000 ms timeout for this parse. onCacheFinished cancels
                            // it once the result arrives.
                            mRefeshHandler.sendEmptyMessageDelayed(MESSAGE_CACHE_TIMEOUT, CACHE_TIMEOUT);
                            cacheLog("start parsing at " + System.currentTimeMillis());
                            // Background parses pass null auth and have no target, so their
                            // results only reach the cache.
                            parseInner(pageInfo.pageUrl, callback, null);
                        } else {
                            // A page with an empty URL is skipped, and onCacheFinished moves
                            // straight to the next item.
                            onCacheFinished();
                        }
                    } else {
                        synchronized (VideoParser.this) {
                            mIsCaching = false;
                        }
                        cacheLog("end caching at " + System.currentTimeMillis());
                    }
                    ret = true;
                    break;
                case MESSAGE_CLEAR_CACHE:
                    synchronized (mPageInfoToCache) {
                        // Both the queue and the stored results are dropped. This runs after any
                        // messages posted before removeAllCache.
                        mPageInfoToCache.clear();
                    }
                    mParsedResultCache.clear();
                    ret = true;
                    break;
            }
            return ret;
        }

    };
    
    /**
     * A snapshot of one callback event plus its creation time ts. parse compares ts against
     * CACHE_EXPIRE_TIME to decide whether to queue the page again.
     */
    private static class CacheRecord {
        public CacheRecord(ParseType type, ErrorType errorType, ParsedResultInfo resultInfo) {
            this.parseType = type;
            this.errorType = errorType;
            this.resultInfo = resultInfo;
            this.ts = System.currentTimeMillis();
        }

        ParseType parseType;
        ErrorType errorType;
        ParsedResultInfo resultInfo;
        long ts;

        @Override
        public String toString() {
            return "CacheRecord: " + parseType + " " + errorType + " " + resultInfo + " " + ts;
        }
    }

    /**
     * mPageInfoToCache is the FIFO of pages waiting to be parsed, guarded by its own monitor.
     * contains checks use URL equality, so each URL appears at most once. mRecylerCallbacks pools
     * ProxyParseCallback instances for reuse.
     */
    private ArrayList<PageInfo> mPageInfoToCache = new ArrayList<>();
    private LinkedList<ProxyParseCallback> mRecylerCallbacks = new LinkedList<>();

    private VideoParser() {
    }

    /**
     * Caching is switched on by default only for DEVICE_MORETV and only if setCacheEnabled was
     * never called. SetDevice and setCacheEnabled must therefore come before Init to take effect.
     * Each call starts a new HandlerThread. The return value is whatever the inner Init returns.
     */
    public boolean Init() {
        // 只有默认是whitecat，并且未手动设置过，只有这种情况才可以启用预加载
        if (!mCacheFeatureChanged && DEVICE_MORETV.equals(sVideoParserInner.getDevice())) {
            mCacheEnabled = true;
        }
        mParsedResultCache.setMaxCount(MAX_CACHE_COUNT);
        HandlerThread handlerThread = new HandlerThread("VideoParserInner-Cache");
        handlerThread.start();
        mRefeshHandler = new Handler(handlerThread.getLooper(), mRefeshCallback);
        if (mCacheEnabled) {
            // The first refresh happens one full CACHE_REFESH_DURATION after Init, not right away.
            mRefeshHandler.sendEmptyMessageDelayed(MESSAGE_REFESH, CACHE_REFESH_DURATION);
        }
        return sVideoParserInner.Init();
    }

    public void SetContext(Context context) {
        sVideoParserInner.SetContext(context);
    }

    /**
     * A null callback is ignored. With caching off, the call is forwarded directly with the
     * caller's auth. With caching on, a missing PageInfo is built from url. Example: a hit whose
     * record is 12,000 ms old is delivered at once, and because 12,000 > 10,000 the page is then
     * queued at the front for a new parse.
     */
    public void parse(String url, IParseCallback callback, PageInfo authInfo, boolean forceUpdate) {
        if (callback == null) {
            return;
        }
        if (!mCacheEnabled) {
            parseInner(url, callback, authInfo == null ? null : authInfo.authInfo);
        } else {
            if (authInfo == null) {
                authInfo = new PageInfo(url);
            }
            // Overwriting pageUrl makes the cache key match this url, even if the caller's
            // PageInfo was built for another URL.
            authInfo.pageUrl = url;
            CacheRecord cache = null;
            synchronized (mParsedResultCache) {
                cache = mParsedResultCache.get(authInfo); 
            }
            if (forceUpdate || cache == null) {
                if (forceUpdate) {
                    cacheLog("force update!");
                }
                // On a miss or a forced update, the proxy delivers the result to the caller and
                // stores it. Its caching flag stays false, so it does not move the queue on.
                parseInner(url, obtainProxyParseCallback(url, callback, authInfo), authInfo.authInfo);
            } else {
                cacheLog("used: " + cache);
                // The cached event is delivered synchronously on the calling thread, with this
                // call's url.
                callback.onParseEvent(cache.parseType, cache.errorType, cache.resultInfo, url);
                if ((System.currentTimeMillis() - cache.ts) > CACHE_EXPIRE_TIME) {
                    cachePage(authInfo, true);
                }
            }
        }
    }

    /**
     * 用于开启或关闭预加载功能
     */
    public void setCacheEnabled(boolean enabled) {
        // Enabling needs mRefeshHandler, so Init must already have run. Disabling leaves posted
        // messages in place, while later cachePage, bulkCachePages and updateCache calls return
        // early.
        mCacheEnabled = enabled;
        mCacheFeatureChanged= true;
        if (mCacheEnabled) {
            mRefeshHandler.removeMessages(MESSAGE_REFESH);
            mRefeshHandler.sendEmptyMessageDelayed(MESSAGE_REFESH, CACHE_REFESH_DURATION);
        }
    }

    /**
     * 用于某个链接开启预加载
     * 如果已经被预加载过，会重新加入预加载队列，避免拷贝一个
     */
    public void cachePage(PageInfo pageInfo) {
        cachePage(pageInfo, false);
    }

    /**
     * With cacheNow true, the page moves to the head of the queue instead of being appended.
     */
    public void cachePage(PageInfo pageInfo, boolean cacheNow) {
        if (mCacheEnabled) {
            cachePageInner(pageInfo, cacheNow);
        }
    }

    /**
     * 移除所有的缓存
     */
    public void removeAllCache() {
        // Clearing runs on the handler thread, not on the caller's thread.
        mRefeshHandler.sendEmptyMessage(MESSAGE_CLEAR_CACHE);
    }

    /**
     * 用于主动通知哪些链接需要被解析
     */
    public void bulkCachePages(List<PageInfo> pageInfos) {
        if (mCacheEnabled) {
            bulkCachePagesInner(pageInfos);
        }   
    }

    /**
     * Appends pages not already queued, in list order, then starts the queue. A null or empty list
     * does nothing.
     */
    private void bulkCachePagesInner(List<PageInfo> pageInfos) {
        if (pageInfos != null && pageInfos.size() > 0) {
            synchronized (mPageInfoToCache) {
                for (PageInfo pageInfo : pageInfos) {
                    if (!mPageInfoToCache.contains(pageInfo)) {
                        mPageInfoToCache.add(pageInfo);
                    }
                }   
            }
            cacheNext();
        }
    }

    /**
     * For a prioritized page, any queued copy is removed first and the page is inserted at index
     * 0. A page that is already queued therefore moves to the front. Otherwise the page is
     * appended only if absent. Pages with an empty URL are ignored.
     */
    private void cachePageInner(PageInfo pageInfo, boolean prioritized) {
        if (!TextUtils.isEmpty(pageInfo.pageUrl)) {
            synchronized (mPageInfoToCache) {
                if (prioritized) {
                    mPageInfoToCache.remove(pageInfo);
                }
                if (!mPageInfoToCache.contains(pageInfo)) {
                    if (prioritized) {
                        mPageInfoToCache.add(0, pageInfo);
                    } else {
                        mPageInfoToCache.add(pageInfo);
                    }
                }
            }
            cacheNext();
        }
    }

    /**
     * Called from the timeout handler and from the proxy on whatever thread delivers the result.
     * It cancels the timeout, releases the slot and asks for the next item.
     */
    private void onCacheFinished() {
        cacheLog("end parsing at " + System.currentTimeMillis());
        mRefeshHandler.removeMessages(MESSAGE_CACHE_TIMEOUT);
        synchronized (VideoParser.this) {
            mIsCaching = false;
        }
        cacheNext();
    }

    private void cacheNext() {
        boolean isCaching = false;
        synchronized (this) {
            isCaching = mIsCaching;
        }
        if (!isCaching) {
            // Removing pending NEXT messages first collapses repeated calls into a single queued
            // step.
            mRefeshHandler.removeMessages(MESSAGE_CACHE_NEXT);
            mRefeshHandler.sendEmptyMessage(MESSAGE_CACHE_NEXT);
        }
    }

    /**
     * Results with an empty url or a null resultInfo are not stored. The record's ts is taken now,
     * at result time, while the map write happens on the handler thread.
     */
    private void updateCache(final String url, ParseType parseType, ErrorType errorType, ParsedResultInfo resultInfo, final PageInfo pageInfo) {
        if (!mCacheEnabled) {
            return;
        }
        if (TextUtils.isEmpty(url) || resultInfo == null) {
            return;
        }
        final CacheRecord cache = new CacheRecord(parseType, errorType, resultInfo);
        cacheLog("update " + url + " " + cache);
        mRefeshHandler.post(new Runnable() {

            @Override
            public void run() {
                synchronized (mParsedResultCache) {
                    // put replaces any earlier record for the same page URL.
                    mParsedResultCache.put(pageInfo, cache);
                }
                debugLog("result size: " + mParsedResultCache.size()); 
            }
            
        });
    }

    /**
     * Forwards each event to the optional target, then feeds the cache and retry logic, and
     * finally returns itself to the pool.
     */
    private static class ProxyParseCallback implements IParseCallback {
        private IParseCallback target;
        private String url;
        private PageInfo pageInfo;
        boolean caching;

        public ProxyParseCallback(String url, IParseCallback callback, PageInfo pageInfo) {
            this.url = url;
            this.target = callback;
            this.pageInfo = pageInfo;
        }

        @Override
        public void onParseEvent(ParseType parseType, ErrorType err, ParsedResultInfo parsedResultInfo, String url) {
            if (target != null) {
                target.onParseEvent(parseType, err, parsedResultInfo, url);
            }
            // Only PARSE_OK results are stored. Example: retryTime 0 and a failure gives 1 and a
            // new queue entry; another failure gives 2 and one more entry; a third failure stops,
            // since 2 is not below MAX_RETRY_TIMES.
            if (parseType == ParseType.PARSE_OK) {
                VideoParser.GetInstance().updateCache(this.url, parseType, err, parsedResultInfo, pageInfo);
            } else {
                if (pageInfo.retryTime < MAX_RETRY_TIMES) {
                    pageInfo.retryTime++;
                    cacheLog("parse failed, retry cache.");
                    // A retry is appended to the end of the queue, and only while caching is
                    // enabled.
                    VideoParser.GetInstance().cachePage(pageInfo);   
                } else {
                    cacheLog("parse failed, already retry " + pageInfo.retryTime + " times.");
                }
            }
            // Only parses started from the queue move it on. A caller's cache-miss parse leaves
            // the queue alone.
            if (caching) {
                VideoParser.GetInstance().onCacheFinished();
            }
            // After this call the instance may be handed out again, so no fields of this may be
            // used afterwards.
            VideoParser.GetInstance().recycleProxyParseCallback(this);
        }
    }

    /**
     * Reuses a pooled instance by overwriting url, target and pageInfo. Its caching flag is
     * already false from recycling.
     */
    private ProxyParseCallback obtainProxyParseCallback(String url, IParseCallback callback, PageInfo pageInfo) {
        ProxyParseCallback callbackInstance = null;
        synchronized (mRecylerCallbacks) {
            if (mRecylerCallbacks.size() > 0) {
                callbackInstance = mRecylerCallbacks.remove(0);
            }
        }
        if (callbackInstance == null) {
            callbackInstance = new ProxyParseCallback(url, callback, pageInfo);
            if (DEBUG) {
                int size = 0;
                synchronized (mRecylerCallbacks) {
                    size = mRecylerCallbacks.size();
                }
                debugLog("new callback size:" + size);
            }
        } else {
            callbackInstance.url = url;
            callbackInstance.target = callback;
            callbackInstance.pageInfo = pageInfo;
        }
        return callbackInstance;
    }

    /**
     * Clears caching, target and url before pooling. pageInfo is kept until the next obtain
     * overwrites it.
     */
    private void recycleProxyParseCallback(ProxyParseCallback callback) {
        if (callback != null) {
            callback.caching = false;
            callback.target = null;
            callback.url = null;
            synchronized (mRecylerCallbacks) {
                mRecylerCallbacks.add(callback);
            }
            debugLog("recycle callback:" + callback);
        }
    }

    private static void cacheLog(String log) {
        // Every cache message is logged at debug level with a "PreParse" prefix.
        Log.d(TAG, "PreParse " + log);
    }

    /**
     * Adds a "debug" marker and logs only while DEBUG is true.
     */
    private static void debugLog(String log) {
        if (DEBUG) {
            cacheLog("debug " + log);
        }
    }
    
    public void SetDebug(boolean debug) {
        // Like the methods below, this forwards to the inner parser. It is reachable only through
        // GetInstance, which has already set sVideoParserInner.
        sVideoParserInner.SetDebug(debug);
    }

    public void SetDevice(String device) {
        sVideoParserInner.setDevice(device);
    }

    public void setFeatureEnabled(int feature, boolean enabled) {
        sVideoParserInner.setFeatureEnabled(feature, enabled);
    }

    public boolean hasFeature(int feature) {
        return sVideoParserInner.hasFeature(feature);
    }

    public void setAdPolicy(AdPolicy adPolicy) {
        sVideoParserInner.setAdPolicy(adPolicy);
    }

    public boolean isSupportAdPolicy(AdPolicy adPolicy) {
        return sVideoParserInner.isSupportAdPolicy(adPolicy);
    }

    public String getLuaVersion() {
        return sVideoParserInner.getLuaVersion();
    }

    public String getDynamicVersion() {
        return sVideoParserInner.getDynamicVersion();
    }

    public void unInit() {
        sVideoParserInner.unInit();
    }

    public void stop() {
        sVideoParserInner.stop();
    }

    public void Parse(String url, IParseCallback callback) {
        Parse(url, callback, false);
    }

    public void Parse(String url, IParseCallback callback, boolean isForce) {
        // Builds a fresh PageInfo with an empty AuthenticationResultInfo, so this overload always
        // parses without caller auth.
        Parse(url, callback, new PageInfo(url), isForce);
    }

    public void Parse(String pageUrl, IParseCallback callback, PageInfo authInfo) {
        Parse(pageUrl, callback, authInfo, false);
    }
    
    public void Parse(String pageUrl, IParseCallback callback, PageInfo authInfo, boolean forceUpdate) {
        parse(pageUrl, callback, authInfo, forceUpdate);
    }

    private void parseInner(String pageUrl, IParseCallback callback, AuthenticationResultInfo authInfo) {
        // Always passes an empty string as the second argument to the inner Parse.
        sVideoParserInner.Parse(pageUrl, "", callback, authInfo);
    }

    public boolean isAvailable() {
        return sVideoParserInner.isAvailable();
    }

    public void setUpdateParams(String updateUrl, String useDefaultUrl, String isDefaultAvaliable, String updateVersion, String preVersion) {
        sVideoParserInner.setUpdateParams(updateUrl, useDefaultUrl, isDefaultAvaliable, updateVersion, preVersion);
    }
    
    public void setHttpDnsEnabled(boolean httpDnsEnabled) {
        sVideoParserInner.setHttpDnsEnabled(httpDnsEnabled);
    }

    /**
     * A page to parse, with optional auth. Its identity for the queue and the cache is pageUrl
     * alone.
     */
    public static class PageInfo {
        public String pageUrl;
        public AuthenticationResultInfo authInfo;
        public boolean needAuth;
        /**
         * Counts how often this page was queued again after a failed parse.
         */
        private int retryTime = 0;

        /**
         * Leaves pageUrl null. parse fills it in, while cachePage ignores the page until a URL is
         * set.
         */
        public PageInfo(AuthenticationResultInfo authInfo, boolean needAuth) {
            this.authInfo = authInfo;
            this.needAuth = needAuth;
        }

        public PageInfo(String pageUrl) {
            this.pageUrl = pageUrl;
            this.authInfo = new AuthenticationResultInfo();
            this.needAuth = false;
        }

        public PageInfo(String pageUrl, AuthenticationResultInfo authInfo) {
            this.pageUrl = pageUrl;
            this.authInfo = authInfo;
            this.needAuth = false;
        }

        public PageInfo(String pageUrl, AuthenticationResultInfo authInfo, boolean needAuth) {
            this.authInfo = authInfo;
            this.needAuth = needAuth;
            this.pageUrl = pageUrl;
        }

        /**
         * Two PageInfo with null or empty URLs compare equal. Otherwise the URL strings are
         * compared, and needAuth and authInfo never take part.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof PageInfo)) {
                return super.equals(o);
            }
            if (o == null) {
                return false;
            }
            PageInfo pageInfo = (PageInfo)o;
            if (TextUtils.isEmpty(pageUrl)) {
                if (TextUtils.isEmpty(pageInfo.pageUrl)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return pageUrl.equals(pageInfo.pageUrl);
            }
        }

        @Override
        public int hashCode() {
            // Hashes the URL, and falls back to the identity hash when pageUrl is null.
            return pageUrl == null ? super.hashCode() : pageUrl.hashCode();
        }

        @Override
        public String toString() {
            return "PageInfo: " + pageUrl + " " + needAuth;
        }
    }
}
