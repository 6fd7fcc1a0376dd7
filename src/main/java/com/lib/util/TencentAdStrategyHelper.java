/*
 * Fetches the ad strategy for one ad place from the ad server and keeps the parsed result in
 * memory storage under key_ad_tencent_strategy for other code to read. requestStrategy registers a
 * long-connection listener for strategy-update pushes, builds a POST body from the ad place and
 * device details, and queues an HTTP task whose StrategyParser handles the reply. When a push with
 * msgType strategy_update_msg arrives, the listener calls requestStrategy again, so a server push
 * refreshes the stored strategy without polling. A missing reply or an error status stores null
 * instead.
 */
package com.lib.util;

import com.app.tools.SystemInfo;
import com.lib.control.PageManager;
import com.lib.app.model.PagedStringList;
import com.lib.request.RequestUtils;
import com.lib.service.Logger;
import com.lib.trans.event.EventParams;
import com.lib.trans.event.http.EventResult;
import com.lib.trans.event.http.EventTask;
import com.lib.trans.event.http.HttpTaskParams;
import com.lib.trans.event.http.HttpTaskResult;
import com.lib.trans.event.http.ParserTask;
import com.net.http.HttpEventTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TencentAdStrategyHelper {

    private static final String logTag = "TencentAdStrategyUtil";
    private static final String ACTION_STRATEGY_UPDATE = "moretv_tencent_strategy_update";
    /**
     * One listener shared by every requestStrategy call. It ignores other actions and message
     * types, and it logs a malformed JSON payload instead of rethrowing it.
     */
    private static LongConnectionManager.MessageListener messageListener = new LongConnectionManager.MessageListener() {
        @Override
        public void onReceiveLongMessage(String action, String data) {
            try {
                if (ACTION_STRATEGY_UPDATE.equals(action)) {
                    JSONObject json = new JSONObject(data);
                    if (json.optString("msgType").equals("strategy_update_msg")) {
                        //update tencent ad strategy
                        requestStrategy();
                    }
                }
            } catch (Exception e) {
                Logger.getInstance().debug(logTag, e == null ? "" : e.getMessage());
            }
        }
    };

    /**
     * 开启策略更新监听
     * 请求策略
     */
    public static void requestStrategy() {
        // Registers before the request is built, so update pushes are still heard even if building
        // or sending this request fails.
        LongConnectionManager.getInstance().registerListener(ACTION_STRATEGY_UPDATE, messageListener);
        // Puts the host key ad in square brackets ahead of the strategy path.
        String url = String.format("http://[%s]%s", "ad", "/moretv/tencent/strategy");
        try {
            JSONObject body = new JSONObject();
            body.put("adPlace", "MTV_VOD_TENCENT");
            body.put("device", buildDeviceInfo());

            HttpTaskParams params = new HttpTaskParams();
            params.url = url;
            params.method = HttpTaskParams.HttpMethod.POST;
            params.postJson = true;
            params.body = body.toString();
            Logger.getInstance().info(logTag, "requestTencentAdStrategy : " + params.body);
            // StrategyParser receives the reply; the task is then run as a single-element linked
            // event at normal priority.
            HttpEventTask task = new HttpEventTask(params, new StrategyParser(), null);
            ArrayList<EventTask> list = new ArrayList<>();
            list.add(task);
            EventParams p = new EventParams(list, "", null, EventParams.Priority.NORMAL);
            p.setType(-1);
            RequestUtils.executeLinkedEvent(p);
        } catch (Exception e) {
            // Any failure while building or queuing the request is only logged, and the stored
            // strategy stays as it was.
            Logger.getInstance().info(logTag, "requestTencentAdStrategy Exception: " + e.toString());
        }
    }

    /**
     * Collects the device fields for the request body. If a lookup or put throws, the error is
     * logged and the fields gathered so far are returned.
     */
    private static JSONObject buildDeviceInfo() {
        JSONObject device = null;
        try {
            device = new JSONObject();
            device.put("mac", DeviceInfo.getWifiMac());
            device.put("model", SystemInfo.getModel());
            device.put("ip", DeviceInfo.getLongConnectionIpFromInfo());
            device.put("cityCode", DeviceInfo.getDistrictCode(true));
            device.put("province", DeviceInfo.getProvince(true));
            device.put("city", DeviceInfo.getCity(true));
            device.put("channel", DeviceInfo.getChannelNo());
            device.put("version", DeviceInfo.getSerialWithVersion(PageManager.getInstance().getTopActivity()));
            device.put("deviceId", DeviceInfo.getDeviceId());
        } catch (Exception e) {
            Logger.getInstance().info(logTag, "generateTencentAdDeviceInfo Exception: " + e.toString());
        }
        return device;
    }

    //json结果解析
    private static class StrategyParser extends ParserTask {
        private String logTag = "TencentStrategyParser";

        @Override
        public EventResult<?> doTask(HttpTaskResult result) {
            // Parses and stores the strategy as a side effect, then lets the base class build the
            // event result.
            parseStrategy(result.getMessage());
            return super.doTask(result);
        }

        /**
         * 投放策略: JSON->PagedStringList
         * int status    状态码
         * int result	    控制结果
         * int percent  	投放比例
         * String[] contentSource	腾讯广告内容类型
         */
        private void parseStrategy(String message) {
            try {
                // No reply body means no strategy, so the stored value is cleared to null.
                if (message == null) {
                    //无策略，则不使用广告
                    StorageUtil.putMemory("key_ad_tencent_strategy", null);
                } else {
                    JSONObject jsonAll = new JSONObject(message);
                    int status = jsonAll.optInt("status");
                    // A missing status reads as 0 and counts as success; only negative values, 400
                    // and 500 clear the strategy.
                    if (status < 0 || status == 400 || status == 500) {
                        StorageUtil.putMemory("key_ad_tencent_strategy", null);
                    } else {
                        // Throws if data is absent; the catch below logs it and the previously
                        // stored strategy stays.
                        JSONObject json = jsonAll.getJSONObject("data");
                        PagedStringList strategy = new PagedStringList();
                        // Reuses PagedStringList fields: pageIndex holds result, pageSize holds
                        // percent and items holds the contentSource strings. For example, data
                        // {"result":1,"percent":30,"contentSource":["a","b"]} gives pageIndex 1,
                        // pageSize 30 and items a and b.
                        strategy.pageIndex = json.optInt("result");
                        strategy.pageSize = json.optInt("percent");//pageSize : strategy.percent
                        JSONArray array = json.optJSONArray("contentSource");
                        if (array != null) {
                            int len = array.length();
                            for (int i = 0; i < len; i++) {
                                strategy.items.add(array.optString(i));
                            }
                        }
                        StorageUtil.putMemory("key_ad_tencent_strategy", strategy);
                    }
                }
            } catch (Exception e) {
                Logger.getInstance().info(logTag, "parse tencent strategy error : " + e.toString());
            }
        }

    }
}
