/*
 * Parses the open-screen ad metadata response and flattens it into one OpenScreenAdInfo per
 * creative material. It saves that list under OPEN_SCREEN_AD_LIST in the memory store and also
 * returns it in the result. Before reading the ads it persists the response's carousel date and
 * round, which AdHttpRequests sends back with the next metadata request. checkJsonStatus decides
 * on the status code, and handResponse walks data.adSeq and each entry's adMaterials, using
 * parseADMonitorList for each ad's monitor entries.
 */
package com.lib.ad.open.tasks;

import com.lib.ad.open.define.AdDefine;
import com.lib.core.CoreInitializer;
import com.lib.request.JsonResponseTask;
import com.lib.service.Logger;
import com.lib.trans.event.http.EventResult;
import com.lib.util.StorageUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OpenScreenAdParser extends JsonResponseTask {

    public static final String TAG = "OpenScreenAdParser";

    @Override
    protected boolean checkJsonStatus(JSONObject json) {
        boolean needReSend = false;
        int jsonStatus = json.optInt("status");
        //返回404表示无数据,不需要处理
        if(jsonStatus != 200 && jsonStatus != 404){
            needReSend = true;
            Logger.getInstance().error(TAG, "status = " + json.optInt("status"));
        }
        return needReSend;
    }

    @Override
    protected EventResult<List<AdDefine.OpenScreenAdInfo>> handResponse(JSONObject json) {
        EventResult<List<AdDefine.OpenScreenAdInfo>> event = new EventResult<>();
        try {
            // Starts as failure, and only adding at least one material switches it to 200. A
            // response with no ads or no materials therefore stays at -1 and leaves data null.
            event.code = -1;
            if (json != null){
            JSONObject jsonData = json.optJSONObject("data");
            // A reply without a data object returns code -1 and writes nothing, not even the
            // carousel values.
            if(jsonData !=null){
                // optString gives "" and optInt gives 0 for missing keys, so a response without
                // them stores an empty date and round 0. The next request then sends today's date,
                // because generateRequestDeviceInfo falls back on an empty date.
                String roundDate = jsonData.optString("carouselDate");
                int round = jsonData.optInt("carouselRound");

                // Written before the ad list is parsed, so the round data is updated even when
                // adSeq is empty or parsing fails later.
                StorageUtil.putPersistent(AdDefine.OPEN_SCREEN_AD_CAROUSEL_DATE,roundDate);
                StorageUtil.putPersistent(AdDefine.OPEN_SCREEN_AD_CAROUSEL_ROUND,round);

                JSONArray adSeqArray = jsonData.optJSONArray("adSeq");
                // One list gathers the entries of every ad, ordered by adSeq and then by material.
                List<AdDefine.OpenScreenAdInfo> openScreenAdInfoList = new ArrayList<>();
                    // If adSeq is missing or empty, nothing is saved under OPEN_SCREEN_AD_LIST.
                    if (adSeqArray != null && adSeqArray.length() > 0) {
                        for (int i = 0; i < adSeqArray.length(); i++) {
                            JSONObject adSeqItemJSONObject = adSeqArray.optJSONObject(i);
                            if(adSeqItemJSONObject != null){
                                int adPuttingId = adSeqItemJSONObject.optInt("adPuttingId");//广告id
                                long startTime = adSeqItemJSONObject.optLong("startTime");//广告开始时间
                                long endTime = adSeqItemJSONObject.optLong("endTime");//广告停播时间
                                String template = adSeqItemJSONObject.optString("template");//广告模板
                                String adSource = adSeqItemJSONObject.optString("adSource");//广告来源
                                int adAdminId = adSeqItemJSONObject.optInt("adAdminId");//广告管理员
                                int adProjectId = adSeqItemJSONObject.optInt("adProjectId");//广告项目Id
                                String adPositionId = adSeqItemJSONObject.optString("adPositionId");//广告位Id
                                String monitorCode = adSeqItemJSONObject.optString("monitorCode");//监测码
                                int adCastedCount = adSeqItemJSONObject.optInt("adCastedCount");
                                int level = adSeqItemJSONObject.optInt("level");//优先级
                                int adDuration = adSeqItemJSONObject.optInt("adDuration");//展示时长
                                String monitorCodeClick = adSeqItemJSONObject.optString("monitorCodeClick");//点击监播码
                                String monitorCompany = adSeqItemJSONObject.optString("monitorCompany");//监播公司名字
                                // Read once per ad; parseADMonitorList stamps it on each of that
                                // ad's monitor entries.
                                String monitorWay = adSeqItemJSONObject.optString("monitorWay");//监测提供方
                                String purchaseWay = adSeqItemJSONObject.optString("purchaseWay");//购买方式
                                int supportLink = adSeqItemJSONObject.optInt("supportLink");//是否支持跳转
                                int  linkType = adSeqItemJSONObject.optInt("linkType");//链接类型
                                String linkValue = adSeqItemJSONObject.optString("linkValue");//跳转链接地址
                                String subType = adSeqItemJSONObject.optString("subType");//子链接类型
                                String copyLink = adSeqItemJSONObject.optString("copyLink");//子链接
                                int supportSkip = adSeqItemJSONObject.optInt("supportSkip");//是否带跳过按钮
                                int minDuration =adSeqItemJSONObject.optInt("minDuration");//日志上报时间
                                String liveType = adSeqItemJSONObject.optString("liveType");//直播分类
                                String liveType2 = adSeqItemJSONObject.optString("liveType2");  //子直播分类
                                String isCloseBarrage  = adSeqItemJSONObject.optString("isCloseBarrage");//是否关闭弹幕
                                // Every entry takes the response-level round, not a per-ad value.
                                int carouselRound = round;//轮播轮次
                                String contentType = adSeqItemJSONObject.optString("contentType"); //内容分类
                                String playModel = adSeqItemJSONObject.optString("playModel");//播放模式
                                long size = adSeqItemJSONObject.optLong("size");//大小
                                int monitorTime = adSeqItemJSONObject.optInt("monitorTime");  //监播时间


                                // Parsed once per ad, and the same list instance is assigned to
                                // every material entry of that ad, so changing it through one
                                // entry changes it for all of them.
                                List<AdDefine.AdMonitor> monitorList = parseADMonitorList(adSeqItemJSONObject.optJSONArray("monitorList"),monitorWay);

                                    //物料列表里面的创意列表
                                    JSONArray adMaterials = adSeqItemJSONObject.optJSONArray("adMaterials");
                                    // An ad with no adMaterials, or with only non-object items,
                                    // adds no entry. For example, two ads with three and one
                                    // materials give four entries; the first three share
                                    // adPuttingId, the time range and monitorList, and differ only
                                    // in the creative fields.
                                    if (adMaterials != null && adMaterials.length() > 0) {
                                        for (int j = 0; j < adMaterials.length(); j++) {
                                            JSONObject adMaterialItemJSONObject = adMaterials.optJSONObject(j);
                                            if(adMaterialItemJSONObject != null){
                                                int creativeId = adMaterialItemJSONObject.optInt("creativeId"); //创意ID
                                                int specificationId = adMaterialItemJSONObject.optInt("specificationId");//规格Id
                                                String specificationName = adMaterialItemJSONObject.optString("specificationName");//规格名
                                                String adMaterialUrl = adMaterialItemJSONObject.optString("adMaterialUrl");//媒体Url
                                                String format = adMaterialItemJSONObject.optString("format");// 拓展名
                                                String md5Url = adMaterialItemJSONObject.optString("md5"); //md5
                                                String adType = adMaterialItemJSONObject.optString("adType");//广告类型
                                                String creativeType = adMaterialItemJSONObject.optString("creativeType");//素材类型
                                                // Each material gets a new object that holds a copy
                                                // of the ad-level values, followed by its own
                                                // creative fields.
                                                AdDefine.OpenScreenAdInfo openScreenAdInfo = new AdDefine.OpenScreenAdInfo();

                                                openScreenAdInfo.adPuttingId = adPuttingId;//广告id
                                                openScreenAdInfo.adPositionId = adPositionId;//广告位Id
                                                openScreenAdInfo.adSource = adSource;
                                                openScreenAdInfo.adAdminId = adAdminId;
                                                openScreenAdInfo.adProjectId = adProjectId;
                                                openScreenAdInfo.startTime = startTime;
                                                openScreenAdInfo.endTime = endTime;
                                                openScreenAdInfo.template = template;
                                                openScreenAdInfo.adCastedCount =adCastedCount;
                                                openScreenAdInfo.level = level;
                                                openScreenAdInfo.adDuration=adDuration;
                                                openScreenAdInfo.purchaseWay=purchaseWay;
                                                openScreenAdInfo.supportLink=supportLink;
                                                openScreenAdInfo.linkType=linkType;
                                                openScreenAdInfo.linkValue=linkValue;
                                                openScreenAdInfo.subType=subType;
                                                openScreenAdInfo.copyLink=copyLink;
                                                openScreenAdInfo.supportSkip=supportSkip;
                                                openScreenAdInfo.minDuration=minDuration;
                                                openScreenAdInfo.liveType=liveType;
                                                openScreenAdInfo.liveType2=liveType2;
                                                openScreenAdInfo.isCloseBarrage=isCloseBarrage;
                                                openScreenAdInfo.carouselRound=carouselRound;
                                                openScreenAdInfo.contentType=contentType;
                                                openScreenAdInfo.playModel=playModel;
                                                openScreenAdInfo.monitorTime=monitorTime;  //监播时间
                                                openScreenAdInfo.size=size;
                                                openScreenAdInfo.monitorList = monitorList;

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
                                                event.data = openScreenAdInfoList;
                                                Logger.getInstance().info(TAG,"openScreen ad parse success");
                                            }
                                        }
                                    }

                            }
                        }
                    }
                }
            }
        }catch (Exception e){
            // An exception anywhere ends parsing with code -1 and the message. Entries added
            // before it are still in data and in the memory store, because both hold the same
            // list.
            event.message = e.getMessage();
            event.code = -1;
            e.printStackTrace();
            Logger.getInstance().info(TAG,"openScreen ad parse error");
        }
        return event;
    }


    private List<AdDefine.AdMonitor> parseADMonitorList(JSONArray monitorListJSONArray,String monitorWay) {
        // Returns a list in every case, empty when the array is null or has no object items. An
        // exception partway through returns the monitors built so far.
        List<AdDefine.AdMonitor> list = new ArrayList<AdDefine.AdMonitor>();
        try {
            if(null != monitorListJSONArray) {
                int count = monitorListJSONArray.length();
                for(int j = 0;j<count;j++) {
                    JSONObject innerJSON = monitorListJSONArray.optJSONObject(j);
                    if(innerJSON!=null) {
                        AdDefine.AdMonitor adMonitor = new AdDefine.AdMonitor();
                        // optString yields "" for a missing key, so these fields stay non-null, as
                        // the constructor left them.
                        adMonitor.monitorCode = innerJSON.optString("monitorCode");
                        adMonitor.monitorCodeClick = innerJSON.optString("monitorCodeClick");
                        adMonitor.monitorCompany= innerJSON.optString("monitorCompany");
                        // Uses the ad-level monitorWay for every entry; a per-monitor monitorWay
                        // inside the array is not read.
                        adMonitor.monitorWay= monitorWay;
                        list.add(adMonitor);
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

}
