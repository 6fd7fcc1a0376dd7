/*
 * Router that resolves destinations through the config's page-keyed maps instead of scanning
 * module lists, and opens the module through ModuleManager only when the match succeeded, logging
 * how long the open took. Its match builds the same scope token string as the base router, then
 * looks up the page, then the full token string, then shorter token combinations.
 */
package com.lib.core.router;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.lib.core.config.ConfigManager;
import com.lib.core.module.ModuleManager;
import com.lib.service.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class HashRouter extends BaseRouter {
    private static final String TAG = "HashRouter";

    @Override
    public int route(Context context, Uri uri) {
        // An invalid-params or not-found status is returned as is, without logging or opening a
        // module.
        int result = match(uri);
        if (result == RESULT_OK) {
            int moduleId = getModuleId();
            String destination = getDestination();
            if (moduleId == -1 || TextUtils.isEmpty(destination)) {
                result = RESULT_NOT_FOUND;
                Logger.getInstance().error(TAG, "Can not find route destination !!");
            } else {
                long start = System.currentTimeMillis();
                result = ModuleManager.getInstance().openModule(moduleId, uri, context, destination);
                Logger.getInstance().debug(TAG, "openModule: " + (System.currentTimeMillis() - start));
            }
        }
        return result;
    }

    @Override
    public int match(Uri uri) {
        int status = RESULT_OK;
        reset();
        String scope = uri.getQueryParameter(KEY_SCOPE);
        String page = uri.getQueryParameter(KEY_PAGE);
        Set<String> linkTokens = ConfigManager.getInstance().getConfig().routerConfig.linkTokens;
        StringBuilder scopeLink = new StringBuilder();
        if (!TextUtils.isEmpty(scope)) {
            String[] splits = scope.split(":");
            for (int i = 0; i < splits.length; i++) {
                String scopeKey = uri.getQueryParameter(splits[i]);
                if (!TextUtils.isEmpty(scopeKey)
                        && linkTokens.contains(scopeKey)) {
                    if (i > 0) {
                        scopeLink.append(":");
                    }
                    scopeLink.append(scopeKey);
                }
            }
        }
        String scopeTokens = scopeLink.toString();
        if (scopeTokens.startsWith(":")) {
            scopeTokens = scopeTokens.substring(scopeTokens.indexOf(":") + 1);
        }
        if (TextUtils.isEmpty(page) && TextUtils.isEmpty(scopeTokens)) {
            status = RESULT_INVALID_PARAMS;
        } else {
            // The page lookup runs first, even when only scope tokens were given; its module id
            // comes from moduleIdByPage under the same key.
            destination = ConfigManager.getInstance().getConfig().routerConfig.activityByPage.get(page);
            if (TextUtils.isEmpty(destination)) {
                destination = lookupDestination(scopeTokens);
            } else {
                moduleId = ConfigManager.getInstance().getConfig().routerConfig.moduleIdByPage.get(page);
            }
            if (TextUtils.isEmpty(destination)) {
                status = RESULT_NOT_FOUND;
            } else {
                // A destination found without a module id still succeeds with -1, which route then
                // reports as not found.
                if (moduleId == null) {
                    moduleId = -1;
                }
            }
        }
        return status;
    }

    /**
     * Returns the destination for the token string and sets moduleId as a side effect. With no
     * exact match, three or more tokens try the second and third, then the first and second, then
     * the first alone: "x:y:z" tries "y:z", "x:y", "x". Fewer tokens try only the first, so "x:y"
     * falls back to "x"; tokens after the third are never used.
     */
    private String lookupDestination(String scopeTokens) {
        String destination = ConfigManager.getInstance().getConfig().routerConfig.activityByPage.get(scopeTokens);
        String[] splits = scopeTokens.split(":");
        if (TextUtils.isEmpty(destination)
                && splits.length > 0) {
            // no exact match: try shorter token combinations in order
            List<String> links = new ArrayList<>();
            if (splits.length >= 3) {
                links.add(splits[1] + ":" + splits[2]);
                links.add(splits[0] + ":" + splits[1]);
                links.add(splits[0]);
            } else {
                links.add(splits[0]);
            }
            for (int i = 0; i < links.size(); i++) {
                destination = ConfigManager.getInstance().getConfig().routerConfig.activityByPage.get(links.get(i));
                // moduleId is overwritten for every candidate tried, so after all misses it holds
                // the value for the last one.
                moduleId = ConfigManager.getInstance().getConfig().routerConfig.moduleIdByPage.get(links.get(i));
                if (!TextUtils.isEmpty(destination)) {
                    return destination;
                }
            }
        } else {
            moduleId = ConfigManager.getInstance().getConfig().routerConfig.moduleIdByPage.get(scopeTokens);
        }
        return destination;
    }
}
