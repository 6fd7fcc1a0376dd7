/*
 * Immutable value of four strings, all set in the constructor and never changed.
 */
package com.tencent.ads.data;

import java.io.Serializable;

/**
 * What an ad landing page shares: title, subtitle, image and url.
 */
public class AdShareInfo implements Serializable {
    private final String title;
    private final String subtitle;
    private final String imageUrl;
    private final String url;

    /**
     * Nothing is checked, so any of the four may be null, and the getters return it as given.
     */
    public AdShareInfo(String title, String subtitle, String imageUrl, String url) {
        this.title = title;
        this.subtitle = subtitle;
        this.imageUrl = imageUrl;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }
}
