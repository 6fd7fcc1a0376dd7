/*
 * Static helpers over two maps kept in the core storage manager's memory store. One map holds
 * subject ProgramInfo objects and the other holds background ad items, each keyed by subject code
 * and stored under its own fixed key. Lookups return null when the map has not been stored or the
 * code is absent, and removals do nothing for an empty code. No method here creates or saves
 * either map; SubjectParser saves the subject map under the same key string.
 */
package com.module.subject.common;

import android.text.TextUtils;

import com.lib.ad.subject.BgAdItemStruct;
import com.lib.app.model.AppConstants.ProgramInfo;
import com.lib.core.CoreInitializer;

import java.util.Map;

/**
 * 内存缓存管理
 */

public class SubjectCache {

    /* 内存缓存专题信息key */
    private static final String SUBJECTINFOMAP_KEY = "com.app.sub.subjectinfo";
    /* 内存缓存背景广告信息key */
    private static final String BGAD_KEY = "com.app.sub.bg.ad";

    /**
     * 获取专题信息内存集合
     * @return 专题信息集合
     */
    public static Map<String ,Object> getSubjectInfoMap(){
        // Unchecked cast: whatever object is stored under this key is taken to be a String-keyed
        // map, so any other type there would throw ClassCastException.
        return (Map<String ,Object>)CoreInitializer.getStorageManager().getMemoryData(SUBJECTINFOMAP_KEY);
    }

    /**
     * 通过专题id获取对应专题信息
     * @param subCode 专题id
     * @return 专题信息
     */
    public static ProgramInfo getSubjectInfo(String subCode){
        Map<String ,Object> map = getSubjectInfoMap();
        ProgramInfo info = null;
        if(map != null){
            info = (ProgramInfo)map.get(subCode);//通过subCode取出map数据
        }
        return info;
    }

    /**
     * 移除专题信息内存集合中专题信息
     * @param subCode 专题id
     */
    public static void removeSubjectInfo(String subCode){
        Map<String ,Object> map = getSubjectInfoMap();
        // Both a stored map and a non-empty code are required; otherwise the call does nothing.
        if(map != null && !TextUtils.isEmpty(subCode)){
            map.remove(subCode);
        }
    }
    /**
     * 获取背景广告内存集合
     * @return 背景广告集合
     */
    public static Map<String ,Object> getBgAdMap(){
        return (Map<String ,Object>)CoreInitializer.getStorageManager().getMemoryData(BGAD_KEY);
    }

    /**
     * 通过专题Code获取背景广告信息
     * @param subCode 专题Code
     * @return 背景广告信息
     */
    public static BgAdItemStruct getBgAdItem(String subCode){
        Map<String ,Object> map = getBgAdMap();
        BgAdItemStruct bgAdItemStruct = null;
        if(map != null){
            bgAdItemStruct = (BgAdItemStruct)map.get(subCode);//通过subCode取出"背景广告"数据
        }
        return bgAdItemStruct;
    }

    /**
     * 移除广告内存集合中广告信息
     * @param subCode 专题Code
     */
    public static void removeBgAdItem(String subCode){
        Map<String ,Object> map = getBgAdMap();
        if(map != null && !TextUtils.isEmpty(subCode)){
            map.remove(subCode);
        }
    }

}
