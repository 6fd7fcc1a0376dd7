/*
 * Unchanging carrier of a landing page's share details: the four values are fixed in the
 * constructor and read back through getters, with nulls kept as given.
 */
package com.tencent.adcore.data;

/**
 * What a landing page offers to share: image, title, description and link.
 */
public class AdShareInfo {
    private final String imageUrl;
    private final String title;
    private final String description;
    private final String link;

    public AdShareInfo(String imageUrl, String title, String description, String link) {
        this.imageUrl = imageUrl;
        this.title = title;
        this.description = description;
        this.link = link;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }
}
