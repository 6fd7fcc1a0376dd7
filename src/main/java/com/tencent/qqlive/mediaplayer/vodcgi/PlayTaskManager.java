/*
 * Lazily created singleton that turns each play request into a new VodTask and starts it at once,
 * keeping no reference to the tasks it starts.
 */
package com.tencent.qqlive.mediaplayer.vodcgi;

public class PlayTaskManager {
    private static PlayTaskManager instance = null;

    private PlayTaskManager() {

    }

    /**
     * Synchronized so that racing first calls still create a single instance.
     */
    public static synchronized PlayTaskManager getInstance() {
        if (null == instance) {
            instance = new PlayTaskManager();
        }
        return instance;
    }

    /**
     * 请求调度
     * @param requestId 调度id
     * @param params 请求参数
     * @param callback 结果回调
     */
    public synchronized void request(int requestId, PlayRequest params, VideoInfoCallback callback) {
        VodTask videoInfoProcess = new VodTask(requestId, params, callback);
        videoInfoProcess.start();
    }
}
