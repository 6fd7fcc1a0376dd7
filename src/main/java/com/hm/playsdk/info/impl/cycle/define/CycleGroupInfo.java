/*
 * Holds the data for cycle play: a flat list of items and a list of groups, where each group has a
 * title, a code sent with play requests, its own channel list, a date, a sort value and a type.
 */
package com.hm.playsdk.info.impl.cycle.define;

import java.util.List;

public class CycleGroupInfo {
    public static final String TYPE_1 = "1";
    public static final String TYPE_2 = "2";

    public static class CycleGroupItem{
        //分组名称
        public String title;
        //分组编码 播放时作为请求参数
        public String code;
        //分组的频道列表
        public List<CycleItemInfo> channels;
        
        
        public String date;
        
        public int sort;
        
        public String type;

    }

    public List<CycleItemInfo> items;
    public List<CycleGroupItem> groups;
}
