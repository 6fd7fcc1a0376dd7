/*
 * A mutable request description for one video, made of identifiers and flags plus several string
 * maps. Four final maps are filled key by key through add methods, while three more maps and an
 * untyped extra object are replaced whole through setters. getOtherParams reads across two of the
 * final maps and gives configMap priority over extraRequestParamsMap.
 */
package com.tencent.ktsdk.main.sdk_interface.player;

import java.util.HashMap;
import java.util.Map;

public class KTTV_PlayerVideoInfo {
    /**
     * These four maps are final and start empty, and their getters return the maps themselves, so
     * edits through a getter reach this object.
     */
    private final Map<String, String> extraRequestParamsMap = new HashMap<String, String>();
    private final Map<String, String> adRequestParamMap = new HashMap<String, String>();
    private final Map<String, String> configMap = new HashMap<String, String>();
    private final Map<String, String> proxyExtraMap = new HashMap<String, String>();
    private String vid;
    private String cid;
    private int playType;
    private boolean needCharge;
    private boolean drm;
    /**
     * Unlike the final maps, these three start null and are swapped whole by their setters, which
     * store the caller's map reference as is.
     */
    private Map<String,String> reportInfoMap;
    private Map<String,String> adReportInfoMap;
    private Map<String,String> adParamsMap;
    private Object extraObject;

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public int getPlayType() {
        return playType;
    }

    public void setPlayType(int playType) {
        this.playType = playType;
    }

    public boolean isNeedCharge() {
        return needCharge;
    }

    public void setNeedCharge(boolean needCharge) {
        this.needCharge = needCharge;
    }

    public boolean isDrm() {
        return drm;
    }

    public void setDrm(boolean drm) {
        this.drm = drm;
    }

    public Map<String,String> getReportInfoMap() {
        return reportInfoMap;
    }

    public void setReportInfoMap(Map<String,String> reportInfoMap) {
        this.reportInfoMap = reportInfoMap;
    }

    public Map<String,String> getAdReportInfoMap() {
        return adReportInfoMap;
    }

    public void setAdReportInfoMap(Map<String,String> adReportInfoMap) {
        this.adReportInfoMap = adReportInfoMap;
    }

    public Map<String,String> getAdParamsMap() {
        return adParamsMap;
    }

    public void setAdParamsMap(Map<String,String> adParamsMap) {
        this.adParamsMap = adParamsMap;
    }

    public Object getExtraObject() {
        return extraObject;
    }

    public void setExtraObject(Object extraObject) {
        this.extraObject = extraObject;
    }

    public Map<String, String> getExtraRequestParamsMap() {
        return extraRequestParamsMap;
    }

    /**
     * HashMap.put replaces any earlier value for the same key, and the same holds for the other
     * three add methods.
     */
    public void addExtraRequestParamsMap(String key, String value) {
        extraRequestParamsMap.put(key, value);
    }

    public Map<String, String> getAdRequestParamMap() {
        return adRequestParamMap;
    }

    public void addAdRequestParamMap(String key, String value) {
        adRequestParamMap.put(key, value);
    }

    public Map<String, String> getConfigMap() {
        return configMap;
    }

    public void addConfigMap(String key, String value) {
        configMap.put(key, value);
    }

    public Map<String, String> getProxyExtraMap() {
        return proxyExtraMap;
    }

    public void addProxyExtraMap(String key, String value) {
        proxyExtraMap.put(key, value);
    }

    /** A play option by key, as given through addConfigMap or addExtraRequestParamsMap. */
    public String getOtherParams(String key) {
        // configMap wins: with "k" mapped to "a" there and to "b" in extraRequestParamsMap the
        // result is "a"; a key stored with a null value in configMap falls through to the other
        // map, and a key found in neither gives null.
        String value = configMap.get(key);
        return value != null ? value : extraRequestParamsMap.get(key);
    }
}
