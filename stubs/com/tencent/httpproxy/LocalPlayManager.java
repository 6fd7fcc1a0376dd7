// Stand-in for the closed native p2p download proxy: the in-process play manager. It downloads
// nothing; players fetch their urls themselves, so every request is answered as not handled.
package com.tencent.httpproxy;

import android.content.Context;
import android.os.RemoteException;

import com.tencent.httpproxy.apiinner.AdvDownloadCallback;
import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.httpproxy.apiinner.PlayListener;
import com.tencent.httpproxy.apiinner.PlayTimecostReport;
import com.tencent.httpproxy.apiinner.PrepareCallback;

import java.util.Map;

public class LocalPlayManager implements IPlayManager {
    @Override
    public int startOnlineOrOfflinePlay(Context context, int videoFormat, String vid, String definition, String videoDefinition, boolean oem,boolean isAutoFormat,int isLocalVideo,PlayListener playListener,Map<String, String> serverInterfaces,Map<String,String> ckvAndQuaInfo) throws Exception {
        return 0;
    }

    @Override
    public int GetDownloadSpeed(int playType, int playId) {
        return 0;
    }

    @Override
    public PlayTimecostReport getTimecostReport(int playId) {
        return null;
    }

    @Override
    public boolean isCanDonwloadAndPlay(String url, String id) {
        return false;
    }

    @Override
    public boolean isOfflineRecord(String url, String id) {
        return false;
    }

    @Override
    public void setIsVip(boolean isVip) {
    }

    @Override
    public int getRecordDuration(String vid, String name) {
        return 0;
    }

    @Override
    public boolean isExistP2P() {
        return false;
    }

    @Override
    public String getCurrentPlayURL() {
        return "";
    }

    @Override
    public String getPlayErrorCodeStr(int code) {
        return "";
    }

    @Override
    public void setPlayingState(int state, int format) {
    }

    @Override
    public void setPlayCapacity(int format) {
    }

    @Override
    public void prepareMP4(int format) {
    }

    @Override
    public String getCurrentVersion() {
        return "<default>";
    }

    @Override
    public String[] buildPlayURLMP4Back(int playId) {
        return null;
    }

    @Override
    public String buildPlayURLMP4(int playId, boolean ckeyOk) {
        return "";
    }

    @Override
    public String buildCaptureImageURLMP4(int playId, boolean ckeyOk) {
        return "";
    }

    @Override
    public int getAppCurrentSpeed() {
        return 0;
    }

    @Override
    public int getPlayPropertyInfo(int playType, int param) {
        return 0;
    }

    @Override
    public long getCurrentOffset(int playId) {
        return 0;
    }

    @Override
    public long getTotalOffset(int playId) {
        return 0;
    }

    @Override
    public long getCurrentDuration(int playId) {
        return 0;
    }

    @Override
    public String getCurrentPlayCDNURL(int playId) {
        return "";
    }

    @Override
    public void deinit() {
    }

    @Override
    public void stopPlay(int playId) {
    }

    @Override
    public void setPrepareListener(PrepareCallback callback) {
    }

    @Override
    public void setPlayListener(PlayListener listener) {
    }

    @Override
    public void pauseDownloadOn3G() {
    }

    @Override
    public void resumeDownloadOn3G() {
    }

    @Override
    public boolean isLocalVideo(int playId) {
        return false;
    }

    @Override
    public void pushEvent(int event) {
    }

    @Override
    public String startAdvPlay(String cookie) throws RemoteException {
        return "";
    }

    @Override
    public String getPlayInfo(int playId, String key) {
        return "";
    }

    @Override
    public void setPlayInfo(int playId, String key, String value) {
    }

    @Override
    public void setUserData(Map<String, Object> userDataMap) {
    }

    @Override
    public void setConfig(String config) {
    }

    @Override
    public void setCookie(String cookie) {
    }

    @Override
    public void setUpc(String upc) {
    }

    @Override
    public void setOpenApi(String openAppid,String openAccessToken, String openKey,String openPF) {
    }

    @Override
    public void setMaxUseMemory(int max_use_memory) {
    }

    @Override
    public int StartPlayByUrl(int playType,int audioType,int playId,String realUrl,String videoId,int definition,boolean localFile,String definiShowName, int trytime,int logicVersion, String pageReferrer) {
        return 0;
    }

    @Override
    public int setNextVidByUrl(int playType,int playId,String realUrl,String videoId,int definition,boolean localFile,String definiShowName,String pageReferrer) {
        return 0;
    }

    @Override
    public String getSubTitlePath(int playId,String fileId) {
        return "";
    }

    @Override
    public void appToFront() {
    }

    @Override
    public void appToBack() {
    }

    @Override
    public void setModuleUpdateP2PVersion(String version) {
    }

    @Override
    public void stopAllPlay() {
    }

    @Override
    public void setUpdateModleServerConfig(String config) {
    }

    @Override
    public void setAdvDownloadListener(AdvDownloadCallback listener) {
    }

    @Override
    public void setServerConfig(String config) {
    }

    @Override
    public void clearChargeVideoInfo() {
    }

    @Override
    public int setLiveLibraryPath(String path) {
        return 0;
    }

    @Override
    public int startLivePlay(String url,String vid,String definition,int videoDefinition,String playReferer) {
        return 0;
    }

    @Override
    public void stopLivePlay(int playId) {
    }

    @Override
    public void exitSubProcess() {
    }

    @Override
    public int getDlnaUrl(Context ctx, PlayListener listener, int liveFormat, String url, String savePath, String cookie, boolean isLazy, boolean appendSid, String connectionIp, Map<String, String> minifest) {
        return 0;
    }

    @Override
    public int getDWType() {
        return 0;
    }

    @Override
    public int getErrorCode(int playId) {
        return 0;
    }

    @Override
    public int setErrorCode(int playId,int code) {
        return 0;
    }

    @Override
    public int getCkeyVer() {
        return 0;
    }

    @Override
    public int setNextVid(Context context, String vid, String definition, boolean isLocalVideo, boolean isAutoFormat, boolean isPlayLive, long duration, long dataSize, Map<String, String> serverInterfaces, Map<String, String> ckvAndQuaInfo) {
        return 0;
    }

    @Override
    public void setRemainTime(int playId, int remainTime) {
    }

    @Override
    public boolean isPermitForceOnline(int playId) {
        return false;
    }
}
