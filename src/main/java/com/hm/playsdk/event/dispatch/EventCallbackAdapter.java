/*
 * Gives EventCallback a base class in which every concrete method throws RuntimeException. A
 * subclass only has to override the callbacks its caller actually invokes, and a call it forgot to
 * override fails at once instead of being silently dropped. The Flagged play, album and detail
 * methods stay abstract, so every concrete subclass must implement them.
 */
package com.hm.playsdk.event.dispatch;

import com.lib.trans.event.EventParams;

public abstract class EventCallbackAdapter implements EventCallback {

    /** 播放器信息*/
    @Override
    public void  requestPlay(String message, EventParams.Feedback feedback){
        // The exception is unchecked and has no message, so the stack trace is the only hint of
        // which callback was missing an override.
        throw new RuntimeException();
    }
    /**推荐专辑信息*/
    @Override
    public void requestAlbum(String message, EventParams.Feedback feedback){
        throw new RuntimeException();
    }
    /**专辑详情信息*/
    @Override
    public void requestDetail(String message, EventParams.Feedback feedback){
        throw new RuntimeException();
    }

    /**专辑联动信息*/
    @Override
    public void  requestPair(String message1,String message2, EventParams.Feedback feedback){
        throw new RuntimeException();
    }

    /**历史删除*/
    @Override
    public void requestDelete(String message, EventParams.Feedback feedback){
        throw new RuntimeException();
    }

    /**接口调用结果文本输出*/
    @Override
    public void notifyStatus(boolean isSuccess, EventParams.Feedback feedback){
        throw new RuntimeException();
    }

    /**接口播放选集专辑信息共用*/
    @Override
    public abstract void requestPlayFlagged(String message, EventParams.Feedback feedback, boolean isSuccess);
    /**
     * Left abstract, so album results with their success flag must be handled by every concrete
     * subclass.
     */
    @Override
    public abstract void requestAlbumFlagged(String message, EventParams.Feedback feedback, boolean isSuccess);
    @Override
    public abstract void requestDetailFlagged(String message, EventParams.Feedback feedback, boolean isSuccess);
    /**
     * Unlike the three abstract Flagged methods, the pair variant keeps a throwing default.
     */
    @Override
    public void requestPairFlagged(String message,String message2, boolean isFirstRequest,EventParams.Feedback feedback){
        throw new RuntimeException();
    }

    @Override
    public void requestFavorite(String message, EventParams.Feedback feedback){
        throw new RuntimeException();
    }


    @Override
    public void requestLink(String message, String message2, EventParams.Feedback feedback){
        throw new RuntimeException();
    }
    /**历史分页信息*/
    public void requestHistory(String message, EventParams.Feedback feedback){
        // This method is not part of EventCallback, so it carries no @Override and can only be
        // reached through an EventCallbackAdapter reference.
        throw new RuntimeException();
    }

    @Override
    public void requestSubscribe(String message, String message2, EventParams.Feedback feedback) {
        throw new RuntimeException();
    }

    @Override
    public void notifyComplete(EventParams.Feedback feedback) {
        throw new RuntimeException();
    }
}
