/*
 * A contract only, with no implementation shown. Calls fall into two groups keyed by different
 * values: service-level calls take a service type, and task-level calls such as buildPlayUrl,
 * getCurrentSize and setClipInfo take a task id. initService receives the cache directory for its
 * service type.
 */
package com.tencent.qqlive.mediaplayer.cache;

import android.content.Context;

import com.tencent.qqlive.mediaplayer.api.TVK_IDownloadMgr;

/**
 * The download proxy's cache service, as VideoCacheManager drives it: services by type, play tasks
 * by id, and local urls that serve a task's data.
 */
public interface IPlayManager {
    int initService(Context context, int serviceType, String cacheDir);

    void deinitService(int serviceType);

    void setCallback(int serviceType, TVK_IDownloadMgr.ICallBackListener listener);

    /**
     * Cache state is looked up by file name and clip number rather than by task id.
     */
    boolean isCacheComplete(int serviceType, String fileName, int clipNo);

    long getCachedSize(int serviceType, String fileName, int clipNo);

    int startPlay(int serviceType, String url, int clipCount, String fileName, long fileSize, int duration);

    int startPlayWithCacheDir(int serviceType, String url, String vid, long fileSize, int duration, String cacheDir, int clipCount);

    int startClipPlay(int serviceType, int clipCount, String fileName, boolean cache, int flag);

    void setClipInfo(int taskId, int clipNo, String url, long fileSize, int duration);

    void setPlayPriority(int serviceType, int taskId, int priority);

    String buildPlayUrl(int taskId);

    String buildClipPlayUrl(int taskId, int clipNo);

    long getCurrentSize(int taskId);

    long getTotalSize(int taskId);

    void stopPlay(int serviceType, int taskId);

    /**
     * The only call that takes neither a service type nor a task id.
     */
    void setSpeed(int speed);
}
