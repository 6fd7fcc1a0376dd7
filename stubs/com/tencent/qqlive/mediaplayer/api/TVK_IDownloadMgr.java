// Stand-in for the closed TVK player engine: the download manager, whose listener the cache service reports to.
package com.tencent.qqlive.mediaplayer.api;

public interface TVK_IDownloadMgr {
    interface ICallBackListener {
        void onDownloadProgress(int taskId, long currentSize, long totalSize);
    }
}
