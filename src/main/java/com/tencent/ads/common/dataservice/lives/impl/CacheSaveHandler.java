/*
 * Saves network responses to the owner's cache loader on the thread of the given looper. A message
 * is acted on only when its obj is a RequestSession that holds response bytes. The save uses the
 * session's request, those bytes, the request id and the current time. Any other message is
 * ignored.
 */
package com.tencent.ads.common.dataservice.lives.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.adcore.utility.AdLog;

/**
 * 客户端缓存保存
 */
class CacheSaveHandler extends Handler {

    final LiveDataServiceImpl owner;

    /**
     * handleMessage runs on this looper's thread, so each save happens there and not on the thread
     * that sent the message.
     */
    CacheSaveHandler(LiveDataServiceImpl owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.obj instanceof LiveDataServiceImpl.RequestSession) {
            LiveDataServiceImpl.RequestSession sesstion = (LiveDataServiceImpl.RequestSession) msg.obj;
            if (sesstion.responseBytes != null) {
                owner.getCacheLoader().save(
                        sesstion.request,
                        sesstion.responseBytes,
                        sesstion.request.getRequestId(),
                        System.currentTimeMillis());
                AdLog.info(LiveDataServiceImpl.TAG,
                        "dhandler save cache:" + sesstion.request.getUrl() + " extra:" + sesstion.request.getRequestId());
            }
        }
    }
}
