/*
 * Stores and reads live-playback records through StorageUtil under the fixed keys in
 * PlayRecordKeys, and moves a cyclic playback on to its next channel. switchNextChannel reads the
 * current CyclePlayInfo from PlayInfoCenter and picks the next channel in the same group, or the
 * first channel of the following group. It writes the new indexes and sid back onto that shared
 * info object, saves the current play record, and then sends a controller message that carries a
 * BasePlayInfo for the new sid. The TVB record is kept as one JSON string and rebuilt into a
 * PlayEvent when read. parseDate turns a formatted date string into epoch milliseconds.
 */
package com.hm.playsdk.info.impl.cycle.util;

import android.text.TextUtils;

import com.app.kids.program.PlayEvent;
import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.define.msg.MsgControllerWithObj;
import com.hm.playsdk.command.factory.PlayerConstants.CommandIds;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.base.BasePlayInfo;
import com.hm.playsdk.info.base.IPlayInfo;
import com.hm.playsdk.info.impl.cycle.define.CycleGroupInfo;
import com.hm.playsdk.info.impl.cycle.define.CycleItemInfo;
import com.hm.playsdk.info.impl.cycle.define.CyclePlayInfo;
import com.hm.playsdk.message.WorkMsgCenter;
import com.hm.playsdk.util.PlayUtil;
import com.lib.util.StorageUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * description: 循环播放工具
 */

public class CyclePlayUtil {

    /**
     * These are the storage keys, each holding one persisted value. Saving under a key again
     * replaces the earlier value.
     */
    public static class PlayRecordKeys {
        public final static String LIVE_PLAY_RECORD_KEY = "livePlayRecord";
        public final static String TVB_LIVE_PLAY_RECORD_KEY = "tvbLivePlayRecord";

        public final static String SPORT_INFOS_KEY = "sportInfos";//体育赛事
    }

    public static void saveLivePlayRecord(String channelId) {
        StorageUtil.putPersistent(PlayRecordKeys.LIVE_PLAY_RECORD_KEY, channelId);
    }

    /**
     * Returns the stored channel id, or an empty string when nothing is stored or the stored value
     * is not a String.
     */
    public static String getLivePlayRecord() {
        Object object = StorageUtil.getPersistent(PlayRecordKeys.LIVE_PLAY_RECORD_KEY, (Object) "");
        if (object instanceof String) {
            return (String) object;
        }
        return "";
    }

