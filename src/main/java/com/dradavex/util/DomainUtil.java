/*
 * Static helpers for domain handling: a blank-domain test, a time-window test, a lookup of the
 * current process name, and Java serialization of one object per domainKey into
 * cacheDir/domainCache and back. Saving creates the directory and file as needed; reading returns
 * null when the file is missing or on any error. Errors go to Log.d directly, so DomainLog's level
 * filter does not apply.
 */
package com.dradavex.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 域名相关的几个静态工具方法
 */

public class DomainUtil {
    private static final String TAG = "DomainUtil";
    private static final String CACHE_DIR = "domainCache";

    /**
     * @param expectedDomain 探测的域名
     * @return 域名为空或为"null"时返回true
     */
    public static boolean checkDomain(String expectedDomain) {
        // A true result marks an unusable domain: null, "" or "NULL" all give true.
        return TextUtils.isEmpty(expectedDomain) || "null".equalsIgnoreCase(expectedDomain);
    }

    public static boolean isInTime(long lastTime, long now, long diff) {
        // Example: lastTime 1000, now 1500, diff 600 gives 500 < 600, true; with diff 500 it is
        // false. Math.abs lets now precede lastTime, and a negative time always gives false.
        return lastTime >= 0 && now >= 0 && Math.abs(now - lastTime) < diff;
    }

    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Returns null when no running process has this pid.
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    public static void saveDomain(Context context, Serializable object, String domainKey) {
        ObjectOutputStream objectOutputStream = null;
        try {
            // With createIfNot true, this fails only on an IOException, such as createNewFile in a
            // directory that mkdirs could not make.
            if (!checkFileExists(context, domainKey, true)) {
                return;
            }
            // FileOutputStream replaces earlier contents; a non-serializable object is caught and
            // logged.
            objectOutputStream = new ObjectOutputStream(new FileOutputStream(context.getCacheDir() + "/" + CACHE_DIR + "/" + domainKey));
            objectOutputStream.writeObject(object);
        } catch (Exception e) {
            Log.d(TAG, "save error:" + e);
        } finally {
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static Object readDomain(Context context, String domainKey) {
        ObjectInputStream objectInputStream = null;
        try {
            // A missing file yields null without creating anything.
            if (!checkFileExists(context, domainKey, false)) {
                return null;
            }
            objectInputStream = new ObjectInputStream(new FileInputStream(context.getCacheDir() + "/" + CACHE_DIR + "/" + domainKey));
            // The caller must cast; an empty file left by a failed save, or a class that cannot be
            // loaded, makes this throw and the method return null.
            return objectInputStream.readObject();
        } catch (Exception e) {
            Log.d(TAG, "read error:" + e);
        } finally {
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    private static boolean checkFileExists(Context context, String domainKey, boolean createIfNot) {
        try {
            File dir = new File(context.getCacheDir(), CACHE_DIR);
            if (!dir.exists()) {
                if (!createIfNot) {
                    return false;
                } else {
                    dir.mkdirs();
                }
            }
            // domainKey is used directly as the file name.
            File saveFile = new File(dir, domainKey);
            if (!saveFile.exists()) {
                if (!createIfNot) {
                    return false;
                } else {
                    // Leaves an empty file, which readDomain later treats as unreadable and
                    // returns null for.
                    saveFile.createNewFile();
                }
            }
            return true;
        } catch (IOException e) {
            Log.d(TAG, "creat file error:" + e);
            return false;
        }
    }
}
