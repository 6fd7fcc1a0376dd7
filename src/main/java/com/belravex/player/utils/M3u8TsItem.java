/*
 * Holds one playlist segment as a plain pair of url and duration.
 */
package com.belravex.player.utils;

/**
 * One segment of an m3u8 playlist: its url and duration in seconds.
 */
public class M3u8TsItem {
    public String url;
    public float duration;
}
