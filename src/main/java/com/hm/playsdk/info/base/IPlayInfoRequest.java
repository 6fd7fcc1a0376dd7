/*
 * Contract for one kind of requester that produces a play info of type T. The manager passes
 * itself to prePareInfo, requestDB, requestInfo, buildPlayList and processInfo, and getPlayInfo
 * returns what those steps built. The other methods cover play start and end, detaching, saving
 * records, collecting, player errors and clearing. release comes from IPlayBase.
 */
package com.hm.playsdk.info.base;

import android.support.annotation.Keep;

import com.hm.playsdk.base.IPlayBase;

/**
 * 启播信息请求器
 */
@Keep
public interface IPlayInfoRequest <T extends IPlayInfo> extends IPlayBase {
        void prePareInfo(IPlayInfoManager manager);
        void requestDB(IPlayInfoManager manager);
        void requestInfo(IPlayInfoManager manager);
        void buildPlayList(IPlayInfoManager manager);
        void processInfo(IPlayInfoManager manager);
        T getPlayInfo();
        String getPid();
        String getSid();
        String getContentType();
        String getSubTitle();
        boolean isLive();
        boolean isWebCast();
        boolean isEnable();
        void onStartPlay();
        void onPlayComplete();
        void onDetachedFromInfoManager();
        void savePlayRecord(boolean justExit);
        String getPlayType();
        void clear();
        void changePlayTitle(String newTitle);
        boolean hasPlayRecord();
        boolean handPlayerError(int playType);
        void onCollect(boolean collect);
        boolean isCollect();
        void saveExceptionRecord();
}
