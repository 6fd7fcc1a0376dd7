/*
 * Collects static helpers used across the client. They compare timestamps by local day, close
 * streams and cursors quietly, cap stack-trace text, and compress then encrypt strings. They also
 * splice fields into JSON text before the closing brace, build the report URL, and read per-app
 * mobile and Wi-Fi traffic totals from kernel statistics files. The traffic methods first resolve
 * the app's uid. Any failure there is logged and reported through ExceptionReportManager, and the
 * total stays 0.
 */
package com.tencent.odk.client.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.b.ExceptionReportManager;
import com.tencent.odk.client.repository.AppRepository;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.TimeZone;

public class SystemUtils {

    /**
     * The window of ±86400000 ms rules out pairs more than a day apart before comparing local day
     * indexes. For example, 23:30 and 00:10 the next local day are only 40 minutes apart, yet
     * their indexes differ, so the result is false.
     */
    public static boolean isSameDay(long thisTimestamp) {
        long now = System.currentTimeMillis();
        boolean diffBelowADay = now - thisTimestamp < 86400000L && now - thisTimestamp > -86400000L;

        return diffBelowADay && (getDayIndex(now) == getDayIndex(thisTimestamp));
    }

    /**
     * Adds the default zone's offset at ts so days are counted from local midnight. With an offset
     * of 28800000 and ts 57600000 the sum is 86400000, which gives local day 1 even though that
     * instant is still day 0 in UTC.
     */
    public static long getDayIndex(long ts) {
        return (TimeZone.getDefault().getOffset(ts) + ts) / 86400000L;
    }

    /**
     * Only IOException is caught, and it is logged without the exception itself.
     */
    public static void closeQuietly(Closeable cloaseable) {
        if (cloaseable != null) {
            try {
                cloaseable.close();
            } catch (IOException e) {
                Logger.warn("close io exception");
            }
        }
    }

    public static void closeCursor(Cursor cursor) {
        if (cursor != null)
            cursor.close();
    }

    /**
     * Returns false both for a null cursor and for an empty one.
     */
    public static boolean moveToFirstSafely(Cursor cursor) {
        boolean result = false;
        if (cursor != null)
            result = cursor.moveToFirst();

        return result;
    }

    /**
     * Returns "" for a null throwable, a non-positive maxLength, or any failure while printing.
     * Otherwise the trace is cut to maxLength characters and each "&" becomes "-", a one-for-one
     * swap that keeps the length.
     */
    public static String getStackTraceString(Throwable ex, int maxLength) {
        if (ex == null) {
            return "";
        }
        if (maxLength <= 0) {
            return "";
        }

        PrintWriter printWriter = null;
        try {
            StringWriter stringWriter = new StringWriter();
            printWriter = new PrintWriter(stringWriter);
            ex.printStackTrace(printWriter);
            printWriter.flush();
            String stackTrace = stringWriter.toString();
            if (stackTrace == null) {
                return "";
            }

            if (stackTrace.length() > maxLength) {
                stackTrace = stackTrace.substring(0, maxLength);
            }

            return stackTrace.replaceAll("&", "-");
        } catch (Throwable th) {
            Logger.error("getErrorInfo", th);
        } finally {
            SystemUtils.closeQuietly(printWriter);
        }
        return "";
    }

    /**
     * Deflates the default-charset bytes and then encrypts them, so decoding must decrypt first
     * and then inflate, as the "rc4,gzip" branch of Rc4Cipher.decodeContent does.
     */
    public static byte[] compressEncryptPrimary(String content) {
        return Rc4Cipher.encryptPrimaryKey(CompressUtils.deflate(content.getBytes()));
    }

    public static byte[] compressEncryptSecondary(String content) {
        return Rc4Cipher.encryptSecondaryKey(CompressUtils.deflate(content.getBytes()));
    }

    private static final char[] jsonSuffix = ",\"rst\":".toCharArray();

    /**
     * 在 json 尾部添加状态码
     *
     * @param content 待添加状态码的 json 字符串
     * @param status  状态码
     * @return 返回添加状态码后的 json 字符串
     */
    public static String appendJsonField(String content, int status) {
        // Assumes content is non-empty and ends with '}'. The last character is dropped, the
        // suffix and status digits follow, and a new '}' closes the result. For example, {"a":1}
        // with status 200 gives 7+7+3=17 chars: {"a":1,"rst":200}.
        char[] statusByte = String.valueOf(status).toCharArray();
        char[] contentByte = content.toCharArray();
        // new content string, length of content add length of key add length of status
        char[] mix = new char[contentByte.length + jsonSuffix.length + statusByte.length];

        if (Build.VERSION.SDK_INT > 19) {
            // copy from content string
            System.arraycopy(contentByte, 0, mix, 0, contentByte.length - 1);
            // copy from key suffix string
            System.arraycopy(jsonSuffix, 0, mix, contentByte.length - 1, jsonSuffix.length);
            // copy from status string
            System.arraycopy(statusByte, 0, mix, contentByte.length + jsonSuffix.length - 1, statusByte.length);
        } else {
            System.arraycopy(contentByte, 0, mix, 0, contentByte.length - 1);
            System.arraycopy(jsonSuffix, 0, mix, contentByte.length - 1, jsonSuffix.length);
            System.arraycopy(statusByte, 0, mix, contentByte.length + jsonSuffix.length - 1, statusByte.length);
        }

        // append '}'
        mix[contentByte.length + jsonSuffix.length + statusByte.length - 1] = '}';
        return new String(mix);
    }

