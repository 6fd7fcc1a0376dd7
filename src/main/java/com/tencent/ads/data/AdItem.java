/*
 * Mutable bean for one order: the order id serves as ad id, oid and index key, and every other
 * property is a plain field read and written through its getter and setter without checks. Because
 * it is Serializable it can be written whole with Java serialization, which then needs every
 * non-null nested value to be serializable too.
 */
package com.tencent.ads.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 广告单: one order of the ad response, with its creatives, images and report urls.
 */
public class AdItem implements Serializable {
    /**
     * Backs getAdId, getOid and getIndexKey alike; it is 0 until setOrderId is called.
     */
    private long orderId;
    private String type;
    private int index;
    private boolean blurBackground;
    private boolean richMediaFront;
    private boolean vipCommend;
    private ReportItem reportItem;
    private String noClick;
    private CreativeItem[] creativeItems;
    private AnchorBindingItem[] anchorBindingItems;
    private long expiredTime;
    private String params;
    private String title;
    private ArrayList<String> imageUrls;
    private ArrayList<String> imageMd5s;
    private int width;
    private int height;
    private ReportItem[] reportUrlOther;
    private ReportItem[] reportUrlSdk;
    private ReportClickItem[] clickReportUrlOther;
    /**
     * Link is a nested serializable class, so a link that has been set travels with the item when
     * it is serialized.
     */
    private Link link;
    private LinkageInfo linkageInfo;
    private String switchAdInfo;

    /** Link of an order: the landing url. */
    public static class Link implements Serializable {
        /**
         * Set once in the constructor, so a Link cannot change after it is made.
         */
        private final String url;

        public Link(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    /** Orders with the same key are numbered 1, 2, ... in the order the response lists them. */
    public String getIndexKey() {
        // The decimal form of the order id: order 123 gives "123", and two orders with the same id
        // share a key.
        return String.valueOf(orderId);
    }

    /** The id the ad is reported under: its order id. */
    public long getAdId() { return orderId; }
    public void setOrderId(long orderId) { this.orderId = orderId; }
    /**
     * Same value as getAdId; there is no separate oid, so setOrderId changes both.
     */
    public long getOid() { return orderId; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public int getIndex() { return index; }
    /**
     * Stored as given; this class does no numbering of its own.
     */
    public void setIndex(int index) { this.index = index; }
    /**
     * Flags default to false and numbers to 0 when never set, and object properties default to
     * null.
     */
    public boolean isBlurBackground() { return blurBackground; }
    public void setBlurBackground(boolean blurBackground) { this.blurBackground = blurBackground; }
    public boolean isRichMediaFront() { return richMediaFront; }
    public void setRichMediaFront(boolean richMediaFront) { this.richMediaFront = richMediaFront; }
    public boolean isVipCommend() { return vipCommend; }
    public void setVipCommend(boolean vipCommend) { this.vipCommend = vipCommend; }
    public ReportItem getReportItem() { return reportItem; }
    public void setReportItem(ReportItem reportItem) { this.reportItem = reportItem; }
    public String getNoClick() { return noClick; }
    public void setNoClick(String noClick) { this.noClick = noClick; }
    /**
     * Arrays and lists are stored and returned as the same objects, not copies, so a change made
     * through any reference shows in the item.
     */
    public CreativeItem[] getCreativeItems() { return creativeItems; }
    public void setCreativeItems(CreativeItem[] creativeItems) { this.creativeItems = creativeItems; }
    public AnchorBindingItem[] getAnchorBindingItems() { return anchorBindingItems; }
    public void setAnchorBindingItems(AnchorBindingItem[] items) { this.anchorBindingItems = items; }
    public long getExpiredTime() { return expiredTime; }
    public void setExpiredTime(long expiredTime) { this.expiredTime = expiredTime; }
    public String getParams() { return params; }
    public void setParams(String params) { this.params = params; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public ArrayList<String> getImageUrls() { return imageUrls; }
    public void setImageUrls(ArrayList<String> imageUrls) { this.imageUrls = imageUrls; }
    public ArrayList<String> getImageMd5s() { return imageMd5s; }
    public void setImageMd5s(ArrayList<String> imageMd5s) { this.imageMd5s = imageMd5s; }
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public ReportItem[] getReportUrlOther() { return reportUrlOther; }
    public void setReportUrlOther(ReportItem[] items) { this.reportUrlOther = items; }
    public ReportItem[] getReportUrlSdk() { return reportUrlSdk; }
    public void setReportUrlSdk(ReportItem[] items) { this.reportUrlSdk = items; }
    public ReportClickItem[] getClickReportUrlOther() { return clickReportUrlOther; }
    public void setClickReportUrlOther(ReportClickItem[] items) { this.clickReportUrlOther = items; }
    /**
     * Null until setLink is called, and setLink also accepts null, so callers check for null
     * before calling getUrl.
     */
    public Link getLink() { return link; }
    public void setLink(Link link) { this.link = link; }
    public LinkageInfo getLinkageInfo() { return linkageInfo; }
    public void setLinkageInfo(LinkageInfo linkageInfo) { this.linkageInfo = linkageInfo; }
    public String getSwitchAdInfo() { return switchAdInfo; }
    public void setSwitchAdInfo(String switchAdInfo) { this.switchAdInfo = switchAdInfo; }
}
