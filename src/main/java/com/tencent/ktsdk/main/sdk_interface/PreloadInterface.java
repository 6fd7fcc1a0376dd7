/*
 * Contract for preload tasks built from a VideoInfo and an AccountInfo, where addPreloadTask
 * returns an int, deletePreloadTask takes an int id, PRELOAD_TASK_TPYE picks the task kind, and
 * the nested classes are plain field holders.
 */
package com.tencent.ktsdk.main.sdk_interface;

import java.util.Map;

public interface PreloadInterface {
    int addPreloadTask(VideoInfo videoInfo, AccountInfo accountInfo, PRELOAD_TASK_TPYE type);

    void deletePreloadTask(int preloadId);

    void clearPreloadTask();

    void checkPreloadTaskValid(VideoInfo videoInfo, AccountInfo accountInfo);

    enum PRELOAD_TASK_TPYE { PRELOAD_TYPE_PREREQUEST, PRELOAD_TYPE_NEXTVID_PREPARE }

    class VideoInfo {
        public String vid;
        public String vidDef;
        public boolean isCharge;
        public long startPos;
        public long endPos;
        public Map<String, String> configMap;
    }

    class AccountInfo {
        public String ktLogin;
        public String openId;
        public String accessToken;
        public String vuserid;
        public String vuSession;
    }
}
