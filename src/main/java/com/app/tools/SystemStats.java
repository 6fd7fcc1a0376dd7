/*
 * Collects Android device statistics. Memory figures come from /proc/meminfo through a reflective
 * call to the hidden Process.readProcLines, and storage sizes come from StatFs on the data
 * directory. CPU usage comes from /proc/stat and /proc/<pid>/stat, and the chip name is parsed
 * from getprop output. The two CPU methods each keep their previous sample in static fields, so
 * each result is the change since that method's last call. Failures are caught and printed, so
 * callers get zeros, an empty string or the last cached value instead of an exception.
 */
package com.app.tools;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.lib.service.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.lang.reflect.Method;
import java.math.BigDecimal;

public class SystemStats {
    /**
     * True until the first getCpuUsage call, which only records a baseline and reports 0.0%.
     */
    private static boolean firstRun;
    /**
     * The sum of non-idle jiffies (tokens 2-4 and 6-8 of the first /proc/stat line) from the
     * previous getCpuUsage call; lastCpuIdle holds token 5.
     */
    private static double lastCpuTotal;
    private static double lastCpuIdle;
    /**
     * Cache for getDeviceChipName; while it is empty, getprop is run again on every call.
     */
    private static String chipName;

    static {
        firstRun = true;
        lastCpuTotal = 0.0;
        lastCpuIdle = 0.0;
        chipName = "";
    }

