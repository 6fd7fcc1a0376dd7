// Stand-in for the outside crash reporter library (org.acra, modified copy): a plain crash reporter that logs the report and sends nothing.
package org.acra;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import org.json.JSONObject;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.EnumMap;
import java.util.Map;

public class ACRA {
    private static final String TAG = "ACRA";
    private static ReportField[] reportContent = new ReportField[0];
    private static final Map<ReportField, String> customData = new EnumMap<ReportField, String>(ReportField.class);
    private static ReportData reportData;

    public static void setReportContent(ReportField[] fields) {
        reportContent = fields;
    }

    public static void putCustomData(ReportField field, Object value) {
        customData.put(field, String.valueOf(value));
    }

    public static void setReportData(ReportData data) {
        reportData = data;
    }

    /** Builds a report of the chosen fields for each uncaught exception, logs it, then hands the crash on. */
    public static void init(final Application app) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                try {
                    Log.e(TAG, buildReport(app, thread, error).toString());
                } catch (Throwable ignored) {
                }
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            }
        });
    }

    static JSONObject buildReport(Application app, Thread thread, Throwable error) throws Exception {
        JSONObject report = new JSONObject();
        PackageInfo info = null;
        try {
            info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        } catch (Exception ignored) {
        }
        for (ReportField field : reportContent) {
            String value = customData.get(field);
            switch (field) {
                case APP_VERSION_NAME:
                    value = info == null ? null : info.versionName;
                    break;
                case APP_VERSION_CODE:
                    value = info == null ? null : String.valueOf(info.versionCode);
                    break;
                case ANDROID_VERSION:
                    value = Build.VERSION.RELEASE;
                    break;
                case STACK_TRACE:
                    StringWriter trace = new StringWriter();
                    error.printStackTrace(new PrintWriter(trace));
                    value = trace.toString();
                    break;
                case USER_CRASH_DATE:
                    value = String.valueOf(System.currentTimeMillis());
                    break;
                case THREAD_DETAILS:
                    value = thread.getId() + " " + thread.getName();
                    break;
                case CUSTOM_JSON_DATA:
                    value = reportData == null ? null : reportData.getData();
                    break;
                default:
                    break;
            }
            if (value != null) {
                report.put(field.name(), value);
            }
        }
        return report;
    }
}
