/*
 * Reports memory, storage, CPU and chip facts by reading /proc files, StatFs, build fields and
 * getprop output. Most readers catch their I/O failures and fall back to zeros, an empty string or
 * the previous baseline. The two CPU methods each keep their own static baseline and neither is
 * synchronized, so all callers share one baseline per method. The memory text and used-memory
 * methods all call readMemInfoMb afresh, so each call reads /proc/meminfo again.
 */
package com.lib.util;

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

/**
 * Sampling state is kept in static fields, so each CPU reading is measured against the previous
 * call made anywhere in the process.
 */
public class DeviceStats
{
    /**
     * The first getCpuUsage call only records a baseline and reports 0.0%.
     */
    private static boolean firstTime = true;
    /**
     * Sum of the user, nice, system, iowait, irq and softirq ticks at the last read. Iowait counts
     * as busy time here.
     */
    private static double lastTotalCpu = 0;
    /**
     * Idle ticks at the last read. They are added back to the busy sum to get the full elapsed
     * interval.
     */
    private static double lastIdleCpu = 0;

    /**
     * The old values start at 0, so the first getProcessCpuUsage call measures cumulative counters
     * against zero rather than over a recent interval.
     */
    private static double cpuTimeOld = 0;
    /**
     * Process utime plus stime at the latest successful read. A failed read leaves the old value,
     * so the next difference is 0.
     */
    private static double cpuTimeNew = 0;
    /**
     * Sum of every aggregate column of /proc/stat at the latest read. A failed read leaves it
     * unchanged.
     */
    private static double cpuTimeTotalNew = 0;
    private static double cpuTimeTotalOld = 0;

