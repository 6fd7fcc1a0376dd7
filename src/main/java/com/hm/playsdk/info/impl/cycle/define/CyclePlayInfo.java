/*
 * Adapts cycle-play state to IPlayInfo. Identity, title, image and product getters delegate to
 * itemInfo and return "" (or 0 for the VIP type) when it is null. Content type and expand data
 * come from curPlayInfo first. The remaining fields store the group data, the last played group
 * and channel indices, and, for look-back, the programme index and the programme being played.
 * These are plain public fields with no logic in this class.
 */
package com.hm.playsdk.info.impl.cycle.define;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.hm.playsdk.define.PlaySource;
import com.hm.playsdk.info.base.BasePlayInfo;
import com.hm.playsdk.info.base.IPlayInfo;

import java.util.List;
import java.util.Map;

/**
 *
 * description ：针对连续播放的内容进行补充
 *
 **/
@Keep
public class CyclePlayInfo implements IPlayInfo {
    public CycleGroupInfo groupInfo;
    public String groupCode;
    public CycleItemInfo itemInfo;
    public BasePlayInfo curPlayInfo;

    //直播课最后一次播放的组下标
    public int playGroupIndex;
    //直播课最后一次播放的item下标
    public int playChannelIndex;
    public String playChannelSid;
    //直播回看时 item 中的program 下标
    public int playProgramIndex = 0;
    //直播回看时 当前正在播放的 播放信息
    public CycleItemInfo.PROGRAM_LIST.PROGRAM_ITEM curPlayItem;

    @Override
    public String getSid(){
        // Every itemInfo-backed getter follows this pattern, so a missing item gives "" rather
        // than a null string.
        return itemInfo != null ? itemInfo.getSid() : "";
    }

    @Override
    public String getPid() {
        return itemInfo != null ? itemInfo.getPid() : "";
    }

    @Override
    public String getVid() {
        return itemInfo != null ? itemInfo.getVid() : "";
    }

    @Override
    public String getTitle() {
        // The title is the item's station name rather than a title from the base info, and
        // getPTitle returns the same value.
        return itemInfo != null ? itemInfo.station : "";
    }

    @Override
    public String getPTitle() {
        return getTitle();
    }

    @Override
    public String getContentType() {
        // Prefers the current play info's type and falls back to the item's type. For example,
        // curPlayInfo returning "" or being null both lead to itemInfo's type, and with both null
        // the result is "".
        String res = curPlayInfo != null ? curPlayInfo.getContentType() : "";
        if(TextUtils.isEmpty(res)){
            res = itemInfo != null ? itemInfo.getContentType() : "";
        }
        return res;
    }

    @Override
    public String getImgUrl() {
        return itemInfo != null ? itemInfo.getImgUrl() : "";
    }

    @Override
    public String getEpisode() {
        return "";
    }

    @Override
    public int getPlayIndex() {
        // A fixed 0 and a fixed "" episode, because a cycle channel has no episode position.
        return 0;
    }

    @Override
    public int getVipType() {
        return itemInfo != null ? itemInfo.getVipType() : 0;
    }

    @Override
    public String getProductCode() {
        return itemInfo != null ? itemInfo.getProductCode() : "";
    }

    @Override
    public String getProductName() {
        return itemInfo != null ? itemInfo.getProductName() : "";
    }

    @Override
    public List<PlaySource> getPlayList() {
        // Cycle play builds no source list here, so callers get null.
        return null;
    }

    @Override
    public boolean canChooseByAuto() {
        return true;
    }

    @Override
    public String getMarkCode() {
        return null;
    }

    @Override
    public Map<String, Object> getExpandData() {
        // Unlike most getters here, returns null rather than an empty value when curPlayInfo is
        // null.
        return curPlayInfo != null ? curPlayInfo.getExpandData() : null;
    }
}
