/*
 * Resolves the per-app log root under vrom/dailylog and its dailylog and crashlog subfolders,
 * creating each directory when it is missing. getStorageRoot picks writable external storage or
 * the app files directory. As a side effect it also refreshes the shared packageSuffix that the
 * path builders append.
 */
package com.tencent.ktsdk.common.log;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * 日志目录信息
 */
public class DailyLogPaths
{
    /**
     * Empty until getStorageRoot first runs; each path builder calls getStorageRoot before reading
     * it.
     */
    private static String packageSuffix = "";

    public static String getStorageRoot(Context context)
    {
        File filesDir = context.getFilesDir();
        File rootPath;
        try
        {
            rootPath = filesDir;

            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            {
                rootPath = Environment.getExternalStorageDirectory();
                // A mounted but unwritable card falls back to the files directory, as does any
                // exception while checking.
                if (!rootPath.canWrite())
                {
                    rootPath = filesDir;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            rootPath = filesDir;
        }

        // 包名的后缀，为方便区分应用，创建文件的时候将包名当做后缀
        // 比如 _comtencentlive
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("_");
        stringBuilder.append(context.getPackageName().replace(".", "").toLowerCase());
        packageSuffix = stringBuilder.toString();
        return rootPath.getAbsolutePath();
    }

    public static String getLogZipPath(Context context)
    {
        // Java evaluates the concatenation left to right, so getStorageRoot sets packageSuffix
        // before it is appended; reading the suffix first would pick up a stale or empty value.
        String appDir = getStorageRoot(context) + "/vrom/dailylog" + File.separator + "UniSDK" + packageSuffix;
        File dir = new File(appDir);
        if (!dir.exists())
        {
            // The mkdirs result is ignored, so the returned path may not exist if creation fails.
            dir.mkdirs();
        }


        Log.i("DailyLogUtil", "getLogZipPath, path=" + appDir);
        return appDir;
    }

    public static String getUniLogDir(Context context)
    {
        String appDir = getStorageRoot(context) + "/vrom/dailylog" + File.separator + "UniSDK" + packageSuffix;
        File dir = new File(appDir);
        if (!dir.exists())
        {
            dir.mkdirs();
        }

        return appDir;
    }

    public static String getDailyLogDirPath(Context context)
    {
        String dailyLogPath = getUniLogDir(context) + "/dailylog";
        File dailyLogFile = new File(dailyLogPath);
        if (!dailyLogFile.exists())
        {
            dailyLogFile.mkdirs();
        }
        return dailyLogPath;
    }

    public static String getCrashLogDirPath(Context context)
    {
        String  crashlogPath = getUniLogDir(context) + "/crashlog" ;
        File crashLogFile = new File(crashlogPath);
        if (!crashLogFile.exists())
        {
            crashLogFile.mkdirs();
        }

        Log.i("DailyLogUtil", "getCrashLogPath, path=" + crashlogPath);
        return crashlogPath;
    }
}
