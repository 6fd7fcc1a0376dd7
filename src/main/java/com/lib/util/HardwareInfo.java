/*
 * Reads total memory through MemoryUtil and the first supported ABI. They fall back to "0" and to
 * an empty string.
 */
package com.lib.util;

import android.os.Build;

/**
 * Device facts for crash reports: total memory and the CPU's ABI.
 */
public class HardwareInfo {
    /** Total memory in MB, as text. */
    public static String getTotalMemory() {
        // A failed /proc/meminfo read gives "0".
        return String.valueOf(MemoryUtil.getMemoryInfo()[0]);
    }

    public static String getCpuAbi() {
        String[] abis = Build.SUPPORTED_ABIS;
        return abis != null && abis.length > 0 ? abis[0] : "";
    }
}
