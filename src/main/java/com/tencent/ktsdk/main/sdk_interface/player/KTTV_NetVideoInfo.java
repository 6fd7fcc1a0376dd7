/*
 * A mutable record of video details that is passed to OnNetVideoInfoListener.onNetVideoInfo.
 * Scalar fields are plain getter and setter pairs with no validation, while the definition list
 * and download host map are created once, never replaced, and filled through add methods. DefnInfo
 * entries compare by their mDefn string alone, and that decides what removeDefinition removes.
 */
package com.tencent.ktsdk.main.sdk_interface.player;

import java.util.ArrayList;
import java.util.HashMap;

public class KTTV_NetVideoInfo {
    /**
     * Final, and getDefinitionList returns this list itself, not a copy, so edits through the
     * getter change this object; it starts empty, never null.
     */
    private final ArrayList<DefnInfo> definitionList = new ArrayList<DefnInfo>();
    /**
     * Keyed by an int index; adding twice with one index keeps only the later host, and the getter
     * hands out this same map.
     */
    private final HashMap<Integer, String> videoDownloadHostMap = new HashMap<Integer, String>();
    /**
     * Held apart from definitionList, with nothing here checking that it is one of the listed
     * entries; it stays null until set.
     */
    private DefnInfo curDefinition;
    private int danmuState;
    private int prePlayTime;
    /**
     * duration and fileSize are longs that default to 0, and no unit conversion happens here.
     */
    private long duration;
    private long fileSize;
    private int payCh;
    private int st;
    private boolean isHevc;
    private String mPLString;
    private int mPLType;
    private String mLnk;
    private String mTitle;
    private String vid;
    private int mExem;
    private String wanIP;
    private int prePlayCountPerDay;
    private int restPrePlayCount;
    /**
     * Read through getIsPay and written through setPay, so the accessor names differ from the
     * field name.
     */
    private int pay;
    private int needPay;
    /**
     * The error fields iretdetailcode, errtitle, errInfo, subErrType and retCode are independent,
     * and none is derived from another here.
     */
    private int iretdetailcode;
    private String errtitle;
    private String errInfo;
    private int subErrType;
    private int retCode;
    /**
     * The queue fields keep their underscore names in the accessors too, as in getQueue_rank.
     */
    private int queue_status;
    private int queue_rank;
    private int queue_vip_jump;
    private String queue_session_key;
    /**
     * mPlayBackStart, mPlayBackTime and mSvrTick are longs stored as given, with no arithmetic
     * between them.
     */
    private long mPlayBackStart;
    private long mPlayBackTime;
    private long mSvrTick;

    public DefnInfo getCurDefinition() {
        return curDefinition;
    }

    public void setCurDefinition(DefnInfo curDefinition) {
        this.curDefinition = curDefinition;
    }

    public int getDanmuState() {
        return danmuState;
    }

    public void setDanmuState(int danmuState) {
        this.danmuState = danmuState;
    }

    public int getPrePlayTime() {
        return prePlayTime;
    }