    /**
     * 切换到下一个频道
     */
    public static void switchNextChannel() {
        // Only a CyclePlayInfo carries group and channel indexes, so any other play info makes
        // this method do nothing.
        IPlayInfo baseInfo = PlayInfoCenter.getPlayInfo();
        if (baseInfo instanceof CyclePlayInfo) {
            CycleGroupInfo groupInfo = ((CyclePlayInfo) baseInfo).groupInfo;
            int playGroupIndex = ((CyclePlayInfo) baseInfo).playGroupIndex;
            int playChannelIndex = ((CyclePlayInfo) baseInfo).playChannelIndex;

            // The current group index must be in range; the channel index itself is not checked
            // against the group.
            if (groupInfo != null && groupInfo.groups != null && groupInfo.groups.size() > 0 && playGroupIndex < groupInfo.groups.size()) {
                // The current group's channels are copied into a local list. If a group switch
                // follows, the list is cleared and refilled, and the group data itself is left as
                // it is.
                ArrayList<CycleItemInfo> channelsList = new ArrayList<>();
                channelsList.addAll(groupInfo.groups.get(playGroupIndex).channels);
                int nextChannelIndex = playChannelIndex + 1;

                // For example, if group 0 has 3 channels and index 2 is playing, the next index is
                // 3. That is out of range, so channel 0 of group 1 is chosen instead.
                if (nextChannelIndex < channelsList.size()) {
                    //直接播放
                } else {
                    //播放下一组
                    playGroupIndex ++ ;
                    // After the last group, playback wraps back to the first group.
                    if (playGroupIndex >= groupInfo.groups.size()) {
                        playGroupIndex = 0;
                    }
                    channelsList.clear();
                    // If the chosen group has no channels, the method returns before any index is
                    // written. A later call then starts again from the same state.
                    if (groupInfo.groups.get(playGroupIndex).channels == null || groupInfo.groups.get(playGroupIndex).channels.isEmpty()) {
                        return;
                    }
                    channelsList.addAll(groupInfo.groups.get(playGroupIndex).channels);
                    nextChannelIndex = 0;
                }

                CycleItemInfo channelInfo = channelsList.get(nextChannelIndex);
                PlayData playData = PlayInfoCenter.getPlayData();
                // Nothing changes when the next channel has no sid or is the one already playing,
                // e.g. a single-channel cycle.
                if (playData == null || channelInfo == null || TextUtils.isEmpty(channelInfo.getSid()) || channelInfo.getSid().equals(playData.getSid())) {
                    return;
                }

                ((CyclePlayInfo) baseInfo).playGroupIndex = playGroupIndex;
                ((CyclePlayInfo) baseInfo).groupCode = groupInfo.groups.get(playGroupIndex).title;
                ((CyclePlayInfo) baseInfo).playChannelIndex = nextChannelIndex;
                ((CyclePlayInfo) baseInfo).playChannelSid = channelInfo.getSid();
                // These logs run only after every check has passed and the CyclePlayInfo indexes,
                // groupCode and sid have been updated.
                PlayUtil.criticalLog("switchNextChannel groupCode:" + groupInfo.groups.get(playGroupIndex).title + " groupIndex:" + playGroupIndex);
                PlayUtil.criticalLog("switchNextChannel channelSid:" + channelInfo.getSid() + " channelIndex:" + nextChannelIndex);

                // The new BasePlayInfo carries only the sid and the channel's index within its
                // group. The group index stays on the CyclePlayInfo.
                BasePlayInfo info = new BasePlayInfo();
                info.setSid(channelInfo.getSid());
                info.setPlayIndex(nextChannelIndex);
                // The current record is saved before message 12 switches to the new sid.
                PlayInfoCenter.getRequester().savePlayRecord(false);
                WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.USER_EXIT_ID, info));
            }
        }
    }

    //------------TVB频道记录-----------------//
    public static void saveTvbLivePlayRecord(PlayEvent playEvent) {
        PlayUtil.debugLog("CyclePlayUtil.saveTvbLivePlayRecord", "----save TVB playRecord------------");
        // Eight PlayEvent fields are written into one JSON string under the TVB key. Any exception
        // is printed, and in that case nothing is stored.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("channelSid", playEvent.channelSid);
            jsonObject.put("channelName", playEvent.channelName);
            jsonObject.put("sourcePosition", playEvent.sourcePosition);
            jsonObject.put("playType", playEvent.playType);
            jsonObject.put("playerType", playEvent.playerType);
            jsonObject.put("videoScale", playEvent.videoScale);
            jsonObject.put("duration", playEvent.duration);
            jsonObject.put("date", playEvent.date);
            PlayUtil.debugLog("CyclePlayUtil.saveTvbLivePlayRecord:" + jsonObject.toString());
            StorageUtil.putPersistent(PlayRecordKeys.TVB_LIVE_PLAY_RECORD_KEY, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static PlayEvent getTvbChannelRecord() {
        Object object = StorageUtil.getPersistent(PlayRecordKeys.TVB_LIVE_PLAY_RECORD_KEY, (Object) "");
        PlayEvent recordEvent = null;
        // A missing or empty record returns null, and so does JSON that fails to parse.
        if (object instanceof String && !TextUtils.isEmpty((String) object)) {
            PlayUtil.criticalLog("getTvbChannelRecord:" + object.toString());
            JSONObject jsonObject;
            try {
                // optString and optInt fall back to an empty string and 0 for missing keys. So a
                // record with only some fields still yields a PlayEvent, with the absent fields at
                // those defaults.
                recordEvent = new PlayEvent();
                jsonObject = new JSONObject((String) object);
                recordEvent.channelSid = jsonObject.optString("channelSid");
                recordEvent.channelName = jsonObject.optString("channelName");
                recordEvent.sourcePosition = jsonObject.optInt("sourcePosition");
                recordEvent.playType = jsonObject.optInt("playType");
                recordEvent.playerType = jsonObject.optInt("playerType");
                recordEvent.videoScale = jsonObject.optInt("videoScale");
                recordEvent.duration = jsonObject.optInt("duration");
                recordEvent.date = jsonObject.optString("date");
            } catch (Exception e) {
                e.printStackTrace();
                recordEvent = null;
            }
        }

        return recordEvent;
    }


    //体育赛事存储
    public static void saveSportInfos(String channelId) {
        PlayUtil.criticalLog("saveLivePlayRecord:" + channelId);
        // This value is stored under the sport key, separate from the live channel record, even
        // though the parameter is named channelId.
        StorageUtil.putPersistent(PlayRecordKeys.SPORT_INFOS_KEY, channelId);
    }

    public static String getSportInfos() {
        // Works like getLivePlayRecord but reads the sport key: it returns the stored string, or
        // an empty string when nothing is stored or the value is not a String.
        Object object = StorageUtil.getPersistent(PlayRecordKeys.SPORT_INFOS_KEY, (Object) "");
        PlayUtil.criticalLog("getLivePlayRecord:" + object);
        if (object instanceof String) {
            return (String) object;
        }
        return "";
    }

    public static long parseDate(String strDate, String dateFmt) {
        // A new formatter is built on each call with the default locale and time zone. An invalid
        // pattern in dateFmt throws IllegalArgumentException here, which is not caught.
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(dateFmt);
        Date date = null;
        try {
            date = mSimpleDateFormat.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // An unparseable date yields 0 rather than throwing, so callers must expect 0.
        if (date == null) return 0;

        // The result is milliseconds since the epoch. The date is read in the default time zone
        // unless the pattern itself parses a zone.
        return date.getTime();
    }
}
