/*
 * Turns the carousel channel-group response into a CycleGroupInfo and saves it in memory storage
 * under CHANNEL_GROUP_DATA_KEY. handResponse calls parseChannelGroups, which calls
 * parseChannelItems for each group, which calls parseChannelItem for each channel. The group and
 * channel positions assigned along the way count only the entries that survive filtering. A group
 * survives only when it has at least one channel of type "2". A JSONException from a malformed
 * array element aborts the whole parse and yields code -1 with nothing saved.
 */
package com.hm.playsdk.carousel;

import android.text.TextUtils;

import com.hm.playsdk.define.PlaySource;
import com.hm.playsdk.info.impl.cycle.define.CycleGroupInfo;
import com.hm.playsdk.info.impl.cycle.define.CycleItemInfo;
import com.hm.playsdk.info.parser.AbstractPlayRequestParser;
import com.lib.core.CoreInitializer;
import com.lib.service.Logger;
import com.lib.trans.event.http.EventResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 轮播频道组解析
 */
public class CarouselGroupParser extends AbstractPlayRequestParser {

    /**
     * Memory-storage key for the latest successfully parsed CycleGroupInfo.
     */
    public static final String CHANNEL_GROUP_DATA_KEY = "carousel_channel_group_data";

    @Override
    public EventResult<?> handResponse(JSONObject data) {
        EventResult resultEvent = new EventResult();
        try {
            resultEvent.data = parseChannelGroups(data);
            resultEvent.code = 200;

            // Reached only after parsing finished without an exception, so a failed response never
            // stores a partial result.
            CoreInitializer.getStorageManager().saveMemoryData(CHANNEL_GROUP_DATA_KEY, resultEvent.data);

        } catch (Exception ex) {
            // Any failure lands here, including a non-object element in ChannelGroupList or
            // channelList, and turns the whole response into an error rather than skipping the bad
            // entry.
            Logger.getLogService().log("play-", "CarouselGroupParser parse list error:" + ex);
            resultEvent.code = -1;
            resultEvent.message = "JSON parser error " + ex.getMessage();
        }

        return resultEvent;
    }

    /**
     * parser:{
     *     ChannelGroupList:[
     *     {
     *          name:频道组名称
     *          code:频道组编码
     *          groupType:频道组类型
     *          description:频道组描述
     *          channelList:[    //频道列表
     *
     *          ],
     *     }]
     * }
     * 只保留含有频道的频道组
     */
    private CycleGroupInfo parseChannelGroups(JSONObject obj) throws JSONException {
        CycleGroupInfo cycleGroupInfo = new CycleGroupInfo();
        JSONArray channelGroupArray =  obj.optJSONArray("ChannelGroupList");
        // When the key is absent or the array is empty, groups is never assigned and the returned
        // CycleGroupInfo keeps its default.
        if (channelGroupArray != null && channelGroupArray.length() >  0) {
            Logger.getLogService().log("play-", "CarouselGroupParser channelGroupArray size is:" + channelGroupArray.length());
            ArrayList<CycleGroupInfo.CycleGroupItem> groupItems = new ArrayList();
            // Counts only kept groups, so the value handed to parseChannelItems equals the group's
            // position in groupItems; e.g. if the second of three groups has no type "2" channels,
            // the third gets index 1.
            int index = 0;
            for (int i = 0; i < channelGroupArray.length(); i++) {
                CycleGroupInfo.CycleGroupItem item = new CycleGroupInfo.CycleGroupItem();
                // getJSONObject throws on a non-object element, which aborts the whole parse.
                JSONObject temp = channelGroupArray.getJSONObject(i);
                item.code = temp.optString("name");
                item.title = temp.optString("code");
                item.type = temp.optString("groupType");
                item.date = temp.optString("description");

                JSONArray channelArray = temp.optJSONArray("channelList");
                ArrayList<CycleItemInfo> cycleItemInfos = parseChannelItems(channelArray, index);
                // Null means channelList was missing or empty, and an empty list means none of its
                // channels had type "2"; both drop the group, and index advances only for kept
                // groups.
                if (cycleItemInfos != null && cycleItemInfos.size() > 0) {
                    groupItems.add(item);
                    item.channels = cycleItemInfos;
                    index++;
                }

            }
            cycleGroupInfo.groups = groupItems;
        }
        return cycleGroupInfo;
    }


