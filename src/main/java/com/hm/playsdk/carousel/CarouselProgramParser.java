/*
 * Parses the response for one carousel channel, with its stream list and program guide, into a
 * CycleItemInfo. It then files the result in a map kept in memory storage under
 * CHANNEL_ONE_DAY_KEY, keyed by sid. handResponse reads only the first entry of ChannelList and
 * passes -1 as the group index. parseProgram keeps only the program lists whose playDate matches
 * today's date from the time service. parseProgramItems gives each item an endTime taken from a
 * neighbouring program's beginTime. A parse failure anywhere, including an unparseable beginTime,
 * gives code -1 for the whole response.
 */
package com.hm.playsdk.carousel;

import com.hm.playsdk.define.PlaySource;
import com.hm.playsdk.info.impl.cycle.define.CycleItemInfo;
import com.hm.playsdk.info.parser.AbstractPlayRequestParser;
import com.lib.core.CoreInitializer;
import com.lib.service.Logger;
import com.lib.trans.event.http.EventResult;
import com.lib.util.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析单个频道的当天节目数据
 */
public class CarouselProgramParser extends AbstractPlayRequestParser {

    /**
     * Memory-storage key of a map from channel sid to the most recently parsed CycleItemInfo for
     * that channel.
     */
    public static final String CHANNEL_ONE_DAY_KEY = "carousel_channel_one_day_data";

    @Override
    public EventResult<?> handResponse(JSONObject data) {
        EventResult resultEvent = new EventResult();
        try {
            JSONArray channelArray = data.optJSONArray("ChannelList");
            if (channelArray != null && channelArray.length() > 0) {
                // Only the first channel is parsed; further entries in ChannelList are ignored.
                JSONObject temp = channelArray.optJSONObject(0);
                CycleItemInfo channelItem = parseProgram(temp, -1);
                if (channelItem == null) {
                    resultEvent.message = "no data..";
                    resultEvent.code = -1;
                } else {
                    resultEvent.data = channelItem;
                    resultEvent.code = 200;

                    Map<String, CycleItemInfo> map = (Map<String, CycleItemInfo>) CoreInitializer.getStorageManager().getMemoryData(CHANNEL_ONE_DAY_KEY);
                    // The map is created and saved on first use, then filled; a later response for
                    // the same sid replaces the earlier entry in the map.
                    if (map == null) {
                        map = new HashMap<String, CycleItemInfo>();
                        CoreInitializer.getStorageManager().saveMemoryData(CHANNEL_ONE_DAY_KEY, map);
                    }

                    map.put(channelItem.sid, channelItem);
                }
            } else {
                resultEvent.message = "no data..";
                resultEvent.code = -1;
            }
        } catch (Exception ex) {
            // Reached by a JSONException from a non-object program item or a ParseException from a
            // beginTime not in HH:mm form; the map is left untouched in either case.
            Logger.getLogService().log("play-", "CarouselProgramParser parse list error:" + ex);
            resultEvent.code = -1;
            resultEvent.message = "JSON parser error " + ex.getMessage();
        }

        return resultEvent;
    }

    /**
     * 解析频道及其节目列表，只保留playDate为当天（MM-dd）的节目列表
     * {
     *      "channelList",[
     *          {
     *              "sid":"频道唯一标识",
     *              "type":"频道类型",
     *              "index":"频道序号",
     *              "positionCode":"地域编码",
     *              "station":"频道台标",
     *              "logo":"频道logo图标",
     *              "icon1":"频道图标1",
     *              "icon2":"频道图标2",
     *              "image":"频道图片",
     *              "playUrl":"直播地址",
     *              "isLookBack":"频道是否回看",
     *              "isNeedBarrage":"频道是否需要弹幕",
     *              "validTime":"频道生效时间",
     *              "inValidTime":"频道失效时间",
     *               "description":"频道描述"
     *
     *              "streamings":[
     *                  "url":"播放流URL",
     *                  "sourceCode":"播放流源",
     *                  "alias":"播放流别名",
     *                  "orderPriority":"播放流优先级"
     *              ]
     *
     *              "channelItems":[  // 节目列表
     *                  "playDate":"MM-dd",  //播放日期
     *                  "items":[ ... ]
     *              ]
     *          }
     *     ]
     * }
     */
    private CycleItemInfo parseProgram(JSONObject temp, int channelIndex) throws ParseException, JSONException {
        CycleItemInfo channelItem = new CycleItemInfo();
        channelItem.channelGroupIndex = channelIndex;
        channelItem.setSid(temp.optString("sid"));
        channelItem.type = temp.optString("type");
        channelItem.isLookBack = temp.optString("isLookBack");
        // Unlike CarouselGroupParser, index is stored exactly as received, without padding or
        // truncation.
        channelItem.index = temp.optString("index");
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
        // Rebuilt only when streamings exists; non-object entries are skipped and the response
        // order is kept.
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

        JSONArray programArr = temp.optJSONArray("channelItems");
        // E.g. a time in month 3, day 5 formats as "03-05", and playDate must equal it exactly, so
        // "3-5" never matches.
        String today = new SimpleDateFormat("MM-dd").format(Logger.getTimeService().getServerTime());
        if(programArr != null && programArr.length() > 0) {
            ArrayList<CycleItemInfo.PROGRAM_LIST> programLists = new ArrayList<CycleItemInfo.PROGRAM_LIST>();
            for (int i = 0; i < programArr.length(); i++) {
                // temp is reused for each program list here, so all channel fields must be read
                // from it before this loop.
                temp = programArr.optJSONObject(i);
                if (temp == null) continue;
                CycleItemInfo.PROGRAM_LIST programList = new CycleItemInfo.PROGRAM_LIST();
                programList.playDate = temp.optString("playDate");
                if (programList.playDate.equals(today)) {
                    JSONArray list = temp.optJSONArray("items");
                    programList.items = parseProgramItems(list, channelItem.type, programList.playDate);
                    programLists.add(programList);
                }
            }
            // Assigned whenever channelItems is non-empty, even if no list matched today, in which
            // case the channel gets an empty list; if channelItems is missing or empty, the field
            // is not set here.
            channelItem.channelItems = programLists;
        }
        return channelItem;
    }

