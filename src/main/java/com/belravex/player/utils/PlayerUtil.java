/*
 * Detects the device's CPU capabilities and builds a short CPU and memory snapshot. getMachineInfo
 * builds a MachineSpecs once, on first use, and caches it in a static field. The build combines
 * the ABI strings from Build with a line-by-line scan of /proc/cpuinfo. getCpu does not use that
 * cache: it samples Java heap figures from Runtime and the first non-blank line of one top run.
 */
package com.belravex.player.utils;

import android.os.Build;

import com.belravex.log.PlayerLog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

public class PlayerUtil {
    /**
     * Shared by getMachineInfo and getMachineInfoInternal. It stays null if reading /proc/cpuinfo
     * failed, so the next getMachineInfo call tries again.
     */
    private static MachineSpecs machineSpecs = null;

    public static class MachineSpecs {
        public float bogoMIPS;
        public boolean hasArch64;
        public boolean hasArmV6;
        public boolean hasArmV7;
        public boolean hasMips;
        public boolean hasNeon;
        public boolean hasVfp;
        public boolean hasVfpv3;
        public boolean hasX86;
        public int processors;
    }

    public static MachineSpecs getMachineInfo() {
        if (machineSpecs == null) {
            machineSpecs = getMachineInfoInternal();
        }
        return machineSpecs;
    }

    private static MachineSpecs getMachineInfoInternal() {
        String CPU_ABI = Build.CPU_ABI;
        // Stays "none" when the reflective lookup below is skipped or fails, so the equals checks
        // never see null.
        String CPU_ABI2 = "none";
        if (Build.VERSION.SDK_INT >= 8) {
            try {
                CPU_ABI2 = (String) Build.class.getDeclaredField("CPU_ABI2").get(null);
            } catch (Exception e) {
            }
        }
        PlayerLog.d("MachineSpecs", "CPU_ABI " + CPU_ABI + "CPU_ABI2 " + CPU_ABI2);
        try {
            boolean found_ARM_v6 = false;
            boolean found_ARM_v7 = false;
            boolean found_x86 = false;
            // The ABI strings give a first guess. "x86" sets only x86; "armeabi-v7a" in either ABI
            // sets both ARMv7 and ARMv6; plain "armeabi" sets ARMv6 only. The cpuinfo scan below
            // can add flags but never clears them.
            if (CPU_ABI.equals("x86")) {
                found_x86 = true;
            } else if (!CPU_ABI.equals("armeabi-v7a") && !CPU_ABI2.equals("armeabi-v7a")) {
                if (CPU_ABI.equals("armeabi") || CPU_ABI2.equals("armeabi")) {
                    found_ARM_v6 = true;
                }
            } else {
                found_ARM_v7 = true;
                found_ARM_v6 = true;
            }
            boolean has_neon = false;
            float bogomips = -1.0f;
            boolean has_vfp = false;
            boolean has_vfp3 = false;
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr);
            int has_mips = 0;
            boolean has_arch64 = false;
            int cores = 0;
            // Each line is tested against every marker on its own, so one line can set several
            // flags.
            while (true) {
                String line = br.readLine();
                if (line == null) {
                    break;
                }
                if (!found_ARM_v7 && line.contains("ARMv7")) {
                    found_ARM_v6 = true;
                    found_ARM_v7 = true;
                }
                if (!found_ARM_v7 && !found_ARM_v6 && line.contains("ARMv6")) {
                    found_ARM_v6 = true;
                }
                if (line.contains("clflush size")) {
                    found_x86 = true;
                }
                if (line.contains("microsecond timers")) {
                    has_mips = 1;
                }
                if (!has_neon && line.contains("neon")) {
                    has_neon = true;
                }
                // A "vfpv3" line also contains "vfp", so hasVfpv3 implies hasVfp.
                if (!has_vfp && line.contains("vfp")) {
                    has_vfp = true;
                }
                if (!has_vfp3 && line.contains("vfpv3")) {
                    has_vfp3 = true;
                }
                if (line.contains("AArch64")) {
                    has_arch64 = true;
                }
                // For example, cpuinfo with lines "processor : 0" through "processor : 3" gives
                // cores = 4.
                if (line.startsWith("processor")) {
                    cores++;
                }
                // Runs only while bogomips is still negative. It parses the value after the first
                // colon, so "BogoMIPS : 38.40" gives 38.4. If parsing fails, bogomips stays -1 and
                // a later bogomips line gets another try.
                if (bogomips < 0.0f && line.toLowerCase(Locale.ENGLISH).contains("bogomips")) {
                    String[] bw = line.split(":");
                    bogomips = -1.0f;
                    try {
                        bogomips = Float.parseFloat(bw[1].trim());
                    } catch (NumberFormatException e2) {
                    }
                }
            }
            fr.close();
            // When no line starts with "processor", one processor is reported rather than zero.
            int processors = cores == 0 ? 1 : cores;
            machineSpecs = new MachineSpecs();
            machineSpecs.hasArmV6 = found_ARM_v6;
            machineSpecs.hasArmV7 = found_ARM_v7;
            machineSpecs.hasVfp = has_vfp;
            machineSpecs.hasVfpv3 = has_vfp3;
            machineSpecs.hasMips = has_mips != 0;
            machineSpecs.hasNeon = has_neon;
            machineSpecs.hasX86 = found_x86;
            machineSpecs.bogoMIPS = bogomips;
            machineSpecs.processors = processors;
            machineSpecs.hasArch64 = has_arch64;
            return machineSpecs;
        } catch (IOException e3) {
            e3.printStackTrace();
            // Leaves the cache empty, so getMachineInfo also returns null in this case.
            return null;
        }
    }

    public static String getCpu() {
        StringBuilder result = new StringBuilder();
        try {
            // Heap sizes are cut from bytes to kilobytes here and to megabytes below by integer
            // division, e.g. 268435456 bytes becomes 262144 KB, then 256 MB.
            int maxMem = ((int) Runtime.getRuntime().maxMemory()) / 1024;
            int totalMem = ((int) Runtime.getRuntime().totalMemory()) / 1024;
            long freeMem = Runtime.getRuntime().freeMemory() / 1024L;
            int maxMemMb = maxMem / 1024;
            long totalMemMb = totalMem / 1024;
            long freeMemMb = freeMem / 1024L;
            // Only the first non-blank line of top's output is kept, followed by one heap line. If
            // no such line appears before the output ends, the result stays empty.
            Process process = Runtime.getRuntime().exec("top -n 1");
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            while (true) {
                String line = reader.readLine();
                if (line != null) {
                    String trimmedLine = line.trim();
                    int length = trimmedLine.length();
                    if (length >= 1) {
                        result.append("CPU:" + line + "\n");
                        result.append("MEM: max:" + maxMemMb + " total:" + totalMemMb + " free:" + freeMemMb + "\n");
                        break;
                    }
                } else {
                    break;
                }
            }
        } catch (Exception e) {
            // Any exception from exec or from reading discards partial output, so callers get an
            // empty string.
            result.setLength(0);
        }
        return result.toString();
    }
}
