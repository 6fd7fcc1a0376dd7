/*
 * Parses the no-area settings response into a SettingInfo and applies it across the app: table
 * config, DNS strategy, low-performance state and play definition, help handbook, brand, QR code,
 * open-screen config and domain rules. A status other than 200 installs the default table config
 * and returns false. An authResult of 0 schedules the license page and returns false. Otherwise
 * the full parse runs, and the settingInfo field must exist before parseTableConfig fills it.
 * Exceptions are logged and the result falls through to BaseTask.doTask.
 */
package com.lib.setting;

import android.text.TextUtils;

import com.dradavex.client.config.DomainConfig;
import com.lib.app.model.AppConstants;
import com.lib.common.R;
import com.lib.core.CoreInitializer;
import com.lib.request.BaseTask;
import com.lib.service.Logger;
import com.lib.share.AppShareManager;
import com.lib.storage.StorageManager;
import com.lib.trans.event.http.EventResult;
import com.lib.util.LicenseUtil;
import com.lib.util.MemoryUtil;
import com.lib.util.OpenScreenUtil;
import com.lib.util.StorageUtil;
import com.plugin.res.ResManager;

import org.json.JSONObject;

/**
 * 解析无区域设置接口返回的参数
 */

public class SettingNoAreaParser extends BaseTask {

    private String TAG = "SettingInfoNoAreaParser";
    /**
     * Set to carry settingInfo with status code 200 only when the "data" object is parsed to the
     * end.
     */
    private EventResult resultHolder;
    /**
     * A new one is created for each parse. parseTableConfig appends to its tableConfigs, so it has
     * to be created before that call.
     */
    private SettingInfo settingInfo;

    /**
     * saveLowComponentState writes 3 here for a low-end device and 2 otherwise.
     */
    private static final String playDefinitionKey = "key_play_definition";
    /**
     * Holds the previous low-performance result, which is compared with the new one to detect a
     * change.
     */
    private static final String lowComponentTypeKey = "key_low_component_type";