    /**
     * 解析频道列表，只保留type为"2"的频道，channelIndex按保留顺序编号
     * {
     *  "channelList":[
     *          "sid":"频道唯一标识",
     *           "type":"频道类型",
     *           "index":"频道序号",
     *           "positionCode":"地域编码",
     *           "station":"频道台标",
     *           "logo":"频道logo图标",
     *           "icon1":"频道图标1",
     *           "icon2":"频道图标2",
     *           "image":"频道图片",
     *           "playUrl":"直播地址",
     *           "isLookBack":"频道是否回看",
     *           "isNeedBarrage":"频道是否需要弹幕",
     *           "validTime":"频道生效时间",
     *           "inValidTime":"频道失效时间",
     *           "description":"频道描述"
     *           "streamings":[
     *               "url":"播放流URL",
     *                "sourceCode":"播放流源",
     *                "alias":"播放流别名",
     *                "orderPriority":"播放流优先级"
     *          ]
     *      ]
     * }
     */
    private ArrayList<CycleItemInfo> parseChannelItems(JSONArray jsonArray, int channelGroupIndex) throws JSONException {
        // Stays null when the array is missing or empty, which the caller treats the same as a
        // list with no kept channels.
        ArrayList<CycleItemInfo> cycleItemInfos = null;
        if (jsonArray != null && jsonArray.length() > 0) {
            Logger.getLogService().log("play-", "CarouselGroupParser channelItems size is:" + jsonArray.length());
            cycleItemInfos = new ArrayList<CycleItemInfo>();
            // channelIndex runs over kept channels only; e.g. types "1","2","2" give indexes 0 and
            // 1 to the second and third entries.
            int index = 0;
            for (int i = 0, size = jsonArray.length(); i < size; i++) {
                JSONObject temp = jsonArray.getJSONObject(i);
                CycleItemInfo channelItem = parseChannelItem(temp, channelGroupIndex);
                // Channels of any other type are dropped, including a missing type, which
                // optString turns into an empty string.
                if(channelItem != null && "2".equals(channelItem.type)) {
                    channelItem.channelIndex = index;
                    cycleItemInfos.add(channelItem);
                    index++;
                }
            }
        }
        return cycleItemInfos;
    }

    /**
     * Copies the channel fields with optString, so an absent key becomes an empty string;
     * channelIndex is left for parseChannelItems to set.
     */
    private CycleItemInfo parseChannelItem(JSONObject temp, int channelGroupIndex) {
        CycleItemInfo channelItem = new CycleItemInfo();
        channelItem.channelGroupIndex = channelGroupIndex;
        channelItem.setSid(temp.optString("sid"));
        channelItem.type = temp.optString("type");
        channelItem.isLookBack = temp.optString("isLookBack");
        String index = temp.optString("index");
        // 序号不足三位时补零，超过四位时截断为四位
        if(!TextUtils.isEmpty(index)) {
            // Worked cases: "7" becomes "007", "45" becomes "045", "123" and "1234" pass
            // unchanged, and "123456" becomes "1234".
            if(index.length() == 1) {
                index = "00" + index;
            } else if(index.length() == 2) {
                index = "0" + index;
            } else if(index.length() > 4) {
                index = index.substring(0, 4);
            }
        }
        channelItem.index = index;
        channelItem.positionCode = temp.optString("positionCode");

        channelItem.station = temp.optString("station");
        channelItem.stationCode = temp.optString("stationCode");
        channelItem.areaCode = temp.optString("areaCode");

        channelItem.logo = temp.optString("logo");
        channelItem.icon1 = temp.optString("icon1");
        channelItem.icon2 = temp.optString("icon2");
        channelItem.icon3 = temp.optString("icon3");
        channelItem.icon4 = temp.optString("icon4");
        channelItem.icon5 = temp.optString("icon5");
        channelItem.icon6 = temp.optString("icon6");

        channelItem.position = temp.optString("position");
        channelItem.image = temp.optString("image");
        channelItem.playUrl = temp.optString("playUrl");
        channelItem.isNeedBarrage = temp.optString("isNeedBarrage");
        channelItem.validTime = temp.optString("validTime");
        channelItem.inValidTime = temp.optString("inValidTime");
        channelItem.description = temp.optString("description");

        JSONArray streamArr = temp.optJSONArray("streamings");
        // The play list is cleared and rebuilt only when streamings is present; non-object entries
        // are skipped, the rest keep the response order, and orderPriority is stored as the extra
        // value without being used for sorting here.
        if(streamArr != null) {
            channelItem.getPlayList().clear();
            int size = streamArr.length();
            for(int k = 0; k < size; k++) {
                JSONObject item = streamArr.optJSONObject(k);
                if(item == null) continue;
                PlaySource playSource = new PlaySource();
                playSource.setUrl(item.optString("url"));
                playSource.setSource(item.optString("sourceCode"));
                playSource.setDefinition(item.optString("alias"));
                playSource.setBackupUrl(playSource.getDefinition());
                playSource.setExtra(item.optString("orderPriority"));
                channelItem.getPlayList().add(playSource);
            }
        }
        return channelItem;
    }


}
