/*
 * Mutable bean for the app shown in the bar beside an ad: title, type, star rating, icon url and
 * path, and download source. Every field starts null, and star starts at 0.0, until its setter
 * runs; no setter checks or converts its value.
 */
package com.tencent.ads.data;

import java.io.Serializable;

/** The app an ad order links to, shown in the linkage bar beside the ad: title, type, rating, icon and where a download comes from. */
public class LinkageInfo implements Serializable {
    private String title;
    private String type;
    /**
     * Kept as a double, so a fractional rating is stored as given.
     */
    private double star;
    private String iconUrl;
    private String iconPath;
    private String from;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public double getStar() { return star; }
    public void setStar(double star) { this.star = star; }
    public String getIconUrl() { return iconUrl; }
    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
    public String getIconPath() { return iconPath; }
    public void setIconPath(String iconPath) { this.iconPath = iconPath; }
    public String getFrom() { return from; }
    public void setFrom(String from) { this.from = from; }
}