    /**
     * Integer division truncates, so 1999999 ns gives 1 ms.
     */
    public static long nanosToMillis(long nanos) {
        return nanos / 1000000L;
    }

    /** The event JSON with the time it was stored added as "sts". */
    public static String buildEventJson(String content, long storedTime) {
        // Inserts before the last '}', so {"a":1} with 5 becomes {"a":1,"sts":5}. Null content, or
        // content without a brace, is returned unchanged.
        int end = content == null ? -1 : content.lastIndexOf('}');
        if (end < 0) {
            return content;
        }
        return content.substring(0, end) + ",\"sts\":" + storedTime + content.substring(end);
    }

    /**
     * Divides by one million with truncation, so 2500000 gives 2.
     */
    public static long toMegaValue(long value) {
        return value / 1000 / 1000;
    }

    /**
     * Sanitize dynamic fields.
     */
    public static String sanitizeField(String field) {
        // Null or empty input gives "". Otherwise carriage returns are removed, newlines become
        // "----", '$' and '\' become "-", and commas become spaces, so "a,b\nc" becomes "a
        // b----c".
        if (TextUtils.isEmpty(field)) {
            return "";
        }

        return field.replaceAll("\r", "").replaceAll("\n", "----").replaceAll("\\$", "-").replaceAll("\\\\", "-").replaceAll(",", " ");
    }

    /**
     * 截取响应内容中的ei字段
     *
     * @param content returned from response
     * @return ei
     */
    public static final String extractEi(String content) {
        if (TextUtils.isEmpty(content))
            return "";

        int tagSize = "\"ei\":\"".length();
        // When the six-character tag is missing, indexOf returns -1 and beginIndex becomes 5,
        // which the next check rejects. With {"ei":"abc","x":1} the text up to the next quote,
        // "abc", is returned.
        int beginIndex = content.indexOf("\"ei\":\"") + tagSize;
        if (beginIndex < tagSize)
            return "";

        int endIndex = content.indexOf("\"", beginIndex);
        if (endIndex <= 0 || endIndex < beginIndex)
            return "";

        return content.substring(beginIndex, endIndex);
    }

    /**
     * The query parameters are a (app version), s (a fixed literal), k (app key) and n (the method
     * number), appended as they are onto StatConfig's report URL.
     */
    public static String buildReportUrl(Context context, int method) {
        StringBuilder urlBuilder = new StringBuilder(200);
        return urlBuilder.append(StatConfig.getStatReportUrl())
                .append("?a=")
                .append(AppRepository.getAppVersion(context))
                .append("&s=")
                .append("5.1.9.008")
                .append("&k=")
                .append(AppRepository.getAppKey(context))
                .append("&n=")
                .append(method).toString();
    }

