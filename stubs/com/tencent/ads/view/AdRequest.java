// Stand-in for the ad SDK's ad request: what a player asks the ad service for (video, user, play mode).
package com.tencent.ads.view;

import com.tencent.ads.service.AdMonitor;
import com.tencent.ads.service.AdResponse;

import java.util.Map;

public class AdRequest {
    private String vid, cid, uin, loginCookie, fmt, mid, sdtfrom, platform, guid, playMode, requestId, aid;
    private final int adType;
    private int live, pu, zcIndex;
    private boolean cache, lviewRequested;
    private long videoDura;
    private Map<String, String> requestInfoMap, appInfoMap, reportInfoMap;
    private AdResponse adResponse;
    private final AdMonitor adMonitor = new AdMonitor();

    public AdRequest(String vid, String cid, int adType) {
        this.vid = vid;
        this.cid = cid;
        this.adType = adType;
    }

    public String getVid() { return vid; }
    public void setVid(String vid) { this.vid = vid; }
    public String getCid() { return cid; }
    public int getAdType() { return adType; }
    public void setUin(String uin) { this.uin = uin; }
    public void setLoginCookie(String loginCookie) { this.loginCookie = loginCookie; }
    public void setFmt(String fmt) { this.fmt = fmt; }
    public void setMid(String mid) { this.mid = mid; }
    public void setSdtfrom(String sdtfrom) { this.sdtfrom = sdtfrom; }
    public void setPlatform(String platform) { this.platform = platform; }
    public void setGuid(String guid) { this.guid = guid; }
    public void setPlayMode(String playMode) { this.playMode = playMode; }
    public void setLive(int live) { this.live = live; }
    public int getLive() { return live; }
    public void setCache(boolean cache) { this.cache = cache; }
    public void setVideoDura(long videoDura) { this.videoDura = videoDura; }
    public void setPu(int pu) { this.pu = pu; }
    public void setZCIndex(int zcIndex) { this.zcIndex = zcIndex; }
    public void setRequestInfoMap(Map<String, String> map) { requestInfoMap = map; }
    public Map<String, String> getRequestInfoMap() { return requestInfoMap; }
    public void setAppInfoMap(Map<String, String> map) { appInfoMap = map; }
    public void setReportInfoMap(Map<String, String> map) { reportInfoMap = map; }
    public String getSingleRequestInfo(String key) { return requestInfoMap == null ? null : requestInfoMap.get(key); }
    public void setRequestId(String requestId) { this.requestId = requestId; }
    public String getRequestId() { return requestId; }
    public void setAid(String aid) { this.aid = aid; }
    public void setLviewRequested(boolean requested) { lviewRequested = requested; }
    public void setAdResponse(AdResponse adResponse) { this.adResponse = adResponse; }
    public AdResponse getAdResponse() { return adResponse; }
    public AdMonitor getAdMonitor() { return adMonitor; }
}
