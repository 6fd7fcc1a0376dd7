/*
 * Serializable record of where playback stopped: the position and total time in playTime and
 * totalTime, whether play ended, and the source and definition. It also stores the episode being
 * watched and upload, tag and offline flags. Most string fields start as empty strings. imgUrl,
 * dateTime, score, updateEpisode, browseEpisode and createTime start as null, so readers must
 * handle both empty and null values.
 */
package com.hm.playsdk.info.base;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * 播放记录
 */
@Keep
public class PlayInfoRecord implements Serializable {
    //启播对象的sid
    public String sid = "";
    public String contentType = "";
    //被启播对象的title
    public String title = "";
    //播放源
    public String source = "";
    //清晰度
    public String definition = "";
    //停止播放时的播放位置
    public long playTime;
    //停止播放是获取的总时长
    public long totalTime;
    //停止播放时是否结束了播放
    public boolean playOver;
    //视频影图
    public String imgUrl;
    //视频类型所属
    public String type = "";
    //平台号
    public String flag = "0";
    /**
     * Plain int with default 0; this class gives it no meaning beyond the value stored.
     */
    public int isHD;
    public String dateTime;
    //评分
    public String score;
    //父内容的子内容类型
    public String subContentType = "";
    //视频比例
    public int videoScale = 0;
    //是否评分
    public boolean hasPraise;
    //总集数
    public int episodeCount;
    //当前正在观看的子内容的selectNum
    public String currentEpisode = "";
    //当前正在观看的子内容的sid
    public String currentEpisodeSid = "";
    /**
     * Empty by default, like the other current-episode fields.
     */
    public String currentEpisodeTitle = "";


    //--------------------------------------
    public String updateEpisode;
    public String browseEpisode;

    //上传是否成功的标示
    public boolean uploadSuccessFlag;
    public String tagIconCode = "";
    public String tagIconUrl = "";
    public String tagCode = "";

    public String createTime;

    /**
     * False until set; toString does not include it.
     */
    public boolean offLineFlag;


    /**
     * Prints only some fields. imgUrl, type, flag, isHD, dateTime, score, updateEpisode,
     * browseEpisode, the three tag fields, createTime and offLineFlag are left out, so two records
     * that differ only in those print the same.
     */
    @Override
    public String toString() {
        return "PlayInfoRecord{" +
                "sid='" + sid + '\'' +
                ", contentType='" + contentType + '\'' +
                ", title='" + title + '\'' +
                ", playTime=" + playTime +
                ", totalTime=" + totalTime +
                ", playOver=" + playOver +
                ", source='" + source + '\'' +
                ", definition='" + definition + '\'' +
                ", videoScale=" + videoScale +
                ", hasPraise=" + hasPraise +
                ", episodeCount=" + episodeCount +
                ", currentEpisode='" + currentEpisode + '\'' +
                ", currentEpisodeSid='" + currentEpisodeSid + '\'' +
                ", currentEpisodeTitle='" + currentEpisodeTitle + '\'' +
                ", uploadSuccessFlag=" + uploadSuccessFlag +
                ", subContentType='" + subContentType + '\'' +
                '}';
    }
}
