/*
 * Fetches carousel menu data for the list module. Channel groups are read synchronously from the
 * in-memory store and passed straight to the listener. One day's programs are requested over HTTP.
 * When the feedback arrives, the loader looks up the remembered channel id in the cached one-day
 * map and passes that entry, or null, to the listener with the request's code and result.
 */
package com.hm.playsdk.viewModule.list.carousel;

import com.hm.playsdk.PlaySDK;
import com.hm.playsdk.info.impl.cycle.define.CycleGroupInfo;
import com.hm.playsdk.info.impl.cycle.define.CycleItemInfo;
import com.lib.core.CoreInitializer;
import com.lib.trans.event.EventParams;

import java.util.Map;

public class CarouselLoader {

    public interface Listener {

        void onProgramSelected(int code, boolean success, CycleItemInfo program);

        void onGroupsLoaded(CycleGroupInfo groups);
    }

    public static final int TYPE_GROUP = 1;
    public static final int TYPE_CHANNEL = 2;
    public static final int TYPE_PROGRAM = 3;

    /**
     * Channel code of the latest requestPrograms call, used as the cache key when feedback
     * arrives. A newer request overwrites it before an older response returns.
     */
    private String channelId;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadGroups() {
        CycleGroupInfo groups = (CycleGroupInfo) CoreInitializer.getStorageManager().getMemoryData
                ("carousel_channel_group_data");
        if (listener != null) {
            listener.onGroupsLoaded(groups);
        }
    }

    public void stop() {

    }

    public void requestPrograms(int type, String date, String code) {
        this.channelId = code;
        // 请求节目单，结果通过回调返回
        PlaySDK.getHttpRequest().requestSubscribe(date, code, feedbackCallback);
    }

    private Listener listener;

    // 节目单数据更新
    private EventParams.Feedback feedbackCallback = new EventParams.Feedback() {

        @Override
        public <T> void processFeedback(int code, String
                msg, boolean result, T obj) {
            // The response object obj is not used; the program data is read back from the memory
            // store under the one-day key.
            Map<String, CycleItemInfo> cache = (Map<String, CycleItemInfo>)
                    CoreInitializer.getStorageManager().getMemoryData
                            ("carousel_channel_one_day_data");

            // A missing cache or a channel absent from it yields null, which is still delivered
            // along with the code and result flag.
            CycleItemInfo afterUpdatedList = (cache != null && cache.containsKey(channelId)) ?
                    cache.get(channelId) : null;

            if (listener != null) {
                listener.onProgramSelected(code, result, afterUpdatedList);
            }
        }
    };
}
