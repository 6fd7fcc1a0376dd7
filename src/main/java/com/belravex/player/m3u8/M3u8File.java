/*
 * Collects the lines of a rewritten m3u8 playlist in order, together with its kind and whether it
 * is live. It joins them back into text on request. Callers add lines one at a time and set the
 * type and live flag as they read the tags.
 */
package com.belravex.player.m3u8;

import java.util.ArrayList;
import java.util.List;

/**
 * An m3u8 playlist being rewritten line by line: a master playlist (Index) or a media playlist (Url).
 */
public class M3u8File {
    public enum M3u8Type {
        Unknown, Index, Url
    }

    private final List<String> lines = new ArrayList<>();
    private M3u8Type type = M3u8Type.Unknown;
    /**
     * Starts as live, so a playlist stays live unless setIsLive(false) is called.
     */
    private boolean isLive = true;

    public void addLine(String line) {
        lines.add(line);
    }

    public void setType(M3u8Type type) {
        this.type = type;
    }

    /** A playlist with #EXT-X-ENDLIST is not live. */
    public void setIsLive(boolean isLive) {
        this.isLive = isLive;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Every line gets a trailing newline, so the text always ends with '\n', and an empty
        // playlist gives "".
        for (String line : lines) {
            sb.append(line).append('\n');
        }
        return sb.toString();
    }
}
