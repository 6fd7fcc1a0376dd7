/*
 * Plain data holder for one configuration record, made of flags, strings, lists and key-name
 * constants. showLogo starts true and the other booleans start false. extraParams starts as an
 * empty map, while both lists start null.
 */
package com.lib.setting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ConfigInfo{

    public boolean enabled;
    public boolean forceUpdate;
    public String url;
    public String message;
    public boolean reportEnabled;
    public boolean debugMode;
    public int version;
    public boolean cacheEnabled;
    public String name;
    public boolean showLogo = true;
    public boolean visible;
    public boolean autoPlay;
    public ArrayList<String> stringList;
    public ArrayList<ConfigItem> itemList;
    public static final String weiboIdKey = "key_weiboid";
    public static final String showTvStationChannelKey = "key_show_tv_station_channel";
    public static final String httpDnsSwitchKey = "key_tencent_httpdns_switch";

    public Map<String, String> extraParams = new HashMap<String, String>();

    /**
     * ConfigItem is a non-static inner class, so each instance needs an enclosing ConfigInfo, as
     * in config.new ConfigItem().
     */
    public class ConfigItem {
        public String type;
        public String key;
        public String value;
    }
}