    public void setPrePlayTime(int prePlayTime) {
        this.prePlayTime = prePlayTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getPayCh() {
        return payCh;
    }

    public void setPayCh(int payCh) {
        this.payCh = payCh;
    }

    public int getSt() {
        return st;
    }

    public void setSt(int st) {
        this.st = st;
    }

    public boolean isHevc() {
        return isHevc;
    }

    public void setIsHevc(boolean isHevc) {
        this.isHevc = isHevc;
    }

    public String getmPLString() {
        return mPLString;
    }

    public void setmPLString(String mPLString) {
        this.mPLString = mPLString;
    }

    public int getmPLType() {
        return mPLType;
    }

    public void setmPLType(int mPLType) {
        this.mPLType = mPLType;
    }

    public String getmLnk() {
        return mLnk;
    }

    public void setmLnk(String mLnk) {
        this.mLnk = mLnk;
    }

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public int getmExem() {
        return mExem;
    }

    public void setmExem(int mExem) {
        this.mExem = mExem;
    }

    public String getWanIP() {
        return wanIP;
    }

    public void setWanIP(String wanIP) {
        this.wanIP = wanIP;
    }

    public int getPrePlayCountPerDay() {
        return prePlayCountPerDay;
    }

    public void setPrePlayCountPerDay(int prePlayCountPerDay) {
        this.prePlayCountPerDay = prePlayCountPerDay;
    }

    public int getRestPrePlayCount() {
        return restPrePlayCount;
    }

    public void setRestPrePlayCount(int restPrePlayCount) {
        this.restPrePlayCount = restPrePlayCount;
    }

    public int getIsPay() {
        return pay;
    }

    public void setPay(int pay) {
        this.pay = pay;
    }

    public int getNeedPay() {
        return needPay;
    }

    public void setNeedPay(int needPay) {
        this.needPay = needPay;
    }

    public int getIretdetailcode() {
        return iretdetailcode;
    }

    public void setIretdetailcode(int iretdetailcode) {
        this.iretdetailcode = iretdetailcode;
    }

    public String getErrtitle() {
        return errtitle;
    }

    public void setErrtitle(String errtitle) {
        this.errtitle = errtitle;
    }

    public String getErrInfo() {
        return errInfo;
    }

    public void setErrInfo(String errInfo) {
        this.errInfo = errInfo;
    }

    public int getSubErrType() {
        return subErrType;
    }

    public void setSubErrType(int subErrType) {
        this.subErrType = subErrType;
    }

    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public int getQueue_status() {
        return queue_status;
    }

    public void setQueue_status(int queue_status) {
        this.queue_status = queue_status;
    }

    public int getQueue_rank() {
        return queue_rank;
    }

    public void setQueue_rank(int queue_rank) {
        this.queue_rank = queue_rank;
    }

    public int getQueue_vip_jump() {
        return queue_vip_jump;
    }

    public void setQueue_vip_jump(int queue_vip_jump) {
        this.queue_vip_jump = queue_vip_jump;
    }

    public String getQueue_session_key() {
        return queue_session_key;
    }

    public void setQueue_session_key(String queue_session_key) {
        this.queue_session_key = queue_session_key;
    }

    public long getmPlayBackStart() {
        return mPlayBackStart;
    }

    public void setmPlayBackStart(long mPlayBackStart) {
        this.mPlayBackStart = mPlayBackStart;
    }

    public long getmPlayBackTime() {
        return mPlayBackTime;
    }

    public void setmPlayBackTime(long mPlayBackTime) {
        this.mPlayBackTime = mPlayBackTime;
    }

    public long getmSvrTick() {
        return mSvrTick;
    }

    public void setmSvrTick(long mSvrTick) {
        this.mSvrTick = mSvrTick;
    }

    public ArrayList<DefnInfo> getDefinitionList() {
        return definitionList;
    }

    /**
     * Appends without looking for an equal entry, so two DefnInfo with the same mDefn can both be
     * listed, and ArrayList accepts null as well.
     */
    public void addDefinition(DefnInfo defn) {
        definitionList.add(defn);
    }

    /**
     * ArrayList.remove goes by equals, so only the first entry whose mDefn matches the given one's
     * non-null mDefn is dropped, whatever its other fields; with entries A and B both "hd",
     * removing a third "hd" entry drops A and keeps B, and with no match the list is unchanged.
     */
    public void removeDefinition(DefnInfo defn) {
        definitionList.remove(defn);
    }

    public HashMap<Integer, String> getVideoDownloadHostMap() {
        return videoDownloadHostMap;
    }

    /**
     * HashMap.put boxes the index into an Integer key, so setting index 1 to one host and then
     * another leaves only the second.
     */
    public void addVideoDownloadHostItem(int index, String host) {
        videoDownloadHostMap.put(index, host);
    }

    /**
     * One selectable definition whose fields are plain properties; only mDefn takes part in
     * equality and hashing.
     */
    public static class DefnInfo {
        private String mDefn;
        private String mDefnName;
        private boolean vip;
        private int mDefnId;
        private long fileSize;
        private String mFnName;
        private int mDefnRate;

        public String getmDefn() {
            return mDefn;
        }

        public void setmDefn(String mDefn) {
            this.mDefn = mDefn;
        }

        public String getmDefnName() {
            return mDefnName;
        }

        public void setmDefnName(String mDefnName) {
            this.mDefnName = mDefnName;
        }

        public boolean isVip() {
            return vip;
        }

        public void setVip(boolean vip) {
            this.vip = vip;
        }

        public int getmDefnId() {
            return mDefnId;
        }

        public void setmDefnId(int mDefnId) {
            this.mDefnId = mDefnId;
        }

        public long getFileSize() {
            return fileSize;
        }

        public void setFileSize(long fileSize) {
            this.fileSize = fileSize;
        }

        public String getmFnName() {
            return mFnName;
        }

        public void setmFnName(String mFnName) {
            this.mFnName = mFnName;
        }

        public int getmDefnRate() {
            return mDefnRate;
        }

        public void setmDefnRate(int mDefnRate) {
            this.mDefnRate = mDefnRate;
        }

        @Override
        public boolean equals(Object o) {
            // True only when o is a DefnInfo and this entry's mDefn is non-null and equal to o's,
            // so two entries both "hd" with different ids, names and rates count as equal.
            return o instanceof DefnInfo && mDefn != null && mDefn.equals(((DefnInfo) o).mDefn);
        }

        @Override
        public int hashCode() {
            // Hashes mDefn alone, and 0 when it is null, so entries equal under equals always
            // share a hash code, as HashSet and HashMap need.
            return mDefn == null ? 0 : mDefn.hashCode();
        }
    }
}