    @Override
    public boolean doTask() {

        try {
            JSONObject jsonObject = new JSONObject(requestParams.getResponse());

            int status = jsonObject.optInt("status");
            // A missing status reads as 0, so it also takes this fallback path.
            if(status != 200) {
                AppShareManager.getInstance().setTableConfig(AppShareManager.getInstance().createDefaultTableConfig());
                return false;
            }


            settingInfo = new SettingInfo();
            resultHolder = new EventResult<SettingInfo>();
            JSONObject data = jsonObject.optJSONObject("data");
            // Without "data", nothing is applied and resultHolder gets no data.
            if(null != data){
                settingInfo.authResult = data.optInt("authResult", 1);
                Logger.getInstance().info(TAG, "authResult = " + settingInfo.authResult);
                // With authResult 0, the otherwise empty SettingInfo is still passed to
                // setTableConfig before the license route is scheduled.
                if (settingInfo.authResult == 0) {
                    AppShareManager.getInstance().setTableConfig(settingInfo);
                    LicenseUtil.pendingLicenseRoute = true;
                    LicenseUtil.scheduleLicensePageRoute();
                    return false;
                }
                settingInfo.httpdnsStrategy = data.optString("httpdnsStrategy");
                DomainConfig.setDnsParseType(settingInfo.httpdnsStrategy);
                boolean lowCollection = false;
                // 在低性能白名单中则不是低性能，在黑名单中直接为低性能，否则按内存判断
                if (!"1".equals(data.optString("inLowCollectionWhiteList"))) {
                    // Whitelist "1" forces false. Otherwise blacklist "1" forces true. Otherwise
                    // memory decides: threshold 2048 against a local 1900 gives true. A missing
                    // threshold reads as 0, so only a local value of 0 or less counts as low.
                    lowCollection = "1".equals(data.optString("inLowCollectionBlackList"));
                    if (!lowCollection) {
                        int lowCollectionMem = data.optInt("lowCollectionMem");
                        lowCollection = isLowCollection(lowCollectionMem, true);
                    }
                }
                settingInfo.lowCollection = lowCollection;
                // Stored here before any of the remaining fields are parsed.
                saveLowComponentState(settingInfo.lowCollection);
                // A missing "performThreshold" throws inside the helper and is caught there, so
                // player_hight_config keeps its earlier values.
                parsePerformanceThreshold(data.optJSONObject("performThreshold"));
                parseHelpHandBook(data.optJSONObject("helpHandBook"));

                settingInfo.moretvBrandName = data.optString("moretvKidsBrandName");
                StorageUtil.putPersistent(SettingInfo.moretvBrandNameKey, settingInfo.moretvBrandName);

                settingInfo.moretvBrandUrl = data.optString("moretvKidsBrandUrl");

                String tableConfigStr = data.optString("recyclerViewLoadStrategy");
                // This fills settingInfo.tableConfigs, which setTableConfig at the end of the
                // block then receives.
                parseTableConfig(tableConfigStr);

                // Only the string "1" turns the flag on; a missing key persists false.
                settingInfo.logcatAllTime = "1".equals(data.optString("logcatAllTime"));
                StorageUtil.putPersistent("allTimeLogcat", settingInfo.logcatAllTime);
                settingInfo.kidsEduWechatPubQrcodeUrl = data.optString("kidsEduWechatPubQrcodeUrl");
                StorageUtil.putPersistent(SettingInfo.kidsEduWechatPubQrcodeKey, settingInfo.kidsEduWechatPubQrcodeUrl);
                OpenScreenUtil.getInstance().updateConfig(data);

                JSONObject domainRegularJson = null;
                // This has its own catch, so a failure while applying domain rules does not stop
                // the rest of the parse. A missing "domainRegular" keeps the earlier persisted
                // value.
                try{
                    domainRegularJson = data.optJSONObject("domainRegular");
                    if (domainRegularJson != null){
                        AppShareManager.getInstance().parseDomainConfig(domainRegularJson.toString());
                        StorageUtil.putPersistent(SettingInfo.domainRegularKey,domainRegularJson.toString());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                resultHolder.data = settingInfo;
                resultHolder.statusCode = 200;
                // This runs last so that the configs receive the fully parsed table configs.
                AppShareManager.getInstance().setTableConfig(settingInfo);
            }

        }catch(Exception e){
            // Steps applied before the exception stay in effect. An exception before
            // setTableConfig means it is never called for this response.
            Logger.getInstance().debug(TAG,"parse error：" + e.toString());
        }
        // The return value comes from BaseTask.doTask both after a full parse and after a caught
        // exception.
        return super.doTask();
    }

    /**
     * Entries are separated by "&" and each entry is a comma list of name:value pairs.
     * "performance:1,isLauncher:1,maxLoadTotalRows:20&performance:0,isLauncher:1" yields two
     * configs, and the second has maxLoadTotalRows 0 and both page counts 0. The raw string is
     * persisted before any entry is parsed.
     */
    private void parseTableConfig(String tableConfigStr) {
        if (!TextUtils.isEmpty(tableConfigStr)){
            StorageUtil.putPersistent(SettingInfo.tableConfigKey, tableConfigStr);
            String[] configArr = tableConfigStr.split("&");
            for (String config:configArr){
                if (!TextUtils.isEmpty(config)){
                    try {
                        SettingInfo.TableConfig tableConfig = settingInfo.new TableConfig();
                        String[] innerConfigs = config.split(",");
                        for (String innerConfig:innerConfigs){
                            // Names are matched with contains and the value is everything after
                            // the first colon. Unknown names are ignored.
                            if (innerConfig.contains("performance:")){
                                // A value that does not parse, such as "performance: 1" with a
                                // space, throws; the catch drops the whole entry and later entries
                                // are still parsed.
                                int performanceInt = Integer.valueOf(innerConfig.substring(innerConfig.indexOf(":")+1,innerConfig.length()));
                                tableConfig.performance = performanceInt==1;
                            }else if (innerConfig.contains("isLauncher:")){
                                int isLauncherInt = Integer.valueOf(innerConfig.substring(innerConfig.indexOf(":")+1,innerConfig.length()));
                                tableConfig.isLauncher = isLauncherInt==1;
                            }else if (innerConfig.contains("maxLoadTotalRows:")){
                                tableConfig.maxLoadTotalRows = Integer.valueOf(innerConfig.substring(innerConfig.indexOf(":")+1,innerConfig.length()));
                            }else if (innerConfig.contains("maxPreLoadPages:")){
                                tableConfig.maxPreLoadPages = Float.valueOf(innerConfig.substring(innerConfig.indexOf(":")+1,innerConfig.length()));
                            }else if (innerConfig.contains("initPreLoadPages:")){
                                tableConfig.initPreLoadPages = Float.valueOf(innerConfig.substring(innerConfig.indexOf(":")+1,innerConfig.length()));
                            }
                        }
                        // An entry with no recognized names is still added, with every field at
                        // its default.
                        settingInfo.tableConfigs.add(tableConfig);
                    }catch (Exception e){
                        Logger.getInstance().debug(TAG,"parseTableConfigData error");
                    }
                }
            }
        }
    }

    private void saveLowComponentState(boolean lowCollection) {
        // The previous state is read before it is overwritten on the next line, so a change can be
        // detected.
        boolean isLow = (Boolean) CoreInitializer.getStorageManager().getSharedPreferenceData(lowComponentTypeKey, false, StorageManager.TYPE_SHARED_PREFERENCE);

        // The new state is stored even when the definition below is left alone, so the next
        // comparison uses the server's latest result.
        CoreInitializer.getStorageManager().saveSharedPreferenceData(lowComponentTypeKey, lowCollection, StorageManager.TYPE_SHARED_PREFERENCE);
        boolean isManualChoice = (Boolean) StorageManager.getInstance().getSharedPreferenceData(ResManager.getInstance().getString(R.string.key_manual_change_definition), false, StorageManager.TYPE_SHARED_PREFERENCE);
        // A definition the user chose by hand is never overwritten.
        if (isManualChoice) {  //手动设置的不去修改
            return;
        }
        if (isLow == lowCollection) {   //判断上次是否高低端机
            return;
        }
        // The definition is reset only on a change: a previous false followed by a new true writes
        // 3.
        if (lowCollection) {
            StorageManager.getInstance().saveSharedPreferenceData(playDefinitionKey, 3, StorageManager.TYPE_SHARED_PREFERENCE);   //低端机
        } else {
            StorageManager.getInstance().saveSharedPreferenceData(playDefinitionKey, 2, StorageManager.TYPE_SHARED_PREFERENCE);   //高端机
        }
    }

    /**
     * A null object makes optInt throw, which the catch below logs.
     */
    private void parsePerformanceThreshold(JSONObject performObj){
        try{
            int mem = performObj.optInt("lowCollectionMem");
            boolean lowCollection = isLowCollection(mem , false);
            // The value is inverted, so true means not low. It is written to both memory and
            // shared preferences.
            StorageUtil.putMemory("player_hight_config", !lowCollection);
            CoreInitializer.getStorageManager().saveSharedPreferenceData("player_hight_config", !lowCollection, StorageManager.TYPE_SHARED_PREFERENCE);
            Logger.getInstance().debug(TAG, "launcher&detail_isLow:" + lowCollection);
        }catch (Exception e) {
            Logger.getInstance().debug(TAG,"set Deluxe Data error : " + e);
        }
    }

    /**
     * Returns true when local memory is at or below the threshold, so equal values count as low: a
     * threshold of 1024 and a local 1024 give true. Any failure while reading memory gives false.
     */
    private boolean isLowCollection(int lowCollectionMem, boolean isFormLastParseResult) {
        boolean isLow = false;
        try {
            // The first value from MemoryUtil is cast to int, which drops any fraction.
            int localMem = (int) MemoryUtil.getMemoryInfo()[0];
            Logger.getInstance().debug(TAG, "localMem = " + localMem +", lowCollectionMem = "+ lowCollectionMem);
            if (localMem <= lowCollectionMem) {
                isLow = true;
            }
            Logger.getInstance().debug(TAG, "lowCollectionMem : " + lowCollectionMem +", localMem : " + localMem);
        } catch (Exception e) {
            Logger.getInstance().debug(TAG, "parse isLowCollection error");
        }
        return isLow;
    }

    /**
     * The handbook is stored as a Triple in the order md5, versionCode, packageUrl, in two memory
     * stores. A null object stores nothing and leaves earlier values in place.
     */
    private void parseHelpHandBook(JSONObject handBookData) {
        try {
            if (handBookData != null) {
                AppConstants.Triple handBook = new AppConstants.Triple();
                handBook.first = handBookData.optString("md5");
                handBook.second = handBookData.optString("versionCode");
                handBook.third = handBookData.optString("packageUrl");
                StorageUtil.putMemory("key_help_handbook", handBook);
                CoreInitializer.getStorageManager().saveMemoryData("key_help_handbook", handBook);
            }
        } catch (Exception e) {
            Logger.getInstance().debug(TAG,"parse helpHandBook Data error :" + e);
        }
    }
}
