// Stand-in for the ad SDK's ad answer: the orders the ad service gave for one request.
package com.tencent.ads.service;

import com.tencent.ads.data.AdItem;
import com.tencent.ads.data.AnchorRuleItem;
import com.tencent.ads.view.AdRequest;

public class AdResponse {
    private final AdRequest adRequest;
    private final int adType;
    private AdItem[] adItems;
    private AnchorRuleItem[] anchorRules;
    private String vid, cid, tpid, aid, oaid, adid, extra, sessionInfo, traceInfo, columnId, videoType, coverId, videoTitle;
    private int videoDuration;

    public AdResponse(AdRequest adRequest, AdItem[] adItems, AnchorRuleItem[] anchorRules, int adType) {
        this.adRequest = adRequest;
        this.adItems = adItems == null ? new AdItem[0] : adItems;
        this.anchorRules = anchorRules;
        this.adType = adType;
    }

    public AdRequest getAdRequest() { return adRequest; }
    public int getAdType() { return adType; }
    public AdItem[] getAdItems() { return adItems; }
    public void setAdItems(AdItem[] adItems) { this.adItems = adItems == null ? new AdItem[0] : adItems; }
    public AnchorRuleItem[] getAnchorRules() { return anchorRules; }
    public int getVideoDuration() { return videoDuration; }
    public void setVideoDuration(int seconds) { videoDuration = seconds; }
    public void setDuration(int seconds) { videoDuration = seconds; }
    public String getVid() { return vid; }
    public void setVid(String vid) { this.vid = vid; }
    public String getCid() { return cid; }
    public void setCid(String cid) { this.cid = cid; }
    public void setTpid(String tpid) { this.tpid = tpid; }
    public void setAid(String aid) { this.aid = aid; }
    public void setOaid(String oaid) { this.oaid = oaid; }
    public void setAdid(String adid) { this.adid = adid; }
    public void setExtra(String extra) { this.extra = extra; }
    public void setSessionInfo(String sessionInfo) { this.sessionInfo = sessionInfo; }
    public void setTraceInfo(String traceInfo) { this.traceInfo = traceInfo; }
    public void setColumnId(String columnId) { this.columnId = columnId; }
    public void setVideoType(String videoType) { this.videoType = videoType; }
    public void setCoverId(String coverId) { this.coverId = coverId; }
    public void setVideoTitle(String videoTitle) { this.videoTitle = videoTitle; }
    /** What the monitor records of this answer. */
    public String getMonitorInfo() { return "vid=" + vid + "&aid=" + aid + "&oaid=" + oaid; }
}
