/*
 * Immutable link between one ad, named by cid, and one anchor of an anchor rule, with the link to
 * open and the url to report. All five strings are set once in the constructor and only read back,
 * and nothing checks them for null or emptiness.
 */
package com.tencent.ads.data;

import java.io.Serializable;

/**
 * Binds an ad to an anchor of a scene rule: which anchor, its link and its report url.
 */
public class AnchorBindingItem implements Serializable {
    private final String cid;
    private final String anchorRuleId;
    private final String anchorId;
    private final String link;
    private final String reportUrl;

    public AnchorBindingItem(String cid, String anchorRuleId, String anchorId, String link, String reportUrl) {
        this.cid = cid;
        this.anchorRuleId = anchorRuleId;
        this.anchorId = anchorId;
        this.link = link;
        this.reportUrl = reportUrl;
    }

    public String getCid() {
        return cid;
    }

    public String getAnchorRuleId() {
        return anchorRuleId;
    }

    public String getAnchorId() {
        return anchorId;
    }

    public String getLink() {
        return link;
    }

    public String getReportUrl() {
        return reportUrl;
    }
}
