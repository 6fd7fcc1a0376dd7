/*
 * Holds text lines under a cap on their total character count. New lines go to the head, and the
 * oldest are evicted from the tail until the running length fits. A cap of zero or less becomes
 * DEFAULT_CAPACITY.
 */
package com.tencent.ktsdk.common.log.logcat;

import java.util.LinkedList;

public class LogQueue {
    public static int DEFAULT_CAPACITY = 512000;
    private LinkedList<String> entries = new LinkedList<String>();
    private int totalLength = 0;
    private int capacity;

    public LogQueue(int cap) {
        capacity = (cap <= 0) ? DEFAULT_CAPACITY : cap;
    }

    public LogQueue() {
        this(DEFAULT_CAPACITY);
    }

    public String add(String entry) {
        if (entry == null || entry.length() > capacity) {
            return null;
        }

        totalLength += entry.length();

        // E.g. with cap 10 holding 4 and 4 chars, adding 3 makes 11, so the oldest goes, leaving
        // 7; null or oversized entries return null unstored.
        while (totalLength > capacity && !entries.isEmpty()) {
            removeOldest();
        }

        entries.addFirst(entry);

        return entry;
    }


    public String removeOldest() {
        if (entries.isEmpty()) {
            return null;
        } else {
            String entry = entries.removeLast();
            totalLength -= entry.length();
            return entry;
        }
    }

    public int getCount() {
        return entries.size();
    }

    public int getSize() {
        return totalLength;
    }
}