        // Reads total, free, buffers and cached memory in MB through the hidden Process.readProcLines API
        public static long[] readMemInfoMb() {
            // Entries stay 0 if the reflective call or the read fails, so callers get zeros
            // instead of an exception.
            long[] memInfo = new long[4];
            try {
                // If Class.forName or getMethod throws, the catch below takes over, so on releases
                // without this method the result is all zeros.
                Method method = Class.forName("android.os.Process").getMethod("readProcLines", new Class[]{String.class, String[].class, long[].class});
                Object[] objArr = new Object[3];
                // The order of the keys fixes the output order: index 0 is total, 1 free, 2
                // buffers and 3 cached.
                String[] strArr = new String[]{"MemTotal:", "MemFree:", "Buffers:", "Cached:"};
                long[] jArr = new long[strArr.length];
                jArr[0] = 30;
                jArr[1] = -30;
                objArr[0] = new String("/proc/meminfo");
                objArr[1] = strArr;
                objArr[2] = jArr;
                if (method != null) {
                    // The null receiver requires readProcLines to be static. The values are read
                    // back from jArr afterwards, so the call must write them into that same array.
                    method.invoke(null, objArr);
                    for (int i = 0; i < jArr.length; i++) {
                        // /proc/meminfo reports kB, so this truncates to MB; for example, 2048000
                        // kB becomes 2000.
                        memInfo[i] = jArr[i] / 1024;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return memInfo;
        }

    public static String getMemoryUsedText() {
        // Built from a fresh read on each call. For example, 1500 becomes "1500M".
        return getUsedMemoryMb() + "M";
    }

    public static int getUsedMemoryMb() {
        long[] memInfo = readMemInfoMb();
        // Subtracts indexes 1 to 3 (free, buffers, cached, in the order of strArr) from the total
        // at index 0, so a failed read gives 0.
        return (int) (memInfo[0] - (memInfo[3] + (memInfo[1] + memInfo[2])));
    }

    public static String getTotalMemoryText() {
        // A failed read gives "0M".
        return Long.toString(readMemInfoMb()[0]) + "M";
    }

        public static String getCpuAbi() {
            // Reads a build constant directly, so the value never changes during a run.
            return Build.CPU_ABI;
        }

    public static String getCpuUsage() {
        double cpuUsed = 0;
        if (firstTime) {
            // The flag is cleared before the read. A failed first read therefore still sends later
            // calls to the second branch, which then compares against zero baselines.
            firstTime = false;
            RandomAccessFile rafs = null;
            try {
                rafs = new RandomAccessFile("/proc/stat", "r");
                // The aggregate line is "cpu" followed by two spaces, so splitting on one space
                // leaves index 1 empty. Index 5 is idle, and the sum below leaves idle out.
                String[] cpuInfos = (rafs.readLine().split(" "));
                lastIdleCpu = Double.parseDouble(cpuInfos[5]);
                // In /proc/stat's aggregate line, index 2 is user, 3 nice, 4 system, 6 iowait, 7
                // irq and 8 softirq. Steal and the later columns are not counted.
                lastTotalCpu = (Double.parseDouble(cpuInfos[2])
                        + Double.parseDouble(cpuInfos[3])
                        + Double.parseDouble(cpuInfos[4])
                        + Double.parseDouble(cpuInfos[6])
                        + Double.parseDouble(cpuInfos[8]) + Double.parseDouble(cpuInfos[7]));
            } catch (IOException e2) {
                e2.printStackTrace();
            } finally {
                closeQuietly(rafs);
            }
        } else {
            RandomAccessFile rafs = null;
            try {
                rafs = new RandomAccessFile("/proc/stat", "r");
                // Same parse as the first branch. The two must stay in step, or the difference
                // would mix different sets of columns.
                String[] cpuInfos = (rafs.readLine().split(" "));
                double idleCpu = Double.parseDouble(cpuInfos[5]);
                double totalCpu = (Double.parseDouble(cpuInfos[2])
                        + Double.parseDouble(cpuInfos[3])
                        + Double.parseDouble(cpuInfos[4])
                        + Double.parseDouble(cpuInfos[6])
                        + Double.parseDouble(cpuInfos[8]) + Double
                        .parseDouble(cpuInfos[7]));
                // Idle is added back to get the whole elapsed interval. For example, busy time 300
                // to 360 and idle 700 to 740 gives 100 * 60 / 100 = 60.00.
                double totalCpuDiff = totalCpu + idleCpu
                        - (lastTotalCpu + lastIdleCpu);
                // Two reads within the same tick give a zero difference, and the result then stays
                // 0 instead of dividing by zero.
                if (0 != totalCpuDiff) {
                    cpuUsed = divideToScale(100d
                            * (totalCpu - lastTotalCpu), totalCpuDiff, 2);
                    // Clamping keeps odd readings, such as counters that went backwards, inside 0
                    // to 100.
                    if (cpuUsed < 0D)
                        cpuUsed = 0D;
                    else if (cpuUsed > 100D)
                        cpuUsed = 100D;
                }
                // The baseline moves on every successful read, so each result covers only the time
                // since the previous call.
                lastTotalCpu = totalCpu;
                lastIdleCpu = idleCpu;
            } catch (IOException e2) {
                e2.printStackTrace();
            } finally {
                closeQuietly(rafs);
            }
        }
        // A value of 60.00 is printed as "60.0%".
        return String.valueOf(cpuUsed) + "%";
    }

    /**
     * Reads /proc/<pid>/stat for the process's own ticks and /proc/stat for the whole machine's
     * ticks, then divides the two differences since the previous call.
     */
    public static String getProcessCpuUsage(int pid) {
        double rateDouble = 0;
        // A negative pid returns an empty string and leaves the baselines untouched.
        if (pid < 0)
            return "";
        // readProcStatFields never returns null, but its slots stay null when the read fails, and
        // the checks below cover that case.
        String[] statInfos = readProcStatFields(pid);
        if (statInfos != null && statInfos[1] != null && statInfos[2] != null) {
            // These are utime and stime of the process, in clock ticks.
            cpuTimeNew = Double.parseDouble(statInfos[1])
                    + Double.parseDouble(statInfos[2]);
        }

        String[] fields = readCpuStatFields();
        // fields[0] is non-null only when a line was read, because the fallback array holds only
        // nulls.
        if (fields != null && fields[0] != null) {
            cpuTimeTotalNew = 0;
            // Starts at 2 to skip the "cpu" label and the empty token, and sums every column
            // including idle.
            for (int index = 2; index < fields.length; index++) {
                cpuTimeTotalNew += Double.parseDouble(fields[index]);
            }
        }

        // When the total has not moved, the result stays 0, but the baselines below are still
        // updated.
        if ((cpuTimeTotalNew - cpuTimeTotalOld) != 0) {
            // For example, process time 50 to 60 and total 10000 to 10400 gives 1000 / 400 = 2.50.
            rateDouble = divideToScale((cpuTimeNew - cpuTimeOld) * 100d, (cpuTimeTotalNew - cpuTimeTotalOld), 2);
            if (rateDouble < 0D)
                rateDouble = 0D;
            else if (rateDouble > 100D)
                rateDouble = 100D;
        }

        cpuTimeOld = cpuTimeNew;
        cpuTimeTotalOld = cpuTimeTotalNew;
        // For example, 2.5 is printed as "2.5%".
        return String.valueOf(rateDouble) + "%";
    }

    /**
     * Measures the partition that holds the data directory, not external storage.
     */
    public static long getTotalStorageMb() {
        long blockSize = 0;
        long totalBlocks = 0;
        try {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            // The long getters exist only from API 18. Older releases use the int versions.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2){
                blockSize = stat.getBlockSizeLong();
                totalBlocks = stat.getBlockCountLong();
            }else{
                blockSize = stat.getBlockSize();
                totalBlocks = stat.getBlockCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Multiplies in long before dividing, so the result is 0 when StatFs fails. For example,
        // 4096 * 2,000,000 bytes gives 7812 MB.
        return (totalBlocks * blockSize) / 1024 / 1024;
    }

    /**
     * Counts only the blocks available to apps, which can be fewer than the free blocks. The unit
     * and the zero fallback match getTotalStorageMb.
     */
    public static long getAvailableStorageMb() {
        long blockSize = 0;
        long availableBlocks = 0;
        try {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2){
                blockSize = stat.getBlockSizeLong();
                availableBlocks = stat.getAvailableBlocksLong();
            }else{
                blockSize = stat.getBlockSize();
                availableBlocks = stat.getAvailableBlocks();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For example, 4096-byte blocks with 500,000 available give 2,048,000,000 bytes, which
        // truncates to 1953 MB.
        return (availableBlocks * blockSize) / 1024 / 1024;
    }

    /**
     * An empty value means no match has been found yet, so getprop runs again on each call until
     * one is.
     */
    private static String deviceChipCode = "";

    /**
     * Runs getprop with no arguments, which lists every property as "[name]: [value]" lines, and
     * scans them for a chip property.
     */
    public static String getChipName() {
        if (TextUtils.isEmpty(deviceChipCode)) {
            String path = "getprop ";
            BufferedReader bufferedReader = null;
            try {
                Process process = Runtime.getRuntime().exec(path);
                InputStream inputStream = process.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                bufferedReader = new BufferedReader(inputStreamReader);
                String str;
                while ((str = bufferedReader.readLine()) != null) {
                    // The first "[ro..." line containing "chip" wins. Only the text between the
                    // first and second colon is kept, with the brackets stripped.
                    if (str.startsWith("[ro") && str.contains("chip")) {
                        Logger.getLogger().debug("DeviceInfoUtil", str);
                        // For example, "[ro.x.chip]: [abc]" splits at the colon into " [abc]",
                        // which is trimmed and loses its brackets to give "abc".
                        deviceChipCode = str.split(":")[1].trim().replace("[", "").replace("]", "");
                        break;
                    }
                }
                inputStream.close();
                inputStreamReader.close();
                bufferedReader.close();
            } catch (Exception e) {
                Logger.getLogger().debug("DeviceInfoUtil", "getDeviceChipName error::" + e);
            }
        }
        return deviceChipCode;
    }

    /**
     * Splits only the first line, the aggregate cpu line, on single spaces, so the token positions
     * match the parse in getCpuUsage.
     */
    private static String[] readCpuStatFields() {
        // Returns a 7-slot array of nulls, not null, when /proc/stat cannot be read.
        String[] fields = new String[7];
        File file = new File("/proc/stat");
        if (!file.exists() || !file.canRead())
            return fields;

        BufferedReader reader = null;
        try {
            FileReader fReader = new FileReader(file);
            reader = new BufferedReader(fReader, 8192);
            String line = reader.readLine();
            if (line != null)
                fields = line.split(" ");
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // Sits outside the try, so the reader is closed after either outcome.
        closeQuietly(reader);
        return fields;
    }

    private static String[] readProcStatFields(int pid) {
        // Slot 0 is the command name, and slots 1 and 2 are utime and stime. All slots stay null
        // if the file is unreadable.
        String[] fields = new String[3];
        String procStatPath = "/proc/" + pid + "/stat";
        File file = new File(procStatPath);
        if (!file.exists() || !file.canRead())
            return fields;

        BufferedReader reader = null;
        try {
            FileReader fReader = new FileReader(file);
            reader = new BufferedReader(fReader, 8192);
            String line = reader.readLine();
            if (line != null) {
                // Counting from 0, in /proc/<pid>/stat index 1 is the command name in parentheses
                // and indexes 13 and 14 are utime and stime.
                String[] tmp = line.split(" ");
                fields[0] = tmp[1];
                fields[1] = tmp[13];
                fields[2] = tmp[14];
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        closeQuietly(reader);
        return fields;
    }

    private static double divideToScale(double dividend, double divisor, int scale) {
        // Converting through Double.toString keeps the printed decimal value. ROUND_DOWN
        // truncates, so 2 / 3 at scale 2 gives 0.66. Any exception, such as a zero divisor,
        // returns 0.
        BigDecimal dividendBD = new BigDecimal(Double.toString(dividend));
        BigDecimal divisorBD = new BigDecimal(Double.toString(divisor));
        double result = 0;
        try {
            // ROUND_DOWN truncates toward zero, so -2 / 3 gives -0.66. The callers clamp negative
            // results afterwards.
            result = dividendBD.divide(divisorBD, scale, BigDecimal.ROUND_DOWN).doubleValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Public, so that other readers can close without their own try. Errors are printed, not
     * thrown.
     */
    public static void closeQuietly(Reader input) {
        if (input != null) {
            try {
                input.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The RandomAccessFile twin, used only by getCpuUsage.
     */
    private static void closeQuietly(RandomAccessFile file) {
        if (file != null) {
            try {
                file.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }
}
