/*
 * Drops the download task of a package once the system reports it installed, then deletes the
 * downloaded apk. Holds no state of its own; the task list lives in AppManager.
 */
package com.app.tools.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.app.tools.app.model.AppInfo;

import java.io.File;

/**
 * Registered by AppManager for ACTION_PACKAGE_ADDED: once a downloaded application is installed,
 * its task is dropped (its status then comes from the installed package) and its apk deleted.
 */
public class AppInstallerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        // For this broadcast the data uri is "package:<name>", so the scheme-specific part is the
        // package name; a missing intent, uri or name ends here.
        String packageName = data == null ? null : data.getSchemeSpecificPart();
        if (packageName == null) {
            return;
        }
        // The entry is read before removeApp, so its apk path is already in hand; an unknown
        // package still goes to removeApp but deletes no file.
        AppInfo app = AppManager.getInstance().apps.get(packageName);
        AppManager.getInstance().removeApp(packageName);
        if (app != null && app.localPath != null) {
            new File(app.localPath).delete();
        }
    }
}
