/*
 * Writes a crash report file when a thread dies from an uncaught exception, then hands the
 * exception on to the handler that was the default before. The constructor records app and device
 * details and schedules removal of report files older than five days on a background executor.
 * uncaughtException writes those details, the stack trace and a trimmed logcat dump from
 * readLogcat into a new file under the log directory. TAG and logDir are static, so the last
 * constructed instance decides them for all instances.
 */
package com.tencent.ktsdk.common.log;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.format.Time;

import com.tencent.ktsdk.main.TvTencentSdk;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 应用程序异常处理
 *
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler
{
    public static String TAG = "ExceptionHandler";
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    private static String logDir = Environment.getRootDirectory().getAbsolutePath();
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd-HHmmss",
            Locale.CHINESE);

    /**
     * Captured once when the class initializes, which happens before any instance exists, so it
     * never refers to a CrashHandler created here and passing the crash on cannot loop back.
     */
    private static final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    private int versionCode;   // APP版本号
    private String versionName;  // APP版本名称
    private String phoneModel;   // 手机型号
    private String sdkVersion;   // 手机android版本SDK号
    private String packageName;  // APP包名

    public CrashHandler(Context context, String logFilePathDir, String logFilePathFile)
    {
        PackageManager pm = context.getPackageManager();
        try
        {
            // If the package lookup throws, TAG and logDir keep their previous values, no cleanup
            // is scheduled, and the info fields stay null or zero.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);

            this.packageName = context.getPackageName(); //APP包名
            this.versionName = pi.versionName;   //APP版本名称
            this.versionCode = pi.versionCode;   //APP版本号
            this.phoneModel = android.os.Build.MODEL;  //手机型号
            this.sdkVersion = android.os.Build.VERSION.SDK; //手机android版本SDK号
            TAG = logFilePathFile;
            logDir = logFilePathDir;

            // Cleanup runs off the calling thread, so listing and deleting files does not block
            // construction.
            TvTencentSdk.getmInstance().getCommonBgExecutorService().execute(new Runnable() {
                @Override
                public void run() {
                    deleteOldLogs();
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
            TVCommonLog.e(TAG, "Exception ", e);
        }
    }

    // 删除修改时间超过5天的日志文件
    private void deleteOldLogs()
    {
        File file = new File(logDir);
        try
        {
            final long now = System.currentTimeMillis();
            File[] logFiles = file.listFiles(new FilenameFilter()
                    {
                    @Override
                    public boolean accept(File dir, String filename)
                        {
                        File f = new File(dir.getAbsolutePath() + "/" + filename);
                        long mtime = f.lastModified();

                        // 5 * 24 * 60 * 60 * 1000 is 432,000,000 ms, which fits in an int, so the
                        // product does not overflow before it is compared with the long
                        // difference.
                        if (now - mtime > 5 * 24 * 60 * 60 * 1000)
                        {
                            return true;
                        }
                        return false;
                    }
                });

            // listFiles returns null when logDir is not a readable directory. Delete results are
            // ignored, so a file that can't be removed stays until a later run.
            if (logFiles != null)
            {
                for (File ff : logFiles)
                {
                    ff.delete();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            TVCommonLog.e(TAG, "Exception ", e);
        }
    }


    // uncaughtException 是接口方法
    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        StringWriter stackTrace = new StringWriter();
        ex.printStackTrace(new PrintWriter(stackTrace));
        // 将错误信息生成文件
        try {
            File file = new File(logDir);
            if (!file.isDirectory() && !file.exists()) {
                file.mkdirs();
            }

            Time t = new Time();
            t.setToNow();
            String timestamp = t.format("%Y-%m-%d %H:%M:%S");

            // Names have one-second resolution. A second crash in the same second reuses the name:
            // createNewFile returns false and FileWriter overwrites the earlier report.
            File logFile = new File(logDir + "/" + DATE_FORMAT.format(new Date(System.currentTimeMillis())) + ".txt");
            logFile.createNewFile();


            BufferedWriter bw = new BufferedWriter(new FileWriter(logFile));
            bw.write("\t\r\n" + "==================LOG" + "=================" + "\t\r\n");
            bw.write("APP_NAME" + ":" + packageName + "|APP_VERSION" + ":" + versionName + "|" + versionCode + "\t\r\n");
            bw.write("PHONE_MODEL" + ":" + phoneModel + "\t\r\n");
            bw.write("ANDROID_SDK" + ":" + sdkVersion + "\t\r\n");
            bw.write(timestamp + "\t\r\n");
            bw.write(stackTrace.toString());
            bw.write("\t\r\n" + "--------------------------------------" + "\t\r\n");
            bw.flush();

            StringBuilder logContent = readLogcat();
            // Keeps only the newest 200000 characters. A 250000-character dump gives removeNum
            // 50000, and deleting from index 0 drops the oldest lines.
            int removeNum = Math.max(logContent.length() - 200000, 0);
            if (removeNum > 0)
            {
                logContent.delete(0, removeNum);
            }
            bw.write(logContent.toString());
            bw.flush();
            bw.close();
        } catch (Exception e) {
            e.printStackTrace();
            TVCommonLog.e(TAG, e);
        }

        // 交给默认的异常处理器继续处理（没有先前的处理器时到此为止）
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     *
     * readLogcat得到应用程序最新的日志信息
     */
    public StringBuilder readLogcat()
    {
        StringBuilder builder = new StringBuilder();
        try
        {
            List<String> commandLine = new ArrayList<String>();
            commandLine.add("logcat");
            commandLine.add("-d");

            // logcat -d dumps the current buffer and exits, so the read loop ends at end of stream
            // instead of waiting for new lines.
            Process process = Runtime.getRuntime().exec(commandLine.toArray(new String[0]));
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = bufferedReader.readLine()) != null)
            {
                builder.append(line);
                builder.append(LINE_SEPARATOR);
            }
            return builder;
        }
        catch (IOException e)
        {
            TVCommonLog.e(TAG, e.toString());
        }
        return builder;
    }  //readLogcat
}
