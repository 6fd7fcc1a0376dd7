/*
 * Pairs a type string with a whole-second time, read from the parser's pointlist entries.
 */
package com.belravex.videoParser.result;

/**
 * A marked time of a video: "head" is where the title ends, "tail" where the credits begin (seconds).
 */
public class HotPoint {
    public String type;
    public int time;

    public HotPoint(String type, int time) {
        this.type = type;
        this.time = time;
    }
}
