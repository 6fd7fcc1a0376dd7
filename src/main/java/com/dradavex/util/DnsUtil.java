/*
 * Caches the device's first two DNS servers, read by running "getprop net.dns1" and "getprop
 * net.dns2" in a pool task. getdns never blocks: the first call starts the read and returns two
 * empty strings, calls during the read get empty strings too, and afterwards the cached array is
 * returned. getdnsString joins the pair with a comma.
 */
package com.dradavex.util;

import com.dradavex.thread.DomainExecutor;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;

/*
 * 获取当前网络配置dns，用作监测记录
 */
public class DnsUtil {

    private static final String TAG = "DnsGet";

    /**
     * mdns 只支持获取两个dns值
     */
    private static volatile String[] dns = null;

    private static volatile boolean isGettingDns = false;

    public synchronized static String[] getdns() {
        if (DnsUtil.dns != null) {
            return DnsUtil.dns;
        }
        // Being synchronized makes this check-and-set atomic, so only one read task is ever queued
        // at a time.
        if (isGettingDns) {
            DomainLog.d(TAG, "now dns has in process,return space value first");
            return new String[]{"", ""};
        }
        isGettingDns = true;
        DomainExecutor.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                readDns();
            }
        });
        return new String[]{"", ""};
    }

    private static String[] readDns() {
        Runtime runtime = Runtime.getRuntime();
        Process proc = null;
        BufferedReader reader = null;
        DomainLog.d(TAG, "start read dns");
        // The cache is set before reading, so once the task runs getdns returns this array, even
        // while partly filled, and after a failed read it keeps the empty strings with no retry.
        DnsUtil.dns = new String[]{"", ""};
        try {
            for (int i = 1; i <= 2; i++) {
                String cmd = "getprop net.dns" + i;
                proc = runtime.exec(cmd);
                reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Multi-line output is concatenated without a separator.
                    DnsUtil.dns[i - 1] += line;
                }
                // Each process is released before the next command; the finally block then
                // releases the last pair again.
                destoryIO(proc, reader);
            }
            DomainLog.d(TAG, "dns is " + Arrays.toString(DnsUtil.dns));
        } catch (Exception e) {

        } finally {
            isGettingDns = false;
            destoryIO(proc, reader);
        }
        return DnsUtil.dns;
    }

    private static void destoryIO(Process proc, BufferedReader reader) {
        if (reader != null) {
            try {
                reader.close();
            } catch (Exception e) {

            }
        }
        if (proc != null) {
            try {
                proc.destroy();
            } catch (Exception e) {

            }
        }
    }

    public static String getdnsString() {
        try {
            String[] s = getdns();
            // Before the read finishes this yields ","; " , " is returned only on an exception.
            return s[0] + "," + s[1];
        } catch (Exception e) {
        }
        return " , ";
    }
}
