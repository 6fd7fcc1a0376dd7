/*
 * Asks a plugin server for a newer push dex jar and installs it in the app's files directory.
 * checkUpdate sends a GET with device details through the linked-event request queue.
 * handleUpdateResponse parses the reply and reports each stage through KeepAliveReporter. It
 * downloads with an MD5 check only when the offered version differs from the stored
 * push_dex_version and passes two VersionUtil gates. On success the stored version is updated and
 * the file gets mode 755. PushManager reads the same preference key and file path at start-up.
 */
package com.lib.util;

import com.app.tools.SystemInfo;
import com.lib.control.PageManager;
import com.lib.request.RequestUtils;
import com.lib.service.Logger;
import com.lib.trans.event.EventParams;
import com.lib.trans.event.http.EventResult;
import com.lib.trans.event.http.EventTask;
import com.lib.trans.event.http.HttpTaskParams;
import com.lib.trans.event.http.HttpTaskResult;
import com.lib.trans.event.http.ParserTask;
import com.lib.util.download.DownloadRequest;
import com.lib.util.download.FileDownloader;
import com.lib.util.download.FileLoadListener;
import com.net.http.HttpEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushDexUpdater {

    /**
     * Same file name that PushManager.initPushId passes to Push.initId.
     */
    private static String DEX_FILE_NAME = "push.jar";
    private static final String logTag = "PushDexUpdateUtil";

    public static void checkUpdate() {
        HttpTaskParams httpTaskParams = new HttpTaskParams();

        // The query carries a fixed plugin host list "push_dex,1", the channel, Wi-Fi MAC and
        // product model, plus two DeviceInfo addresses sent as ip and ispCode.
        String url = String.format("%s/kidsedu-upgrade/plugin?pluginType=md&pluginHostList=%s&channel=%s&mac=%s&productModel=%s&ip=%s&ispCode=%s",
                "http://[u]",
                "push_dex,1",
                DeviceInfo.getChannelNo(),
                DeviceInfo.getWifiMac(),
                SystemInfo.getProductModel(),
                DeviceInfo.getLongConnectionIpOf(true),
                DeviceInfo.getServerAddress(true));

        httpTaskParams.url = url;
        httpTaskParams.method = HttpTaskParams.HttpMethod.GET;
        HttpEvent httpEvent = new HttpEvent(
                httpTaskParams,
                new ParserTask() {

                    @Override
                    public EventResult<?> doTask(
                            HttpTaskResult responseObj) {
                        // The whole update runs inside the parser, which returns null, so the
                        // event chain gets no result object.
                        handleUpdateResponse(responseObj);
                        return null;
                    }
                }, null);

        ArrayList<EventTask> linkedTasks = new ArrayList<EventTask>();
        linkedTasks.add(httpEvent);

        // A chain holding just this one HTTP task, at normal priority and type -1.
        EventParams eventParams = new EventParams(linkedTasks, "", null, EventParams.Priority.NORMAL);
        eventParams.setType(-1);
        RequestUtils.executeLinkedEvent(eventParams);
    }

    /**
     * Any exception, such as a null message, malformed JSON or a failure in getDexPath, lands in
     * the catch below and is reported as a failed "request".
     */
    private static void handleUpdateResponse(HttpTaskResult result) {
        try {
            String content = result.getMessage();

            JSONObject root = new JSONObject(content);
            String errCode = root.optString("status");
            // optString turns a numeric status into text, so both 200 and "200" pass.
            if (!"200".equals(errCode)) {
                KeepAliveReporter.report("request", false, "errorcode:" + errCode);
                return;
            }

            JSONArray pluginList = root.optJSONArray("pluginList");
            if (pluginList == null || pluginList.length() == 0) {
                KeepAliveReporter.report("request", false, "no plugin list");
                return;
            }

            // Only the first plugin and its first download entry are used.
            JSONObject pluginItem = pluginList.optJSONObject(0);
            final String pluginVersion = pluginItem.optString("pluginVersion");
            JSONArray downloadList = pluginItem.optJSONArray("downloads");
            if (downloadList == null || downloadList.length() == 0) {
                KeepAliveReporter.report("request", false, "no download item");
                return;
            }

            JSONObject downloadItem = downloadList.optJSONObject(0);
            String fileUrl = downloadItem.optString("fileUrl");
            String fileMd5 = downloadItem.optString("fileMd5");

            String dexPath = getDexPath();

            String currentVersion = (String) StorageUtil.getPersistent("push_dex_version", (Object) "");
            // A "request" success is reported as soon as a download entry exists, even when the
            // version checks below stop the download.
            KeepAliveReporter.report("request", true, "");

            if (currentVersion.equals(pluginVersion)) {
                return;
            }

            // The same VersionUtil.isNewer(version, "1.2.2") test that PushManager.checkDexVersion
            // applies to the stored version. Offered versions for which it is true are refused.
            if (VersionUtil.isNewer(pluginVersion, "1.2.2")) {
                Logger.getInstance().warn(logTag, "dex version is :" + pluginVersion + ", return");
                return;
            }

            // Second gate, comparing the stored version with the offered one. With an empty stored
            // version, the outcome is whatever VersionUtil returns.
            if (!VersionUtil.isNewer(currentVersion, pluginVersion)) {
                Logger.getInstance().warn(logTag, "dex version is :" + pluginVersion
                        + ",current is:" + currentVersion + ", return");
                return;
            }
            // The stored version changes only in the success branch, so a failed download is tried
            // again on the next checkUpdate.
            FileDownloader.downloadWithMd5(fileUrl, dexPath, fileMd5, new FileLoadListener() {
                @Override
                public void onFileLoad(boolean isOk, DownloadRequest obj) {
                    if (isOk) {
                        StorageUtil.putPersistent("push_dex_version", pluginVersion);
                        KeepAliveReporter.report("download", true, "");
                        try {
                            // The version is already saved by now, so a chmod failure is reported
                            // as a failed "copy" but does not cause a new download later.
                            runShellCommand("chmod 755 " + obj.getPath());
                            KeepAliveReporter.report("copy", true, "");
                        } catch (Exception e) {
                            KeepAliveReporter.report("copy", false, e.getMessage());
                        }
                    } else {
                        KeepAliveReporter.report("download", false, "");
                    }
                }

                @Override
                public void onFileLoadEnd(boolean isOk, DownloadRequest obj) {

                }
            });
        } catch (Exception e) {
            Logger.getInstance().warn(logTag, "", e);
            KeepAliveReporter.report("request", false, e.getMessage());
        }
    }

    /**
     * Depends on PageManager having a top activity when it is called.
     */
    public static String getDexPath() {
        return PageManager.getInstance().getTopActivity().getFilesDir().getPath() + File.separator + DEX_FILE_NAME;
    }

    /**
     * Reads and logs standard output line by line until the stream ends. Only an IOException from
     * exec or reading reaches the caller.
     */
    private static void runShellCommand(String cmd) throws IOException {
        Logger.getInstance().debug(logTag, "cmd:" + cmd);
        java.lang.Process process = Runtime.getRuntime().exec(cmd);
        BufferedReader cmdReturn = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String readerSaver;
        while ((readerSaver = cmdReturn.readLine()) != null) {
            Logger.getInstance().debug(logTag, "burrerfer:  " + readerSaver);
        }
    }
}
