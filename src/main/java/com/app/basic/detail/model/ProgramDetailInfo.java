/*
 * Gathers everything the detail page shows for one program as public fields: the base metadata,
 * the cast, the episode list with its ordering flag and group configs, and the stage photos,
 * background and two ad positions.
 */
package com.app.basic.detail.model;

import com.lib.ad.define.AdDefine;

import java.util.List;

/**
 * 节目详情基础信息(节目、人物、剧集)
 */
public class ProgramDetailInfo {
    public String sid;
    public String contentType;
    public String title;
    public String supplier;
    public int episodeCount;
    public String validEpisode;
    public String validEpisodeText;
    public String period;
    public String information;//简介
    public String year;
    public String area;
    public int duration;
    public String verticalIcon;
    public String doubanScore;
    public int vipType;
    public String productCode;
    public String markCode;
    public String memberMarkCode;
    public int isTimeItem;
    public String sort;
    public String episodeStyle;
    public String copyrightCode;
    public String brandCode;
    public List<String> tagNames;
    public int layoutType;

    /**
     * The cast appears in two forms: full ActorInfo entries in persons, and plain name lists in
     * directors and actorNames.
     */
    public List<ActorInfo> persons;
    public List<String> directors;
    public List<String> actorNames;

    public List<EpisodeInfo> episodes;
    public boolean reversed;
    public String playSid;
    public List<DetailDisplayConfig> ascendingGroups;
    public List<DetailDisplayConfig> descendingGroups;
    public boolean groupSwitchEnabled;

    public List<String> stagePhotos;
    public String backgroundUrl;
    public AdDefine.AdTypePositionInfo topBannerAd;
    public AdDefine.AdTypePositionInfo memberRecommendAd;
}
