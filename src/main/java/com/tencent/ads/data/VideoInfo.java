/*
 * Holds one parsed ad answer for a video: its orders as an AdItem array, anchor rules, media
 * groups, ticker entries and a per-order string map, plus many location fields. Almost every
 * scalar is kept as a String exactly as set, so numeric-looking values such as duration are never
 * parsed here. Arrays and collections are handed out by reference, so a caller that changes them
 * changes this answer.
 */
package com.tencent.ads.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 广告响应: the orders of a video's ad answer and the answer's location and scene data.
 */
public class VideoInfo implements Serializable {
    private AdItem[] adItems;
    private String hasSceneInfo;
    private int merged;
    private String oid2Url;
    private String br;
    private String getvId;
    private String isVip;
    private String duration;
    private String adFlag;
    private String aid;
    private String oaid;
    private String vid2Aid;
    private String tpid;
    private String type;
    private String extraInfo;
    private String reportId;
    private int status;
    private AnchorRuleItem[] anchorRuleItems;
    private MediaGroup[] mediaGroups;
    /**
     * Created once and never replaced; entries are added through the list that getAdTickerInfos
     * returns.
     */
    private final ArrayList<AdTickerInfo> adTickerInfos = new ArrayList<AdTickerInfo>();
    /**
     * A LinkedHashMap, so iteration follows insertion order; putting an item that is already
     * present replaces its value but keeps its first position.
     */
    private final Map<AdItem, String> params = new LinkedHashMap<AdItem, String>();

    /**
     * Plain public-field container: a media id and type, an ad id, and its slots in index, all
     * unchecked and possibly null.
     */
    public static class MediaGroup implements Serializable {
        public String mediaId;
        public String mediaType;
        public String adid;
        public MediaSlot[] index;
    }

    /**
     * Five public strings for one slot, stored as text with no parsing.
     */
    public static class MediaSlot implements Serializable {
        public String date;
        public String rotB;
        public String rotC;
        public String rotD;
        public String rotE;
    }

    public void addParams(AdItem item, String value) {
        params.put(item, value);
    }

    /**
     * Returns the live map itself, not a copy.
     */
    public Map<AdItem, String> getParams() { return params; }
    public ArrayList<AdTickerInfo> getAdTickerInfos() { return adTickerInfos; }
    /**
     * The array is returned and stored by reference; it is null until setAdItems runs.
     */
    public AdItem[] getAdItems() { return adItems; }
    public void setAdItems(AdItem[] adItems) { this.adItems = adItems; }
    public String getHasSceneInfo() { return hasSceneInfo; }
    public void setHasSceneInfo(String hasSceneInfo) { this.hasSceneInfo = hasSceneInfo; }
    /**
     * merged and status are the only int fields, and each is 0 until set.
     */
    public int getMerged() { return merged; }
    public void setMerged(int merged) { this.merged = merged; }
    public String getOid2Url() { return oid2Url; }
    public void setOid2Url(String oid2Url) { this.oid2Url = oid2Url; }
    public String getBr() { return br; }
    public void setBr(String br) { this.br = br; }
    public String getGetvId() { return getvId; }
    public void setGetvId(String getvId) { this.getvId = getvId; }
    public String getIsVip() { return isVip; }
    public void setIsVip(String isVip) { this.isVip = isVip; }
    public String getDuration() { return duration; }
    public void setDuration(String duration) { this.duration = duration; }
    public String getAdFlag() { return adFlag; }
    public void setAdFlag(String adFlag) { this.adFlag = adFlag; }
    public String getAid() { return aid; }
    public void setAid(String aid) { this.aid = aid; }
    /** The ad id of the answer: its adLoc aid. */
    public String getAdId() { return aid; }
    public String getOaid() { return oaid; }
    public void setOaid(String oaid) { this.oaid = oaid; }
    /** The order id of the answer: its adLoc oaid. */
    public String getOid() { return oaid; }
    public String getVid2Aid() { return vid2Aid; }
    public void setVid2Aid(String vid2Aid) { this.vid2Aid = vid2Aid; }
    public String getTpid() { return tpid; }
    public void setTpid(String tpid) { this.tpid = tpid; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getExtraInfo() { return extraInfo; }
    public void setExtraInfo(String extraInfo) { this.extraInfo = extraInfo; }
    public String getReportId() { return reportId; }
    public void setReportId(String reportId) { this.reportId = reportId; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    /**
     * Null until set; the setter keeps the caller's array as it is.
     */
    public AnchorRuleItem[] getAnchorRuleItems() { return anchorRuleItems; }
    public void setAnchorRuleItems(AnchorRuleItem[] items) { this.anchorRuleItems = items; }
    public MediaGroup[] getMediaGroups() { return mediaGroups; }
    public void setMediaGroups(MediaGroup[] mediaGroups) { this.mediaGroups = mediaGroups; }
}