    // Reads MemTotal, MemFree, Buffers and Cached (in MB) through the hidden Process.readProcLines
    public static long[] readMemInfo() {
        long[] memInfo = new long[4];
        try {
            Method readProcLines = Class.forName("android.os.Process").getMethod("readProcLines", String.class, String[].class, long[].class);
            Object[] args = new Object[3];
            String[] fields = new String[]{"MemTotal:", "MemFree:", "Buffers:", "Cached:"};
            long[] values = new long[fields.length];
            values[0] = 30;
            values[1] = -30;
            args[0] = new String("/proc/meminfo");
            args[1] = fields;
            args[2] = values;
            if(readProcLines != null) {
                readProcLines.invoke(null, args);
                int i;
                for(i = 0; i < values.length; ++i) {
                    // Converts kB to MB with integer division, e.g. 2048000 kB becomes 2000.
                    // Entries stay 0 if reflection or the invoke fails.
                    memInfo[i] = values[i] / 0x400;
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return memInfo;
    }

    public static String getAvailableMemoryText() {
        return new StringBuilder().append(SystemStats.getAvailableMemory()).append("M").toString();
    }

    /**
     * Treats free, buffer and cache memory as available, e.g. 500 + 50 + 700 = 1250 MB.
     */
    public static int getAvailableMemory() {
        long[] memInfo = SystemStats.readMemInfo();
        return ((int)(memInfo[1] + memInfo[2] + memInfo[3]));
    }

    public static String getTotalMemoryText() {
        return new StringBuilder().append(Long.toString(SystemStats.readMemInfo()[0])).append("M").toString();
    }

    public static String getCpuAbi() {
        return Build.CPU_ABI;
    }

    // The first call only records a baseline from /proc/stat; later calls report usage since the previous call
    public static String getCpuUsage() {
        double usage = 0.0;
        // The baseline branch leaves usage at 0.0, so the first call always returns "0.0%".
        if(SystemStats.firstRun) {
            SystemStats.firstRun = false;
            RandomAccessFile statFile = null;
            try {
                statFile = new RandomAccessFile("/proc/stat", "r");
                // The kernel writes two spaces after "cpu", so splitting on one space leaves an
                // empty token at index 1 and puts user time at index 2.
                String[] fields = statFile.readLine().split(" ");
                SystemStats.lastCpuIdle = Double.parseDouble(fields[5]);
                SystemStats.lastCpuTotal = (Double.parseDouble(fields[2])) + (Double.parseDouble(fields[3])) + (Double.parseDouble(fields[4])) + (Double.parseDouble(fields[6])) + (Double.parseDouble(fields[8])) + (Double.parseDouble(fields[7]));
            }
            catch(IOException e) {
                e.printStackTrace();
            }
            finally {
                SystemStats.closeQuietly(statFile);
            }
        }
        else {
            RandomAccessFile statFile = null;
            try {
                statFile = new RandomAccessFile("/proc/stat", "r");
                String[] fields = statFile.readLine().split(" ");
                double idle = Double.parseDouble(fields[5]);
                double busy = (Double.parseDouble(fields[2])) + (Double.parseDouble(fields[3])) + (Double.parseDouble(fields[4])) + (Double.parseDouble(fields[6])) + (Double.parseDouble(fields[8])) + (Double.parseDouble(fields[7]));
                // If no jiffies have passed since the last sample, usage stays 0.0 and the
                // division is skipped. Example: with busy going from 1000 to 1100 and idle from
                // 3000 to 3300, the result is 100 * 100 / 400 = 25.0.
                if(0.0 != busy + idle - (SystemStats.lastCpuTotal + SystemStats.lastCpuIdle)) {
                    usage = SystemStats.divide((busy - SystemStats.lastCpuTotal) * 100, busy + idle - (SystemStats.lastCpuTotal + SystemStats.lastCpuIdle), 2);
                    if(usage < 0.0) {
                        usage = 0.0;
                    }
                    else if(usage > 100.0) {
                        usage = 100.0;
                    }
                }

                // The baseline moves on even when no usage was computed, so the next call measures
                // only from this sample.
                SystemStats.lastCpuTotal = busy;
                SystemStats.lastCpuIdle = idle;
            }
            catch(IOException e) {
                e.printStackTrace();
            }
            finally {
                SystemStats.closeQuietly(statFile);
            }
        }

        return new StringBuilder().append(usage).append("%").toString();
    }

    /**
     * Accepts null so that callers can close in finally blocks even if opening the file failed.
     */
    private static void closeQuietly(RandomAccessFile fr) {
        if(fr != null) {
            try {
                fr.close();
            }
            catch(IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void closeQuietly(Reader fr) {
        if(fr != null) {
            try {
                fr.close();
            }
            catch(IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A negative pid returns an empty string. Otherwise the result is the process's share of all
     * CPU jiffies since the previous call.
     */
    public static String getProcessCpuUsage(int pid) {
        String usage = "";
        if(pid >= 0) {
            double proctime;
            String[] procStat = SystemStats.readProcStat(pid);
            // Entries 1 and 2 are the process's user and system times. If the stat file can't be
            // read, they are null and procTime keeps its previous value.
            if(procStat != null && procStat[1] != null && procStat[2] != null) {
                SystemStats.procTime = Double.parseDouble(procStat[1]) + Double.parseDouble(procStat[2]);
            }

            String[] cpuStat = SystemStats.readCpuStatLine();
            if(cpuStat != null && cpuStat[0] != null) {
                // Sums every jiffy field from index 2 to the end, idle included. If the read
                // failed, cpuStat[0] is null and totalTime keeps its old value.
                SystemStats.totalTime = 0;
                int idx = 2;
                while(idx < cpuStat.length) {
                    SystemStats.totalTime += Double.parseDouble(cpuStat[idx]);
                    ++idx;
                }
            }

            // On the first call lastTotalTime is 0, so the ratio covers everything since boot.
            // Example: procTime 200 → 230 and totalTime 10000 → 10600 give 30 * 100 / 600 = 5.0.
            if(SystemStats.totalTime - SystemStats.lastTotalTime != 0) {
                proctime = SystemStats.divide((SystemStats.procTime - SystemStats.lastProcTime) * 100, SystemStats.totalTime - SystemStats.lastTotalTime, 2);
                if(proctime < 0) {
                    proctime = 0;
                }
                else if(proctime > 100) {
                    proctime = 100;
                }
            }
            else {
                proctime = 0;
            }

            // These baselines are single static values shared by all pids, not kept per pid.
            SystemStats.lastProcTime = SystemStats.procTime;
            SystemStats.lastTotalTime = SystemStats.totalTime;
            usage = new StringBuilder().append(proctime).append("%").toString();
        }

        return usage;
    }

    /**
     * Returns the first line of /proc/stat split on single spaces. If the file is missing,
     * unreadable or empty, or the read fails, it returns seven nulls.
     */
    private static String[] readCpuStatLine() {
        String[] cpuStats = new String[7];
        File statFile = new File("/proc/stat");
        if(statFile.exists() && statFile.canRead()) {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(statFile), 8192);
                String str = br.readLine();
                if(str != null) {
                    cpuStats = str.split(" ");
                }
            }
            catch(FileNotFoundException e) {
                e.printStackTrace();
            }
            catch(IOException e) {
                e.printStackTrace();
            }

            SystemStats.closeQuietly(br);
        }

        return cpuStats;
    }

    /**
     * Picks tokens 1, 13 and 14 of the space-split stat line (command name, user time, system
     * time). Entries stay null when the file can't be read.
     */
    private static String[] readProcStat(int pid) {
        String path = new StringBuilder().append("/proc/").append(pid).append("/stat").toString();
        String[] cpuStats = new String[3];
        File statFile = new File(path);
        if(statFile.exists() && statFile.canRead()) {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(statFile), 8192);
                String str = br.readLine();
                if(str != null) {
                    String[] readLine = str.split(" ");
                    cpuStats[0] = readLine[1];
                    cpuStats[1] = readLine[13];
                    cpuStats[2] = readLine[14];
                }
            }
            catch(IOException e) {
                e.printStackTrace();
            }

            SystemStats.closeQuietly(br);
        }

        return cpuStats;
    }

    /**
     * Goes through Double.toString so BigDecimal works with the short decimal form, not the exact
     * binary value. Rounding mode 1 is ROUND_DOWN, so 100/3 gives 33.33. A zero divisor throws,
     * which is caught and yields 0.
     */
    private static double divide(double dividend, double divisor, int scale) {
        double result;
        BigDecimal b1 = new BigDecimal(Double.toString(dividend));
        BigDecimal b2 = new BigDecimal(Double.toString(divisor));
        try {
            result = b1.divide(b2, scale, 1).doubleValue();
        }
        catch(Exception e) {
            e.printStackTrace();
            result = 0;
        }

        return result;
    }

    /**
     * The long getters exist from API 18; older releases use the int versions. Total bytes are
     * divided twice by 1024, e.g. 1,000,000 blocks of 4096 bytes give 3906 MB. Any failure returns
     * 0.
     */
    public static long getTotalStorageMb() {
        long blockSize = 0;
        long totalBlocks = 0;
        try {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            if(Build.VERSION.SDK_INT >= 18) {
                blockSize = stat.getBlockSizeLong();
                totalBlocks = stat.getBlockCountLong();
            }
            else {
                blockSize = stat.getBlockSize();
                totalBlocks = stat.getBlockCount();
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return ((totalBlocks * blockSize) / 1024) / 1024;
    }

    /**
     * Counts only blocks available to applications, in MB computed as in getTotalStorageMb; 0 on
     * failure.
     */
    public static long getAvailableStorageMb() {
        long blockSize = 0;
        long availableBlocks = 0;
        try {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            if(Build.VERSION.SDK_INT >= 18) {
                blockSize = stat.getBlockSizeLong();
                availableBlocks = stat.getAvailableBlocksLong();
            }
            else {
                blockSize = stat.getBlockSize();
                availableBlocks = stat.getAvailableBlocks();
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return ((availableBlocks * blockSize) / 1024) / 1024;
    }

    /**
     * Takes the first getprop line that starts with "[ro" and contains "chip", and keeps the text
     * after the first colon with its brackets removed. For example, "[ro.a.chip]: [xyz]" yields
     * "xyz". A value containing a colon is cut at that colon.
     */
    public static String getDeviceChipName() {
        String chipKey = "chip";
        String chipKey2 = "[ro";
        String restr = ":";
        if(TextUtils.isEmpty(SystemStats.chipName)) {
            try {
                Process process = Runtime.getRuntime().exec("getprop ");
                InputStream inputStream = process.getInputStream();
                InputStreamReader streamReader = new InputStreamReader(inputStream);
                BufferedReader reader = new BufferedReader(streamReader);
                while(true) {
                    String line = reader.readLine();
                    if(line == null) {
                        break;
                    }

                    if(line.startsWith(chipKey2) && line.contains(chipKey)) {
                        Logger.getLogger().debug("DeviceInfoUtil", line);
                        SystemStats.chipName = line.split(restr)[1].trim().replace("[", "").replace("]", "");
                        break;
                    }
                }

                inputStream.close();
                streamReader.close();
                reader.close();
            }
            catch(Exception e) {
                Logger.getLogger().debug("DeviceInfoUtil", "getDeviceChipName error::" + e);
            }
        }

        return SystemStats.chipName;
    }

    /**
     * State for getProcessCpuUsage. procTime and totalTime hold the current sample; the last*
     * fields hold the previous one.
     */
    private static double lastProcTime = 0;
    private static double procTime = 0;
    private static double totalTime = 0;
    private static double lastTotalTime = 0;
}
