/*
 * Base router that matches a URI to a module id and destination activity using the router config,
 * storing the result in fields read back through getModuleId and getDestination. route only runs
 * match and returns its status; subclasses decide what to do with the match.
 */
package com.lib.core.router;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.lib.core.config.AppConfig;
import com.lib.core.config.ConfigManager;

import java.util.Set;

public abstract class BaseRouter implements Router {
    protected Integer moduleId = -1;
    protected String destination = null;

    @Override
    public int route(Context context, Uri uri) {
        return match(uri);
    }

    public void prepare(Uri uri) {

    }

    /**
     * Builds a colon-joined token string from the query keys listed in the scope parameter,
     * keeping only values found in linkTokens. Example: scope "a:b:c" with a missing, b=x and c=y
     * gives ":x:y", trimmed to "x:y"; only one leading colon is dropped.
     */
    public int match(Uri uri) {
        int status = RESULT_OK;
        // Clears the previous result so a failed match leaves moduleId at -1 and destination null.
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
        if (!TextUtils.isEmpty(page) || !TextUtils.isEmpty(scopeTokens)) {
            // Modules and activities are scanned in config order; within each activity a page
            // match is checked before a link match, and the first hit wins.
            for (AppConfig.Router.RouterModule module : ConfigManager.getInstance().getConfig().routerConfig.modules) {
                for (AppConfig.Router.ActivityEntry activity : module.activities) {
                    if (!TextUtils.isEmpty(page) && activity.pages.contains(page)) {
                        this.moduleId = module.moduleId;
                        this.destination = activity.activityClass;
                        return status;
                    }
                    if (!TextUtils.isEmpty(scopeTokens) && activity.links.contains(scopeTokens)) {
                        this.moduleId = module.moduleId;
                        this.destination = activity.activityClass;
                        return status;
                    }
                }
            }
            status = RESULT_NOT_FOUND;
        } else {
            status = RESULT_INVALID_PARAMS;
        }
        return status;
    }

    public int getModuleId() {
        return moduleId;
    }

    public String getDestination() {
        return destination;
    }

    protected void reset() {
        this.moduleId = -1;
        this.destination = null;
    }
}
