/*
 * Parses the device-login response text and updates the stored identity from it. A negative status
 * clears the stored userId and userToken and fails. Otherwise the returned deviceId and userId are
 * compared with the stored pair. Only when either differs are they stored again and copied as
 * "deviceId;userId" into a file in the public Documents, DCIM and Pictures directories and into
 * Settings.System. When no userId was stored before, push and member managers are initialized, and
 * the server openTime is kept in memory storage. doTask returns true only on that success path;
 * any exception yields false.
 */
package com.lib.e.devicelogin;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.lib.account.MemberManager;
import com.lib.control.PageManager;
import com.lib.request.BaseTask;
import com.lib.service.Logger;
import com.lib.util.DeviceInfo;
import com.lib.util.PushManager;
import com.lib.util.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

public class DeviceLoginParser extends BaseTask {
    private String logTag = "DeviceLoginParser";

    @Override
    public boolean doTask() {
        boolean result;
        try {
            // getInt throws when status is missing, and the catch below turns that into a false
            // result.
            JSONObject responseJson = new JSONObject(requestParams.getMessage());
            int status = responseJson.getInt("status");
            // Any negative status is a rejection, while zero counts as success. Clearing userId
            // here also makes the next successful parse see an empty old userId, so push and
            // members are initialized again.
            if (status < 0) {
                StorageUtil.putPersistent("userId", "");
                StorageUtil.putPersistent("userToken", "");
                result = false;
            } else {
                JSONObject data = responseJson.optJSONObject("data");
                // Both old values are read before any write, so the comparison and the
                // empty-userId check reflect the state from before this response.
                String oldDeviceId = (String) StorageUtil.getPersistent("key_device_id", (Object) "");
                String oldUserId = (String) StorageUtil.getPersistent("userId", (Object) "");
                boolean userIdEmptyBefore = TextUtils.isEmpty(oldUserId);

                String newDeviceId = data.optString("deviceId");
                String newUserId = data.optString("userId");
                // Example: stored "d1"/"u1" and response "d1"/"u2" rewrite both values and every
                // copy, while an identical pair skips all writes.
                if (!(oldDeviceId.equals(newDeviceId) && oldUserId.equals(newUserId))) {// 更新
                    StorageUtil.putPersistent("userId", newUserId);
                    StorageUtil.putPersistent("key_device_id", newDeviceId);
                    // saveDeviceInfo catches its own exceptions and errors, so a failed copy never
                    // changes the result.
                    saveDeviceInfo(newDeviceId, newUserId);
                }
                Logger.getLogService().log(logTag, "userId = " + newUserId + ", device id = " + newDeviceId);
                // 之前没有userId时，初始化推送和会员(启动时没有userId, 二者都未初始化)
                if (userIdEmptyBefore) {
                    // An exception here lands in the catch and returns false, although the new ids
                    // were already stored.
                    PushManager.getInstance().init(PageManager.getInstance().getTopActivity());
                    MemberManager.getInstance().init();
                }

                // optLong yields 0 when openTime is absent, so 0 is stored in that case.
                StorageUtil.putMemory("device_login_open_time", Long.valueOf(data.optLong("openTime")));
                result = true;
            }
        } catch (Exception e) {
            result = false;
            Logger.getLogService().log(logTag, "parse error, exception: " + e.toString());
        }
        return result;
    }

    /**
     * Each target is tried on its own: a directory lookup error only skips that directory, and
     * Settings.System is written even when external storage is not mounted.
     */
    private void saveDeviceInfo(String deviceId, String userId) {
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File sdCardPath = null;

                //document
                try {
                    sdCardPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
                } catch (Error e) {
                    Logger.getLogService().log(logTag, "DIRECTORY_DOCUMENTS, error: " + e.toString());
                    sdCardPath = null;
                }
                if (null != sdCardPath) {
                    writeDeviceInfoFile(sdCardPath, deviceId, userId);
                }

                //Camera
                try {
                    sdCardPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                } catch (Error e) {
                    Logger.getLogService().log(logTag, "DIRECTORY_DCIM, error: " + e.toString());
                    sdCardPath = null;
                }
                if (null != sdCardPath) {
                    writeDeviceInfoFile(sdCardPath, deviceId, userId);
                }

                //pictures
                try {
                    sdCardPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                } catch (Error e) {
                    Logger.getLogService().log(logTag, "DIRECTORY_PICTURES, error: " + e.toString());
                    sdCardPath = null;
                }
                if (null != sdCardPath) {
                    writeDeviceInfoFile(sdCardPath, deviceId, userId);
                }
            } else {
                Logger.getLogService().log(logTag, "setDeviceIdToSD, sd card is not mounted.");
            }

            // save Settings.System
            Context context = DeviceInfo.getAppContext();
            if (null != context) {
                String deviceTag = deviceId + ";" + userId;
                Settings.System.putString(context.getContentResolver(), DeviceLoginRequest.DEVICE_TAG_KEY, deviceTag);
                Logger.getLogService().log(logTag, "save, content = " + deviceTag);
            } else {
                Logger.getLogService().log(logTag, "setSettingsSystem, context is null.");
            }
        } catch (Exception e) {
            Logger.getLogService().log(logTag, "setDeviceIdToSD" + e.toString());
        } catch (Error f){
            Logger.getLogService().log(logTag, "setDeviceIdToSD" + f.toString());
        }
    }

    /**
     * Creates the file if it is absent and overwrites its content with "deviceId;userId" in the
     * platform default charset. Failures are only logged, and the stream is closed in finally.
     */
    private void writeDeviceInfoFile(File path, String deviceId, String userId) {
        FileOutputStream out = null;
        try {
            Logger.getLogService().log(logTag, "saveInfo，sdCard path = " + path.getPath());
            String infoFilePath;
            if (null != path) {
                infoFilePath = path.getPath() + "/" + DeviceLoginRequest.DEVICE_ID_FILE_NAME;

                File deviceInfo = new File(infoFilePath);
                boolean sdCanWrite;
                // An existing file counts as writable. Otherwise createNewFile decides: it returns
                // false if the file appeared meanwhile and throws if the directory is missing.
                sdCanWrite = deviceInfo.exists();
                if (!sdCanWrite) {
                    sdCanWrite = deviceInfo.createNewFile();
                }

                Logger.getLogService().log(logTag, "saveInfo, canWrite = " + sdCanWrite);
                if (sdCanWrite) {
                    // Without append mode the stream truncates, so the old content is replaced
                    // rather than extended.
                    out = new FileOutputStream(deviceInfo);
                    String content = deviceId + ";" + userId;
                    out.write(content.getBytes());
                }
            } else {
                Logger.getLogService().log(logTag, "saveInfo, sd card is not mounted.");
            }
        } catch (Exception e) {
            Logger.getLogService().log(logTag, "saveInfo" + e.toString());
        } finally {
            try {
                if (null != out) {
                    out.close();
                }
            } catch (Exception e) {
                Logger.getLogService().log(logTag, "saveInfo， close file exception: " + e.toString());
            }
        }
    }
}
