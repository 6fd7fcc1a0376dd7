/*
 * Sends one custom key-value event through StatService. The event is built from the common report
 * params, the capture config id and the caller's key/value pairs.
 */
package com.tencent.qqlive.mediaplayer.report;

import com.tencent.odk.StatService;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.logic.CaptureSupport;
import com.tencent.qqlive.mediaplayer.utils.ReportConfig;
import com.tencent.qqlive.mediaplayer.utils.ReportParams;

/**
 * 用于Report的工具类，封装了基础的Report函数。
 * 一般请尽量使用这里提供的方法来进行Report。
 */
public class ReportTracker {
    /**
     * 绑值上报。
     * 将一个字符串和若干个Key，Value数据组合Report。
     * @param cmd 命令字
     * @param keyValue key,value字符串，两两为一组作为key，value，key或value为null的组丢弃，结尾多余的单个参数忽略。
     */
    public static synchronized void reportKeyValues(String cmd, String ...keyValue){
        // The common params and config_id go in first, so caller pairs that use the same keys are
        // put after them.
        ReportParams params = CommonReportParams.buildCommonParams();
        params.put("config_id", CaptureSupport.getConfigId());

        if (keyValue != null && keyValue.length >= 2) {
            // The bound rounds the argument count down to even: with 5 arguments it is 4, so the
            // pairs (0,1) and (2,3) are used and the fifth is dropped.
            for (int i = 0; i < (keyValue.length / 2) * 2; i+=2) {
                String key = keyValue[i];
                String value = keyValue[i + 1];
                if (key != null && value != null) {
                    params.put(key, value);
                }
            }
        }

        // Any exception from the send is swallowed, so reporting never fails the caller; the
        // method is synchronized on the class, so concurrent calls run one at a time.
        try {
            StatService.trackCustomKVEvent(TencentVideo.getApplicationContext(), cmd, params.getProperties(), ReportConfig.getReportedInfo());
        } catch (Exception e) {
        }
    }



}
