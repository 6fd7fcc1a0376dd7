/*
 * Builds directory paths for crash logs, daily logs, screen captures, logcat dumps, the SDK cache
 * and xlog output. The first three hang off DailyLogPaths.getLogZipPath, which creates its base
 * folder as a side effect. The others choose between external storage and an app-private directory
 * themselves. None of these getters creates the final subdirectory.
 */
package com.tencent.ktsdk.common.log;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 应用相关的所有路径文件
 */
public final class AppFilePaths
{
    /**
     * Double-brace initialization makes this an anonymous ArrayList subclass that starts with CGI
     * and IMAGES; the list itself stays mutable.
     */
    public static final ArrayList<LogCategory> LOG_CATEGORIES = new ArrayList<LogCategory>()
    {
        {
            add(LogCategory.CGI);
            add(LogCategory.IMAGES);
        }
    };

    public static final String getCrashLogDir(Context context)
    {
        return DailyLogPaths.getLogZipPath(context) + File.separator + "crashlog";
    }

    public static final String getDailyLogDir(Context context)
    {
        return DailyLogPaths.getLogZipPath(context) + File.separator + "dailylog";
    }

    public static final String getScreenCapDir(Context context)
    {
        return DailyLogPaths.getLogZipPath(context) + File.separator + "screencap";
    }

    // /mnt/sdcard/KTCPUnisdk/logcat
    public static final String getLogcatDir(Context context)
    {
        return getCachePath(context, false) + File.separator + "logcat";
    }

    // /mnt/sdcard/KTCPUnisdk
    public static final String getCachePath(Context context, boolean bShowCache)
    {
        String sCachePath;
        // External storage is used only when its state is exactly MEDIA_MOUNTED; in every other
        // state the path falls under the app's internal cache directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            //优先放在sdcard中
            sCachePath = Environment.getExternalStorageDirectory()
                    + File.separator + "KTCPUnisdk";
        }
        else
        {
            sCachePath = context.getCacheDir().getAbsolutePath() + File.separator + "KTCPUnisdk";
        }

        TVCommonLog.i("AppFilePaths", "cachePath:" + sCachePath);

        return bShowCache ? (sCachePath + File.separator + "cache") : (sCachePath);
    }

    public static String getXlogPath(String processName,Context context)
     {
              // Stays empty when the files directory is missing or is not both readable and
              // writable, so callers must handle an empty path.
              String filePath = "";
              File f = context.getFilesDir();
              if(f != null && f.exists() && f.canRead()&&f.canWrite()) {
                  filePath = f.getAbsolutePath() + File.separator + "xlog";
                  if(!TextUtils.isEmpty(processName))
                   {
                           //替换非法字符
                          String dirName = processName.replaceAll(":","_");
                          filePath = filePath + File.separator + dirName;
                      }
               }
              return filePath;
         }
}
