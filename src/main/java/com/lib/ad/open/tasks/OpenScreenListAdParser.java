/*
 * Parses the open-screen ad list response into one OpenScreenAdInfo per creative material and
 * saves that list under OPEN_SCREEN_AD_LIST, the same key OpenScreenAdParser uses. Unlike the
 * metadata parser, data here is a JSON array of ads and no carousel values are persisted. Each
 * entry carries only the ad id, time range, template and material fields, and the rest keep their
 * defaults. The returned result carries a code, 200 once any material was parsed and -1 otherwise,
 * plus a message on failure.
 */
package com.lib.ad.open.tasks;

import com.lib.ad.open.define.AdDefine;
import com.lib.core.CoreInitializer;
import com.lib.request.JsonResponseTask;
import com.lib.service.Logger;
import com.lib.trans.event.http.EventResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 开机广告列表的解析
 */
public class OpenScreenListAdParser extends JsonResponseTask {

    public static final String TAG = "OpenScreenListAdParser";

    @Override
    protected boolean checkJsonStatus(JSONObject json) {
        boolean needReSend = false;
        int jsonStatus = json.optInt("status");
        // Any status other than 200 returns true, including a missing one read as 0. Unlike
        // OpenScreenAdParser, a 404 also returns true here, and nothing is logged.
        if(jsonStatus != 200){
            needReSend = true;
        }
        return needReSend;
    }

    @Override
    protected EventResult<List<AdDefine.OpenScreenAdInfo>> handResponse(JSONObject json) {
        EventResult<List<AdDefine.OpenScreenAdInfo>> event = new EventResult<>();
        try {
            event.code = -1;
            if (json != null){
                JSONArray jsonData = json.optJSONArray("data");
                    // A missing or empty data array leaves the code at -1 and saves nothing.
                    if (jsonData != null && jsonData.length() > 0) {
                        // Created only once data has items and shared by all ads, so entries keep
                        // ad order and then material order.
                        List<AdDefine.OpenScreenAdInfo> openScreenAdInfoList = new ArrayList<>();
                        for (int i = 0; i < jsonData.length(); i++) {
                            JSONObject dataItemJSONObject = jsonData.optJSONObject(i);
                            if(dataItemJSONObject != null){
                                int adPuttingId = dataItemJSONObject.optInt("adPuttingId");//广告id
                                long startTime = dataItemJSONObject.optLong("startTime");
                                long endTime = dataItemJSONObject.optLong("endTime");
                                String template = dataItemJSONObject.optString("template");
                                //物料列表里面的创意列表
                                JSONArray adMaterials = dataItemJSONObject.optJSONArray("adMaterials");
                                // Ads without materials add nothing. An ad with three materials
                                // adds three entries that share adPuttingId, startTime, endTime
                                // and template.
                                if (adMaterials != null && adMaterials.length() > 0) {
                                    for (int j = 0; j < adMaterials.length(); j++) {
                                        JSONObject adMaterialItemJSONObject = adMaterials.optJSONObject(j);
                                        if(adMaterialItemJSONObject != null){
                                            int creativeId = adMaterialItemJSONObject.optInt("creativeId");
                                            int specificationId = adMaterialItemJSONObject.optInt("specificationId");
                                            String specificationName = adMaterialItemJSONObject.optString("specificationName");
                                            String adMaterialUrl = adMaterialItemJSONObject.optString("adMaterialUrl");
                                            String format = adMaterialItemJSONObject.optString("format");
                                            String md5Url = adMaterialItemJSONObject.optString("md5");
                                            String adType = adMaterialItemJSONObject.optString("adType");
                                            String creativeType = adMaterialItemJSONObject.optString("creativeType");
                                            AdDefine.OpenScreenAdInfo openScreenAdInfo = new AdDefine.OpenScreenAdInfo();
                                            openScreenAdInfo.adPuttingId = adPuttingId;
                                            openScreenAdInfo.startTime = startTime;
                                            openScreenAdInfo.endTime = endTime;
                                            openScreenAdInfo.template = template;
                                            openScreenAdInfo.creativeId = creativeId;
                                            openScreenAdInfo.specificationId = specificationId;
                                            openScreenAdInfo.specificationName = specificationName;
                                            openScreenAdInfo.adMaterialUrl = adMaterialUrl;
                                            openScreenAdInfo.format = format;
                                            openScreenAdInfo.md5 = md5Url;
                                            openScreenAdInfo.adType = adType;
                                            openScreenAdInfo.creativeType = creativeType;
                                            openScreenAdInfoList.add(openScreenAdInfo);
                                            //更新内存数据
                                            CoreInitializer.getStorageManager().saveMemoryData(AdDefine.OPEN_SCREEN_AD_LIST, openScreenAdInfoList);
                                            event.code = 200;
                                            Logger.getInstance().info(TAG,"sync openScreen ad list success");
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }catch (Exception e){
                // On an exception the code returns to -1, but the memory store still holds the
                // list as it stood when parsing stopped.
                event.message = e.getMessage();
                event.code = -1;
                e.printStackTrace();
                Logger.getInstance().info(TAG,"sync openScreen ad list error");
            }
        return event;
    }

}
