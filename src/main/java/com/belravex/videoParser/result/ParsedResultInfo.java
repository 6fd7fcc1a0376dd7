/*
 * Builds a parse result from the parser's JSON output. Urls are grouped into one UrlElement per
 * bittype, and each keeps its segments in the order they arrive. DeSerialize appends to the url
 * and point lists rather than replacing them, then overwrites the scalar fields. It keeps extra
 * and pageUrl when their keys are missing. addUrlByBittype adds single urls with a zero duration
 * through the same grouping.
 */
package com.belravex.videoParser.result;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * What the parse of a page gives: play urls by definition, hot points and the provider's ids.
 * DeSerialize reads the parser's output, a JSON object.
 */
public class ParsedResultInfo {
    public String extra = "";
    private String pageUrl = "";
    private String recommendBitType = "";
    private int useTencentSDK;
    private String providerVid = "";
    private String providerCid = "";
    private boolean allParsed = true;
    /**
     * Holds at most one UrlElement per bittype, because addUrl reuses an existing element before
     * it creates one.
     */
    private final ArrayList<UrlElement> urllist = new ArrayList<>();
    /**
     * Hot points keep the order of the JSON array.
     */
    private final ArrayList<HotPoint> pointlist = new ArrayList<>();

    public ArrayList<UrlElement> getUrllist() {
        return urllist;
    }

    public ArrayList<HotPoint> getPointlist() {
        return pointlist;
    }

    public void addUrlByBittype(String bittype, String url) {
        // Duration 0 marks a url with no known length; calling again with the same bittype adds
        // another entry to that element.
        addUrl(bittype, url, 0);
    }

    private void addUrl(String bittype, String url, double duration) {
        UrlElement element = null;
        // A linear search by bittype; equals is called on the stored bittype, so every stored
        // element must have a non-null bittype.
        for (UrlElement e : urllist) {
            if (e.bittype.equals(bittype)) {
                element = e;
            }
        }
        if (element == null) {
            element = new UrlElement(bittype);
            urllist.add(element);
        }
        // Example: "hd"/a.ts then "hd"/b.ts gives one "hd" element holding a.ts and b.ts in that
        // order.
        element.dullist.add(new UrlElement.DurationUrl(url, duration));
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public String getRecommendBitType() {
        return recommendBitType;
    }

    public int getUseTencentSDK() {
        return useTencentSDK;
    }

    public String getProviderVid() {
        return providerVid;
    }

    public String getProviderCid() {
        return providerCid;
    }

    public boolean isAllParsed() {
        return allParsed;
    }

    public String getExtraInfo() {
        return extra;
    }

    /**
     * Reads {"urllist":[{"bittype":..,"dullist":[{"url":..,"duration":..}]}],"pointlist":[{"type":..,"time":..}],
     * "recommendBitType":..,"useTencentSDK":..,"providerVid":..,"providerCid":..,"allParsed":..,"extra":..}.
     */
    public void DeSerialize(String text) throws Exception {
        // Text that is not a JSON object throws here before anything changes.
        JSONObject json = new JSONObject(text);
        // A missing or non-array urllist is skipped, as is a missing dullist or pointlist below.
        JSONArray urls = json.optJSONArray("urllist");
        for (int i = 0; urls != null && i < urls.length(); i++) {
            // An entry that is not an object throws, and urls added before it stay in the lists.
            JSONObject item = urls.getJSONObject(i);
            JSONArray parts = item.optJSONArray("dullist");
            for (int j = 0; parts != null && j < parts.length(); j++) {
                JSONObject part = parts.getJSONObject(j);
                // A missing bittype or url becomes "", and a missing duration becomes 0, so
                // entries without a bittype are grouped together under "".
                addUrl(item.optString("bittype"), part.optString("url"), part.optDouble("duration", 0));
            }
        }
        JSONArray points = json.optJSONArray("pointlist");
        for (int i = 0; points != null && i < points.length(); i++) {
            JSONObject point = points.getJSONObject(i);
            // A missing time reads as 0.
            pointlist.add(new HotPoint(point.optString("type"), point.optInt("time")));
        }
        // Missing keys give "" or 0, replacing any earlier values.
        recommendBitType = json.optString("recommendBitType");
        useTencentSDK = json.optInt("useTencentSDK");
        providerVid = json.optString("providerVid");
        providerCid = json.optString("providerCid");
        // allParsed stays true unless the JSON says false.
        allParsed = json.optBoolean("allParsed", true);
        // Missing extra or pageUrl keeps the current value, so a page url set earlier survives.
        extra = json.optString("extra", extra);
        pageUrl = json.optString("pageUrl", pageUrl);
    }

    @Override
    public String toString() {
        // Reports the number of definitions, not the urls themselves.
        return "ParsedResultInfo [pageUrl=" + pageUrl + ", urls=" + urllist.size() + ", recommend=" + recommendBitType
                + ", tencent=" + useTencentSDK + "]";
    }
}
