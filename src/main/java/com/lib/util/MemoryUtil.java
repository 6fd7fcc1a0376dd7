/*
 * Scans /proc/meminfo line by line and converts the two kB values it needs to MB.
 */
package com.lib.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * The device's memory from /proc/meminfo.
 */
public class MemoryUtil {
    /** Total and available memory in MB; 0 where a value can't be read. */
    public static long[] getMemoryInfo() {
        long[] info = new long[2];
        try {
            // The inner finally closes the reader even when a read fails, and the outer catch
            // turns any I/O error into zero results.
            BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith("MemTotal:")) {
                        // For example, "MemTotal:  3906876 kB" keeps the digits 3906876 and
                        // divides them to 3815.
                        info[0] = parseKb(line) / 1024;
                    } else if (line.startsWith("MemAvailable:")) {
                        // Kernels that do not report MemAvailable leave index 1 at 0.
                        info[1] = parseKb(line) / 1024;
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            // unreadable: the values stay 0
        }
        return info;
    }

    private static long parseKb(String line) {
        // Keeps only the digits, so the label, the unit and the spacing drop out.
        String digits = line.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}