    /**
     * 解析节目列表，只保留开始时间早于24:00的节目；
     * endTime取上一个已保留节目的开始时间，列表为倒序时翻转
     *
     *  "itemSid":"节目唯一标识"
     *  "contentType":"内容类型"
     *  "title":"节目标题"
     *  "episode":"集数"
     *  "icon1":"节目图片"
     *  "duration":"节目时长"
     *  "channelCode":"频道编码"
     *  "status":"节目状态"
     *  "beginTime":"开始时间"
     *  "linkSid":"连续剧标识符"
     *  "lookBackTime":"回看时间"
     *  "description":"描述"
     *  "score":"评分"
     *  "isHD":"是否HD"
     *  "itemTags":[
     *         "名称"
     *  ]
     */
    private ArrayList<CycleItemInfo.PROGRAM_LIST.PROGRAM_ITEM> parseProgramItems(JSONArray array, String channelType, String playDate) throws ParseException, JSONException {
        // Returns null for a missing items array, while an array whose items are all dropped gives
        // an empty list.
        if(array == null) return null;
        JSONObject item = null;
        CycleItemInfo.PROGRAM_LIST.PROGRAM_ITEM playItem = null;
        ArrayList<CycleItemInfo.PROGRAM_LIST.PROGRAM_ITEM> list = new ArrayList<CycleItemInfo.PROGRAM_LIST.PROGRAM_ITEM>();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        Date beginDate;
        // SimpleDateFormat is lenient by default, so "24:00" rolls over to 00:00 of the next day
        // and every begin time from "00:00" to "23:59" is before it; a beginTime such as "24:30"
        // is dropped.
        Date endDate = simpleDateFormat.parse("24:00");
        String timeText = "";
        for(int i = 0; i < array.length(); i++) {
            playItem = new CycleItemInfo.PROGRAM_LIST.PROGRAM_ITEM();
            item = array.getJSONObject(i);
            // An empty or non-HH:mm beginTime throws ParseException, which abandons the whole
            // response instead of skipping the item.
            beginDate = simpleDateFormat.parse(item.optString("beginTime"));
            if(beginDate.before(endDate)) {
                playItem.setSid(item.optString("itemSid"));
                playItem.setContentType(item.optString("contentType"));
                playItem.linkSid = item.optString("linkSid");
                playItem.score = item.optString("score");
                playItem.isHD = item.optString("isHD");
                playItem.setTitle(item.optString("title"));
                playItem.setEpisode(item.optString("episode"));
                playItem.setImgUrl(item.optString("icon1"));
                playItem.duration = item.optString("duration");
                playItem.channelCode = item.optString("channelCode");
                playItem.status = item.optString("status");
                playItem.beginTime = item.optString("beginTime");
                // endTime is the beginTime of the previously kept item, and the first kept item
                // gets an empty string; for items given newest first, "20:00","18:00","16:00" get
                // endTimes "", "20:00" and "18:00".
                playItem.endTime = timeText;
                timeText = playItem.beginTime;

                playItem.tvmao = item.optString("tvmao");

                playItem.playDate = playDate;
                playItem.lookBackTime = item.optString("lookBackTime");
                playItem.description = item.optString("description");

                JSONArray tagArray = item.optJSONArray("itemTags");
                playItem.itemTags = parseItemTags(tagArray);

                playItem.image = item.optString("image");
                playItem.playType = item.optString("playType");
                playItem.channelType = channelType;

                list.add(playItem);
            }
        }

        int last = 0;
        boolean needRervse = false;
        // Order is judged from the first two kept items only; a list with fewer than two items is
        // returned as is.
        if(list.size() >= 2) {
            CycleItemInfo.PROGRAM_LIST.PROGRAM_ITEM first = list.get(last);
            CycleItemInfo.PROGRAM_LIST.PROGRAM_ITEM second = list.get(last + 1);
            needRervse = DateUtil.isBefore(second.beginTime, first.beginTime);
        }
        // When DateUtil.isBefore reports the second begin time earlier than the first, reversing
        // the example above yields 16:00 ending at 18:00, then 18:00 ending at 20:00, then 20:00
        // with no end time.
        if(needRervse) {
            Collections.reverse(list);
        }
        return list;
    }

    /**
     * Returns null when itemTags is absent; otherwise one string per array position, so the tag
     * count equals the array length.
     */
    private ArrayList<String> parseItemTags(JSONArray tagArray) {
        if(tagArray == null) return null;
        String str;
        ArrayList<String> tags = new ArrayList<String>();
        int size = tagArray.length();
        for(int i = 0; i < size; i++) {
            str = tagArray.optString(i);
            tags.add(str);
        }
        return tags;
    }
}
