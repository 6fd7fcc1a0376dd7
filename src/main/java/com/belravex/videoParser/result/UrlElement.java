/*
 * Groups one definition's play urls; dullist holds either one url or consecutive segments with
 * their durations.
 */
package com.belravex.videoParser.result;

import java.util.ArrayList;

/**
 * The play urls of one definition (bittype): one url, or the segments of a video in order.
 */
public class UrlElement {
    public String bittype;
    public boolean isCached;
    /**
     * Order in dullist is play order, as added by ParsedResultInfo.addUrl.
     */
    public ArrayList<DurationUrl> dullist = new ArrayList<>();

    public static class DurationUrl {
        public String url;
        public double duration;

        public DurationUrl(String url, double duration) {
            this.url = url;
            this.duration = duration;
        }
    }

    public UrlElement(String bittype) {
        this.bittype = bittype;
    }
}
