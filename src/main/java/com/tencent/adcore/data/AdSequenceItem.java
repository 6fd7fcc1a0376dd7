/*
 * Holds one step of a key sequence and parses a comma-separated list of steps, each made of
 * colon-separated integers, skipping steps that do not parse.
 */
package com.tencent.adcore.data;

import java.util.ArrayList;

/**
 * One key press in a remote-control sequence: key code, type (0 down, 1 up) and the time since
 * the previous item, with an upper bound when it is a template ("keyCode:type:time:maxTime").
 */
public class AdSequenceItem {
    public int keyCode;
    public int type;
    /**
     * -1 marks time or maxTime as absent; parse sets the same value when the field is missing.
     */
    public int time = -1;
    public int maxTime = -1;

    /** Items of a "k:t:time:max,k:t:time:max" text; malformed items are skipped. */
    public static ArrayList<AdSequenceItem> parse(String text) {
        ArrayList<AdSequenceItem> items = new ArrayList<AdSequenceItem>();
        if (text == null) {
            return items;
        }
        // Example: "19:0:100:300, 20:1,x" gives keyCode 19, type 0, time 100, max 300, then
        // keyCode 20, type 1 with time and max -1. "x" fails parseInt and is dropped. An empty
        // text yields one empty part that also fails, so the list is empty. Fields past the fourth
        // are ignored.
        for (String part : text.split(",")) {
            String[] f = part.trim().split(":");
            try {
                AdSequenceItem item = new AdSequenceItem();
                item.keyCode = Integer.parseInt(f[0]);
                item.type = f.length > 1 ? Integer.parseInt(f[1]) : 0;
                item.time = f.length > 2 ? Integer.parseInt(f[2]) : -1;
                item.maxTime = f.length > 3 ? Integer.parseInt(f[3]) : -1;
                items.add(item);
            } catch (NumberFormatException e) {
                // skipped
            }
        }
        return items;
    }
}
