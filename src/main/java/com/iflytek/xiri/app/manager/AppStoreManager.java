/*
 * Opens an installed app by name, using two maps from FuzzyAppScanner keyed by the same app names:
 * one holding launch Intents, one holding package names. The first choice is a case-insensitive
 * exact name match; otherwise it takes a name containing the requested text. It first asks the HAL
 * to open the chosen app and falls back to startActivity, then shows feedback. When nothing
 * matches, it reports that the app is not installed and shows a selection of app-store packages;
 * the chosen package receives an EXECUTE service intent carrying the name. With a null or empty
 * app map, nothing happens and no feedback is shown.
 */
package com.iflytek.xiri.app.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.iflytek.xiri.app.scanner.FuzzyAppScanner;
import com.iflytek.xiri.hal.Creator;
import com.iflytek.xiri.hal.IHAL;
import com.iflytek.xiri.inside.tv.XiriView;
import com.iflytek.xiri.utility.MyLog;

import java.util.HashMap;
import java.util.List;

/**
 * 应用商店管理类
 */

public class AppStoreManager {

    private static final String TAG = AppStoreManager.class.getSimpleName();


    public static void excute(final Context context, final String name) {

        MyLog.logD(TAG, "---->excute");
        String appName;
        String pkName = "";
        Intent intent;

        HashMap<String, Intent> hashMap = FuzzyAppScanner.getInstance(context).getAllApp();//应用名称和对应的Intent
        HashMap<String, String> packageMap = FuzzyAppScanner.getInstance(context)
                .getAllAppPkg();//应用名称和对应的包名
        MyLog.logD(TAG, "the appHashMap is " + hashMap);
        if (hashMap != null) {
            // Only logs each name and its Intent URI; it rebuilds the key array on every pass.
            for (int i = 0; i < hashMap.keySet().size(); i++) {
                appName = (String) hashMap.keySet().toArray()[i];
                intent = hashMap.get(appName);
                MyLog.logD(TAG, "appName: " + appName);
                MyLog.logD(TAG, "intent: " + Uri.decode(intent.toURI()));
            }
        }
        boolean isInstall = false;
        Bundle option = new Bundle();

        if (hashMap != null && hashMap.size() > 0) {
            // An exact case-insensitive match stops the search. A contains match keeps being
            // overwritten, so the last one in HashMap iteration order wins. For example, "tv"
            // against "TV" selects "TV", while against "Smart TV" and "TV Box" it selects
            // whichever comes last.
            for (String key : hashMap.keySet()) {
                if (hashMap.get(key) != null) {
                    String orgin = name.toLowerCase();
                    String target = key.toLowerCase();
                    if (orgin.equals(target)) {
                        pkName = key;
                        break;
                    } else if (key.toLowerCase().contains(name.toLowerCase())) {
                        pkName = key;
                    }
                }
            }

            // An empty pkName means no key matched at all.
            if (!pkName.isEmpty() && (hashMap.get(pkName) != null)) {
                //如果通过HAL打开成功上屏该应用
                IHAL hal = Creator.getInstance(context).getHAL();
                option.putString("name", pkName);
                // If the package map lacks this name, a null package is put in the bundle.
                option.putString("package", packageMap.get(pkName));
                MyLog.logD(TAG, "The name is " + pkName + " the package is " + packageMap.get(pkName));
                MyLog.logD(TAG, "iHAL=" + hal);
                // When the HAL is null, control is never called, and a false return is treated the
                // same as no HAL.
                if ((hal != null) && hal.control(context, "com.iflytek.xiri2.hal.App", option)) {
                    isInstall = true;
                }
                if (isInstall) {
                    XiriView.getInstance(context).feedback("正在打开应用" + name, 2);
                } else {
	                // Fallback launch with the scanner's Intent, reached whenever the HAL did not
	                // report success.
	                context.startActivity(hashMap.get(pkName));
                    XiriView.getInstance(context).feedback("正在打开应用" + pkName, 2);
                    
                }
            } else {
                XiriView.getInstance(context).feedback("未安装此应用", 2);
                // onDo receives the package picked in the selection view and sends it the
                // app-store EXECUTE request with the spoken name. The other two callbacks do
                // nothing.
                MultiSelectManager.IDOListener idoListener = new MultiSelectManager.IDOListener() {
                    @Override
                    public void onDo(String pkgName) {
                        Intent doIntent = new Intent("com.iflytek.xiri2.app.NOTIFY");
                        doIntent.putExtra("_command", "_appstore");
                        doIntent.putExtra("_action", "EXECUTE");
                        doIntent.putExtra("name", name);
                        doIntent.setPackage(pkgName);
                        context.startService(doIntent);
                    }

                    @Override
                    public void onNothingSupport() {
                    }

                    @Override
                    public void onArgusNotSupport(List appList) {
                    }
                };
                // The app-store flag is set on the shared manager before the view is shown for the
                // "_appstore" command.
                MultiSelectManager.getInstance(context).setIsAppStore(true)
                        .onMultiAppSelectViewShow("_appstore", idoListener, null);

            }
        }

    }

}
