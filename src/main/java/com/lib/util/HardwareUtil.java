/*
 * Delegates to HardwareInfo, so a failed read gives "0".
 */
package com.lib.util;

/**
 * The device's memory for the device-info report.
 */
public class HardwareUtil {
    /** Total memory in MB, as text. */
    public static String getRamInfo() {
        return HardwareInfo.getTotalMemory();
    }
}
