/*
 * Fetches recommendations synchronously through WorkMsgCenter.dispatchMsg with a RECOMMEND_LIST_ID
 * request. The request uses the current play's sid, or for cycle play the item's station code when
 * that code is non-empty. The result is cast to a list of IPlayInfo and passed to the callback;
 * with no callback set, the fetch still happens and the result is discarded.
 */
package com.hm.playsdk.viewModule.exit.movieexit;

import android.text.TextUtils;

import com.hm.playsdk.define.msg.MsgControllerWithObj;
import com.hm.playsdk.command.factory.PlayerConstants.CommandIds;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.base.IPlayInfo;
import com.hm.playsdk.info.impl.cycle.define.CyclePlayInfo;
import com.hm.playsdk.message.WorkMsgCenter;

import java.util.List;

public class RecommendLoader {

    private RecommendCallback callback;

    public void load() {
        // Requires PlayInfoCenter to hold a current play info; a null one throws here.
        String id = PlayInfoCenter.getPlayInfo().getSid();
        IPlayInfo info = PlayInfoCenter.getPlayInfo();

        if (info instanceof CyclePlayInfo) {
            CyclePlayInfo cycleInfo = (CyclePlayInfo) info;
            if (cycleInfo.itemInfo != null && !TextUtils.isEmpty(cycleInfo.itemInfo.stationCode)) {
                id = cycleInfo.itemInfo.stationCode;
            }
        }

        Object result = WorkMsgCenter.getInstance().dispatchMsg(
                new MsgControllerWithObj(CommandIds.RECOMMEND_LIST_ID, "getRecommendData", id));
        if (callback != null) {
            // The cast is unchecked, and a null result reaches the callback as null.
            callback.onLoaded((List<IPlayInfo>) result);
        }
    }

    public void setCallback(RecommendCallback callback) {
        this.callback = callback;
    }

    public interface RecommendCallback {
        void onLoaded(List<IPlayInfo> recommendList);
    }
}
