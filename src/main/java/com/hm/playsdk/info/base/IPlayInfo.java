/*
 * Read-only view of a play target: ids, titles, content type, image, episode, play index, billing
 * codes, the source list, extra data and whether it may be chosen automatically. BasePlayInfo
 * implements it, and IPlayInfoRequest is typed by it.
 */
package com.hm.playsdk.info.base;

import android.support.annotation.Keep;

import com.hm.playsdk.define.PlaySource;

import java.util.List;
import java.util.Map;

/**
 * 所有播放信息的顶层接口
 */
@Keep
public interface IPlayInfo {
    int getVipType();
    String getSid();
    String getPid();
    String getVid();
    String getTitle();
    String getPTitle();
    String getContentType();
    String getImgUrl();
    String getEpisode();
    int getPlayIndex();
    String getProductCode();
    String getProductName();
    List<PlaySource> getPlayList();
    String getMarkCode();
    Map<String, Object> getExpandData();
    boolean canChooseByAuto();
}
