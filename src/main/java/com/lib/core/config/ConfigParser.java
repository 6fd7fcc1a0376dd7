/*
 * Maps the library's JSON config text onto an AppConfig section by section: version and code,
 * modules, image, file, log, storage databases, and an optional router table. Keys read with get*
 * are required. A missing key, a wrong type or malformed JSON throws, and the exception is caught,
 * logged and turned into a false result. The target is filled in place, so on failure it can hold
 * the sections parsed before the error. ConfigManager and ConfigLoadTask pass a fresh object and
 * discard it on false.
 */
package com.lib.core.config;

import android.text.TextUtils;

import com.lib.service.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigParser {

    public static boolean parse(AppConfig target, String content) {
        try {
            JSONObject json = new JSONObject(content);
            target.version = json.getString("version");
            // optString gives an empty string when code is absent, so only version is required at
            // the top level.
            target.code = json.optString("code");

            JSONObject moduleJson = json.getJSONObject("module");
            target.moduleConfig.useCenterModule = moduleJson.getBoolean("useCenterModule");
            JSONArray modulesArray = moduleJson.getJSONArray("modules");
            for (int i = 0; i < modulesArray.length(); i++) {
                JSONObject obj = modulesArray.getJSONObject(i);
                AppConfig.ModuleConfig.ModuleInfo info = new AppConfig.ModuleConfig.ModuleInfo();
                info.id = obj.getInt("id");
                info.name = obj.getString("name");
                info.className = obj.getString("className");
                info.icon = obj.getInt("icon");
                // optBoolean without a fallback gives false when the key is absent; isPlugin
                // states that same default explicitly.
                info.enabled = obj.optBoolean("isEnabled");
                info.defaultModule = obj.optBoolean("isDefault");
                info.plugin = obj.optBoolean("isPlugin", false);
                target.moduleConfig.modulesById.put(info.id, info);
            }

            // Only seven image fields are read; loadingStyle, fadeMode and diskCacheMode keep
            // their zero defaults.
            JSONObject imgJson = json.getJSONObject("img");
            target.imageConfig.useBackground = imgJson.getBoolean("isUseBackGround");
            target.imageConfig.cacheInMemory = imgJson.getBoolean("isCacheInMemory");
            target.imageConfig.cacheOnDisc = imgJson.getBoolean("isCacheOnDisc");
            target.imageConfig.memoryCacheSize = imgJson.getInt("memoryCacheSize");
            target.imageConfig.discCacheSize = imgJson.getInt("discCacheSize");
            target.imageConfig.roundPixels = imgJson.getInt("roundPixels");
            target.imageConfig.enabledRound = imgJson.optBoolean("isEnabledRound");

            JSONObject fileJson = json.getJSONObject("file");
            target.fileConfig.path = fileJson.getString("path");

            JSONObject logJson = json.getJSONObject("log");
            target.logConfig.consoleAppender = logJson.getBoolean("consoleAppender");
            target.logConfig.fileAppender = logJson.getBoolean("fileAppender");
            target.logConfig.developModel = logJson.getInt("developModel");
            target.logConfig.fileCount = logJson.getInt("fileCount");
            target.logConfig.outLogFormat = logJson.getInt("outLogFormat");
            target.logConfig.outputDateFormat = logJson.getString("outputDateFormat");
            target.logConfig.showAllInfo = logJson.optBoolean("isShowAllInfo");

            JSONObject storageJson = json.getJSONObject("storage");
            // The sqlites array is required, but an empty array is valid and yields no databases.
            JSONArray sqliteArray = storageJson.getJSONArray("sqlites");
            for (int i = 0; i < sqliteArray.length(); i++) {
                JSONObject dbObj = sqliteArray.getJSONObject(i);
                AppConfig.StorageConfig.Database db = new AppConfig.StorageConfig.Database();
                db.name = dbObj.getString("dbname");
                db.version = dbObj.getInt("version");
                target.storageConfig.databases.add(db);
            }

            // the router section is optional
            JSONArray routerArray = json.optJSONArray("router");
            // A missing or non-array router value leaves all router collections empty rather than
            // failing the parse.
            for (int i = 0; routerArray != null && i < routerArray.length(); i++) {
                JSONObject moduleObj = routerArray.getJSONObject(i);
                AppConfig.Router.RouterModule routerModule = new AppConfig.Router.RouterModule();
                routerModule.moduleId = moduleObj.optInt("moduleId", -1);
                JSONArray pagesArray = moduleObj.optJSONArray("activities");
                if (null != pagesArray) {
                    for (int j = 0; j < pagesArray.length(); j++) {
                        AppConfig.Router.ActivityEntry activityInfo = new AppConfig.Router.ActivityEntry();
                        JSONObject pageObj = pagesArray.getJSONObject(j);
                        activityInfo.activityClass = pageObj.optString("activityClass", "");
                        String activityClass = activityInfo.activityClass;
                        String pageIds = pageObj.optString("pages", "");
                        if (!TextUtils.isEmpty(pageIds)) {
                            // Page ids are separated by '|': "home|detail" adds home and detail to
                            // this entry and maps both to this activity class and module id. A
                            // page id repeated elsewhere is overwritten by the later entry. Empty
                            // pieces inside the string, as in "a||b", are kept as empty ids, while
                            // trailing ones are dropped by split.
                            String[] ids = pageIds.split("\\|");
                            for (int k = 0; k < ids.length; k++) {
                                activityInfo.pages.add(ids[k]);
                                String id = ids[k];
                                target.routerConfig.activityByPage.put(id, activityClass);
                                target.routerConfig.moduleIdByPage.put(id, routerModule.moduleId);
                            }
                        }
                        String linkUrls = pageObj.optString("links", "");
                        if (!TextUtils.isEmpty(linkUrls)) {
                            String[] urls = linkUrls.split("\\|");
                            for (int k = 0; k < urls.length; k++) {
                                String url = urls[k];
                                activityInfo.links.add(url);
                                target.routerConfig.activityByPage.put(url, activityClass);
                                target.routerConfig.moduleIdByPage.put(url, routerModule.moduleId);
                                // Each link is also split on ':', so "app:detail" adds the tokens
                                // app and detail to the shared token set.
                                String[] tokens = url.split(":");
                                for (int t = 0; t < tokens.length; t++) {
                                    target.routerConfig.linkTokens.add(tokens[t]);
                                }
                            }
                        }
                        // An entry is added even when it has no pages or links, keeping the
                        // activity list in JSON order.
                        routerModule.activities.add(activityInfo);
                    }
                }
                // A router module whose activities key is missing is still added, with an empty
                // activity list.
                target.routerConfig.modules.add(routerModule);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().log("ConfigManager", "解析配饰失败 " + e.getMessage());
        }
        return false;
    }
}
