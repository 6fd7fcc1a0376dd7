/*
 * Holds the settings parsed from the no-area settings response, the key names used to persist some
 * of them, and the per-screen list loading configs. findTableConfig picks the config that matches
 * a performance level and a launcher flag.
 */
package com.lib.setting;

import com.lib.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class SettingInfo {

    public boolean authorized;

    public boolean hasPerformanceConfig;
    public boolean lowCollection; //是否低性能
    public boolean lowMemoryDevice;

    public static final String tencentLogOutputSwitchKey = "key_tencent_log_output_switch";
    public boolean logcatAllTime; //是否 logcatAllTime 强制输出日志
    /** Whether the baby info is synced with the account; 0 is off. */
    public int babyInfoSyncSwitch;

    public static final String moretvBrandNameKey = "KEY_MORETV_BRAND_NAME";

    public String moretvBrandUrl = "";
    public String moretvBrandName = "";
    public ArrayList<TableConfig> tableConfigs = new ArrayList<SettingInfo.TableConfig>();
    public static final String tableConfigKey = "KEY_TABLE_CONFIG";

    public static final String kidsEduWechatPubQrcodeKey = "key_kids_edu_baby_wechat_pub_qrcode";
    public String kidsEduWechatPubQrcodeUrl;

    /**
     * The default of 1 means an absent value counts as allowed; SettingNoAreaParser stops applying
     * settings only on 0.
     */
    public int authResult = 1; //允许白名单(1同意，0不同意)
    public static final String domainRegularKey = "KEY_DOMAINREGULAR";

    public static final String statisticBootDurationSwitchKey = "key_statistic_boot_duration_switch";
    public String httpdnsStrategy;
    public ArrayList<String> extraList = new ArrayList();

    public SettingInfo() {
    }

    /**
     * 区分是否低性能，是否首页
     */
    public class TableConfig{
        /**
         * TableConfig is a non-static inner class, so the parser creates entries with
         * settingInfo.new TableConfig().
         */
        public boolean performance; //是否低性能
        public boolean isLauncher;  //是否首页
        public int maxLoadTotalRows;
        public float initPreLoadPages;
        public float maxPreLoadPages;
    }

    /**
     * Returns the first entry whose two flags both match, so with duplicates the earlier one wins;
     * returns null for an empty list or no match. An entry parsed from
     * "performance:1,isLauncher:0" matches only findTableConfig(true, false).
     */
    public TableConfig findTableConfig(boolean isLowCollection,boolean isLauncher){
        if (!CollectionUtils.isEmpty(tableConfigs)){
            for (TableConfig tableConfig:tableConfigs){
                if (tableConfig.performance==isLowCollection && tableConfig.isLauncher==isLauncher){
                    return tableConfig;
                }
            }
        }
        return null;
    }
}