    /**
     * Returns 0 when there is no uid, when SDK_INT is 19 or lower, or when a read throws.
     * Otherwise it returns the uid's received plus sent bytes on an interface whose name contains
     * "rmnet_data".
     */
    public static long getMobileTotalFlow(Context context) {
        long totalFlow = 0;

        try {
            int appUid = getAppUid(context);
            if (appUid == -1) {
                Logger.warn("no uid");
            } else {
                Logger.debug("getCurrentMobileTotalFlow uid : " + appUid);

                if (Build.VERSION.SDK_INT > 19) {
                    totalFlow = readTrafficStats(context, "rmnet_data", appUid);
                    if (totalFlow == -1) {
                        totalFlow = readUidStatFlow(context, appUid);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("getCurrentTotalFlow", e);
            ExceptionReportManager.getInstance(context).reportExceptionSimple(e, 8001, "getCurrentTotalFlow error : " + e.toString());
        }

        return totalFlow;
    }

    /**
     * Works like the mobile total but matches the "wlan0" interface and has no second source.
     */
    public static long getWlanTotalFlow(Context context) {
        long totalFlow = 0;

        try {
            int appUid = getAppUid(context);
            if (appUid == -1) {
                Logger.warn("no uid");
            } else {
                Logger.debug("getCurrentTotalFlow uid : " + appUid);

                if (Build.VERSION.SDK_INT > 19) {
                    totalFlow = readTrafficStats(context, "wlan0", appUid);
                }
            }
        } catch (Exception e) {
            Logger.error("getCurrentTotalFlow", e);
            ExceptionReportManager.getInstance(context).reportExceptionSimple(e, 8001, "getCurrentTotalFlow error : " + e.toString());
        }

        return totalFlow;
    }

    /**
     * Reads the received and sent bytes of a uid on an interface from /proc/net/xt_qtaguid/stats.
     */
    private static long readTrafficStats(Context context, String dataStatName, int uid) {
        // Uses the first line that contains the interface name and the uid between spaces, splits
        // into at least ten fields, and has a fifth field other than "0". Fields 5 and 7 are then
        // summed as received and sent bytes, so "1000" and "500" give 1500.
        long totalFlow = 0;

        File flowFile = new File("/proc/net/xt_qtaguid/stats");
        if (flowFile == null || !flowFile.exists() || !flowFile.canRead()) {
            Logger.warn("getCurrentFlowNewApi flowFile not exist");
        } else {
            BufferedReader readerFlow = null;
            try {
                readerFlow = new BufferedReader(new FileReader(flowFile));
                String content;
                while ((content = readerFlow.readLine()) != null) {
                    if (content.contains(dataStatName) && content.contains(" " + uid + " ")) {
                        String[] values = content.split(" ");
                        if (values != null && values.length >= 10 && !values[4].equals("0")) {
                            long flowRcv = Long.valueOf(values[5]);
                            long flowSnd = Long.valueOf(values[7]);
                            Logger.debug("getCurrentFlowNewApi " + dataStatName + " rxBytes = " + flowRcv + " , txBytes = " + flowSnd);
                            totalFlow = flowRcv + flowSnd;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                Logger.error("getCurrentFlowNewApi", e);
                ExceptionReportManager.getInstance(context).reportExceptionSimple(e, 8001, "getCurrentFlowNewApi error : " + e.toString());
            } finally {
                closeQuietly(readerFlow);
            }
        }
        return totalFlow;
    }

    /**
     * Reads the tcp received and sent bytes of a uid from /proc/uid_stat.
     */
    private static long readUidStatFlow(Context context, int appUid) {
        // Sums the first lines of tcp_rcv and tcp_snd; a missing line counts as "0". A missing or
        // unreadable file leaves 0, and non-numeric text throws NumberFormatException, which is
        // reported and also leaves 0.
        long totalFlow = 0;

        File uidFileDir = new File("/proc/uid_stat/" + String.valueOf(appUid));
        if (uidFileDir == null || !uidFileDir.exists() || !uidFileDir.canRead()) {
            Logger.warn("getCurrentFlowOldApi uidFileDir not exist");
        } else {
            File uidActualFileReceived = new File(uidFileDir, "tcp_rcv");
            File uidActualFileSent = new File(uidFileDir, "tcp_snd");
            if (uidActualFileReceived == null || !uidActualFileReceived.exists() || !uidActualFileReceived.canRead()) {
                Logger.warn("getCurrentFlowOldApi uidActualFileReceived not exist");
            } else if (uidActualFileSent == null || !uidActualFileSent.exists() || !uidActualFileSent.canRead()) {
                Logger.warn("getCurrentFlowOldApi uidActualFileSent not exist");
            } else {

                BufferedReader bufferedReaderReceived = null;
                BufferedReader bufferedReaderSent = null;
                try {
                    bufferedReaderReceived = new BufferedReader(new FileReader(uidActualFileReceived));
                    bufferedReaderSent = new BufferedReader(new FileReader(uidActualFileSent));
                    String received = bufferedReaderReceived.readLine();
                    if (received == null) {
                        received = "0";
                    }
                    String send = bufferedReaderSent.readLine();
                    if (send == null) {
                        send = "0";
                    }
                    Logger.debug("getCurrentFlowOldApi received = " + received + " , send = " + send);
                    long flowRcv = Long.valueOf(received);
                    long flowSnd = Long.valueOf(send);
                    totalFlow = flowRcv + flowSnd;
                } catch (Exception e) {
                    Logger.error("getCurrentFlowOldApi", e);
                    ExceptionReportManager.getInstance(context).reportExceptionSimple(e, 8001, "getCurrentFlowOldApi error : " + e.toString());
                } finally {
                    SystemUtils.closeQuietly(bufferedReaderReceived);
                    SystemUtils.closeQuietly(bufferedReaderSent);
                }
            }
        }

        return totalFlow;
    }

    /**
     * Looks up this package's own ApplicationInfo and returns -1 when none comes back.
     * NameNotFoundException propagates to the callers, which report it and keep their total at 0.
     */
    private static int getAppUid(Context context) throws PackageManager.NameNotFoundException {
        ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        int uid = -1;

        if (appInfo != null) {
            uid = appInfo.uid;
        }

        return uid;
    }
}
