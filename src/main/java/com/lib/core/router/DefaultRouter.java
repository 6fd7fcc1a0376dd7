/*
 * Router that runs the base match and opens the matched module through ModuleManager.
 */
package com.lib.core.router;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.lib.core.module.ModuleManager;
import com.lib.service.Logger;

public class DefaultRouter extends BaseRouter {
    private static final String TAG = "DefaultRouter";

    @Override
    public int route(Context context, Uri uri) {
        // The match status is discarded; an invalid-params or not-found match both leave moduleId
        // at -1, so either ends as RESULT_NOT_FOUND here.
        super.route(context, uri);
        int result = RESULT_OK;
        int moduleId = getModuleId();
        String destination = getDestination();
        if (moduleId == -1 || TextUtils.isEmpty(destination)) {
            result = RESULT_NOT_FOUND;
            Logger.getInstance().error(TAG, "Can not find route destination !!");
        } else {
            result = ModuleManager.getInstance().openModule(moduleId, uri, context, destination);
        }
        return result;
    }
}
