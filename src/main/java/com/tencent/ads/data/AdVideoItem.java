/*
 * Mutable bean: the url list is filled in place, and the other properties are set through setters.
 */
package com.tencent.ads.data;

import com.tencent.tads.main.IAdVideoItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** One video of an ad answer: its play urls, its length in seconds, and whether it comes from the cache or as a stream. */
public class AdVideoItem implements Serializable, IAdVideoItem {
    /**
     * Created empty and final, so getUrlList never returns null; there is no setter, so callers
     * add urls to the returned list directly.
     */
    private final List<String> urlList = new ArrayList<String>();
    private int duration;
    /**
     * Both flags start false and duration starts at 0 until they are set.
     */
    private boolean cache;
    private boolean streaming;

    public List<String> getUrlList() { return urlList; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    public boolean isCache() { return cache; }
    public void setCache(boolean cache) { this.cache = cache; }
    public boolean isStreaming() { return streaming; }
    public void setStreaming(boolean streaming) { this.streaming = streaming; }
}
