/*
 * Declares the callback contract through which request results reach their caller: each method
 * receives a result message (two for the pair, subscribe and link cases) plus the Feedback of the
 * originating event. The Flagged variants add an explicit success flag, except requestPairFlagged,
 * which instead tells whether this is the first request; notifyStatus carries only the flag and
 * notifyComplete only the Feedback.
 */
package com.hm.playsdk.event.dispatch;

import com.lib.trans.event.EventParams;

/**
 * EventCallbackAdapter supplies throwing defaults for all of these methods except the play, album
 * and detail Flagged ones.
 */
public interface EventCallback {

    /**接口调用结果文本输出*/
    void notifyStatus(boolean isSuccess, EventParams.Feedback feedback);

    /**推荐播放信息*/
    void requestPlayFlagged(String message, EventParams.Feedback feedback,boolean isSuccess);
    /**推荐专辑信息*/
    void requestAlbumFlagged(String message, EventParams.Feedback feedback,boolean isSuccess);
    /**视频1 视频2 切换信息*/
    void requestPairFlagged(String message,String message2, boolean isFirstRequest,EventParams.Feedback feedback);

    /**专辑详情信息*/
    void requestDetailFlagged(String message, EventParams.Feedback feedback,boolean isSuccess);

    /**推荐播放信息*/
    void  requestPlay(String message, EventParams.Feedback feedback);
    /**推荐专辑信息*/
    void requestAlbum(String message, EventParams.Feedback feedback);
    /**专辑详情信息*/
    void requestDetail(String message, EventParams.Feedback feedback);
    /** 剧集列表 */
    void requestSubscribe(String message, String message2, EventParams.Feedback feedback);
    /**视频1 视频2 切换信息*/
    void  requestPair(String message,String message2, EventParams.Feedback feedback);
    /**联动播放信息*/
    void requestLink(String message, String message2, EventParams.Feedback feedback);
    /**历史删除*/
    void requestDelete(String message, EventParams.Feedback feedback);

    /**重新收藏*/
    void requestFavorite(String message, EventParams.Feedback feedback);

    /**信息完成通知*/
    void notifyComplete(EventParams.Feedback feedback);

}
