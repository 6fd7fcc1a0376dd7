/*
 * Contract for the object that runs a play-info requester and takes its results. Each
 * IPlayInfoRequest step (prepare, DB lookup, request, build list, process) receives this manager.
 * The manager side exposes matching has* callbacks, most taking a session id or an error type. It
 * also stores player parameters, gives out and checks a play task id, and handles play records and
 * play start and end events.
 */
package com.hm.playsdk.info.base;

import android.support.annotation.Keep;

import com.hm.playsdk.base.IPlayBase;
import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.define.PlaySource;
import com.hm.playsdk.define.PlayStateHolder;

import java.util.List;

/**
 * PlayInfo管理接口，用来管理PlayInfoRequetser
 */
@Keep
public interface IPlayInfoManager extends IPlayBase {
    //修改启播的标题
    void changePlayTitle(String text);
    /*-----------------保存播放记录-------------------------*/
    void savePlayRecord(boolean justSave);
    void saveExceptionPlayRecord(boolean justSave);

    void onInfoError(int errorType);
    //启动请求
    void startInfo();
    //处理信息
    void hasProcessInfo(int sessionId);
    //构建启播信息
    void hasbuildPlayList(int sessionId);
    /**
     * Overload that takes an already built source list instead of a session id.
     */
    void hasbuildPlayList(List<PlaySource> pSource);
    //启动数据库查询
    void hasReqruestDB();
    void hasPrePareInfo(int sessionId);
    // 保存播放信息
    void setPlayerParams(PlayData data);
    PlayStateHolder getPlayerParams();
    //一次请求流程是否结束
    void hasRequestInfo(int errorType);
    String getPlayTaskId();
    /**
     * Takes a task id and returns whether it matches the current play task.
     */
    boolean checkPlayTaskId(String getPTaskId);
    boolean isSameMainTask();
    void onPlayComplete();
    void onStartPlay();
    }
