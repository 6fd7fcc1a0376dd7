/*
 * Starts one download-then-unzip task chain for each resource listed in the DataSource, placing
 * files under the app's files directory. All chains report to the same callback.
 */
package com.lib.resource;

import android.content.Context;

import com.lib.app.model.DataSource;
import com.lib.request.RequestUtils;
import com.lib.trans.event.EventParams;
import com.lib.trans.event.http.EventTask;
import com.lib.util.download.DownloadRequest;
import com.lib.util.download.ResourceDownloadTask;
import com.lib.util.download.UnzipTask;

import java.io.File;

public class ResourceDownloader {
    static final String RESOURCE_DIR = "/regeditresource/";

    public static void downloadRegeditResources(EventParams.Feedback callback, DataSource dataSource, Context context) {
        for(DataSource.Data.Resource resource : dataSource.data.resources) {
            // Each resource is written under the regeditresource folder using its own name, so two
            // resources with the same name target the same path.
            String destPath = context.getFilesDir().getAbsolutePath() + File.separator + RESOURCE_DIR + File.separator + resource.name;
            DownloadRequest request = new DownloadRequest(resource.url, resource.md5, destPath);
            request.setUseCache(true);
            ResourceDownloadTask dt = new ResourceDownloadTask();
            dt.inputs(request);
            // Each resource gets its own execute call, so the chains run independently. An empty
            // resources list starts nothing.
            RequestUtils.execute(callback,
                    new EventTask[]{dt,
                    new UnzipTask()});
        }
    }
}
