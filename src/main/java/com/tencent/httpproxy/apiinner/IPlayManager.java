/*
 * Common contract for the play managers FactoryManager hands out: LocalPlayManager,
 * PlayManagerProxy over the remote service, and VodPlayManager. It covers starting and stopping
 * VOD, live and URL plays, which are keyed by an int play id, and building playback URLs. It also
 * covers reading progress, speed and offsets, and receiving configuration such as server config,
 * cookies, user data and a memory limit. Results flow back through the PlayListener,
 * PrepareCallback and AdvDownloadCallback set on the manager.
 */
package com.tencent.httpproxy.apiinner;

import android.content.Context;
import android.os.RemoteException;

import java.util.Map;

public interface IPlayManager {	
    int TYPE_AUTO = 0;
    int TYPE_HLS = 3;
    int TYPE_HTTP = 1;

    /**
     * start online or offline play
     * @param context
     * @param videoFormat videoFormat
     * @param vid 
     * @param definition 视频清晰度
     * @param videoDefinition 播放器内部清晰度枚举
     * @param oem oem
     * @param isAutoFormat  true/false   true根据网络状况自动选清晰度，false为分享的视频
     * @param isLocalVideo 本地视频或在线视频
     * @param playListener 播放中的时间回调
     * @param serverInterfaces  
     * 参数一：choose servers 0,1,2,3...
     * 参数二：是否上报码率信息，0为不上报， 1为上报
     * 参数三：是否是B-frame,0为普通，1为b-frame, 2为i帧
     * 参数四：选择哪个服务器,
     * 参数五：破解网络请求汇报
     * 参数六：是否是从logo进入
     * @param ckvAndQuaInfo
     *  参数一：key is ckey, value is not null
     *  参数二：key is cktime, value is not null || "0" || ""
     *  参数三： key is ckver, value is not null || "0" || ""
     *  参数四： key is short tv qua  value not null || "" || null
     * @return
     */
    int startOnlineOrOfflinePlay(Context context, int videoFormat, String vid, String definition, String videoDefinition, boolean oem,boolean isAutoFormat,int isLocalVideo,PlayListener playListener,Map<String, String> serverInterfaces,Map<String,String> ckvAndQuaInfo) throws Exception;

    int GetDownloadSpeed(int playType, int playId);

    PlayTimecostReport getTimecostReport(int playId);

    boolean isCanDonwloadAndPlay(String url, String id);
    
    boolean isOfflineRecord(String url, String id);

    void setIsVip(boolean isVip);

    int getRecordDuration(String vid, String name);

    boolean isExistP2P();

    String getCurrentPlayURL();

    String getPlayErrorCodeStr(int code);

    void setPlayingState(int state, int format);

    void setPlayCapacity(int format);

    void prepareMP4(int format);

    /**
     * FactoryManager compares this with DEFAULT_VERSION to decide whether to keep the remote
     * proxy; an empty result skips the module update check.
     */
    String getCurrentVersion();

    String[] buildPlayURLMP4Back(int playId);

    String buildPlayURLMP4(int playId, boolean ckeyOk);

    String buildCaptureImageURLMP4(int playId, boolean ckeyOk);

    int getAppCurrentSpeed();

    int getPlayPropertyInfo(int playType, int param);

    long getCurrentOffset(int playId);

    long getTotalOffset(int playId);

    long getCurrentDuration(int playId);

    String getCurrentPlayCDNURL(int playId);

    void deinit();

    void stopPlay(int playId);

    void setPrepareListener(PrepareCallback callback);

    void setPlayListener(PlayListener listener);

    void pauseDownloadOn3G();

    void resumeDownloadOn3G();

    boolean isLocalVideo(int playId);

    /**
     * LocalPlayManager receives event 102 right after FactoryManager creates it.
     */
    void pushEvent(int event);

    /**
     * Declares RemoteException because the call may cross into the service process.
     */
    String startAdvPlay(String cookie) throws RemoteException;

    String getPlayInfo(int playId, String key);

    void setPlayInfo(int playId, String key, String value);

    public void setUserData(Map<String, Object> userDataMap);
    /**
     * FactoryManager calls this with null right after building the remote proxy.
     */
    public void setConfig(String config);
    public void setCookie(String cookie);
    public void setUpc(String upc);
    public void setOpenApi(String openAppid,String openAccessToken, String openKey,String openPF);

    /**
     * Called by TencentDownloadProxy.setMaxUseMemory after the value is stored in ProxySettings.
     */
    public void setMaxUseMemory(int max_use_memory);
    public int StartPlayByUrl(int playType,int audioType,int playId,String realUrl,String videoId,int definition,boolean localFile,String definiShowName, int trytime,int logicVersion, String pageReferrer);
    
    public int setNextVidByUrl(int playType,int playId,String realUrl,String videoId,int definition,boolean localFile,String definiShowName,String pageReferrer);
    
    public String getSubTitlePath(int playId,String fileId);
    
    public void appToFront();
    public void appToBack();

    public void setModuleUpdateP2PVersion(String version);
    
    public void stopAllPlay();

    /**
     * ProxyConfig forwards its update-module config here only while AIDL is in use.
     */
    public void setUpdateModleServerConfig(String config);

    public void setAdvDownloadListener(AdvDownloadCallback listener);
    
    /**
     * Receives the server config from FactoryManager when the proxy is built, and later from
     * ProxyConfig.
     */
    public void setServerConfig(String config);
    
    public void clearChargeVideoInfo();
    
    public int setLiveLibraryPath(String path);
    public int startLivePlay(String url,String vid,String definition,int videoDefinition,String playReferer);
    public void stopLivePlay(int playId);

    /**
     * Reached through TencentDownloadProxy.killSubProcess, and only in service mode.
     */
    public void exitSubProcess();

    public int getDlnaUrl(Context ctx, PlayListener listener, int liveFormat,
                          String url, String savePath, String cookie, boolean isLazy,
                          boolean appendSid, String connectionIp, Map<String, String> minifest);
    public int getDWType();
    public int getErrorCode(int playId);
    public int setErrorCode(int playId,int code);
    
    
    public int getCkeyVer();

    public int setNextVid(Context context, String vid, String definition, boolean isLocalVideo, boolean isAutoFormat, boolean isPlayLive, long duration, long dataSize, Map<String, String> serverInterfaces, Map<String, String> ckvAndQuaInfo);

	public void setRemainTime(int playId, int remainTime);
	
    public boolean isPermitForceOnline(int playId);
}
