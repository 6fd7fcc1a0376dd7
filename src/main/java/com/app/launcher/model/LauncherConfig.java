/*
 * Carries the settings of one launcher page: type, index, page data, cached cards, recommendation
 * and aggregation sources, page key, focus position and codes. Values are set through the nested
 * LauncherConfigBuilder. The constructor copies each builder value once, so reassigning a builder
 * field afterwards does not reach a built config. Objects such as the codes list are still shared
 * by reference. selectedIds is not set by the builder and starts empty in each config.
 */
package com.app.launcher.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import com.lib.card.model.CardResponse;

public class LauncherConfig {

    private int pageType;
    private int pageIndex;
    private LauncherPageInfo launcherPage;
    /**
     * Holds distinct ids; adding an id already present changes nothing.
     */
    private Set<Integer> selectedIds = new HashSet<>();
    private RecommendGroupInfo recommendGroup;
    private CardResponse cacheInfo;
    private AggregationInfo aggregation;
    private String pageKey;
    private int focusPosition;
    private ArrayList<String> codes;

    /**
     * Takes every value from the builder; a field never set there keeps Java's default of 0 or
     * null.
     */
    public LauncherConfig(LauncherConfigBuilder builder) {
        this.pageType = builder.pageType;
        this.pageIndex = builder.pageIndex;
        this.launcherPage = builder.launcherPage;
        this.recommendGroup = builder.recommendGroup;
        this.cacheInfo = builder.cacheInfo;
        this.aggregation = builder.aggregation;
        this.pageKey = builder.pageKey;
        this.focusPosition = builder.focusPosition;
        this.codes = builder.codes;
    }

    public int getPageType() {
        return pageType;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public LauncherPageInfo getLauncherPage() {
        return launcherPage;
    }

    public void setLauncherPage(LauncherPageInfo launcherPage) {
        this.launcherPage = launcherPage;
    }

    public void addSelectedId(int id) {
        selectedIds.add(id);
    }

    /**
     * Returns the live set, so a caller's changes show in this config.
     */
    public Set<Integer> getSelectedIds() {
        return selectedIds;
    }

    public CardResponse getCacheInfo() {
        return cacheInfo;
    }

    public RecommendGroupInfo getRecommendGroup() {
        return recommendGroup;
    }

    public AggregationInfo getAggregation() {
        return aggregation;
    }

    public String getPageKey() {
        return pageKey;
    }

    public void setPageKey(String pageKey) {
        this.pageKey = pageKey;
    }

    public int getFocusPosition() {
        return focusPosition;
    }

    public void setFocusPosition(int focusPosition) {
        this.focusPosition = focusPosition;
    }

    /**
     * Returns the list that was passed in, not a copy.
     */
    public ArrayList<String> getCodes() {
        return codes;
    }

    public void setCodes(ArrayList<String> codes) {
        this.codes = codes;
    }


    /**
     * Each with-method sets one field and returns this builder so calls chain. build may be called
     * more than once, each time giving a new config from the builder's current values.
     */
    public static class LauncherConfigBuilder {

        private int pageType;
        private int pageIndex;
        private LauncherPageInfo launcherPage;
        private RecommendGroupInfo recommendGroup;
        private CardResponse cacheInfo;
        private AggregationInfo aggregation;
        private boolean flag;
        private String pageKey;
        private int focusPosition;
        private ArrayList<String> codes;

        public LauncherConfig build() {
            return new LauncherConfig(this);
        }

        public LauncherConfigBuilder withPageType(int pageType) {
            this.pageType = pageType;
            return this;
        }

        public LauncherConfigBuilder withPageIndex(int pageIndex) {
            this.pageIndex = pageIndex;
            return this;
        }

        public LauncherConfigBuilder withLauncherPage(LauncherPageInfo launcherPage) {
            this.launcherPage = launcherPage;
            return this;
        }

        public LauncherConfigBuilder withCacheInfo(CardResponse cacheInfo) {
            this.cacheInfo = cacheInfo;
            return this;
        }

        public LauncherConfigBuilder withRecommendGroup(RecommendGroupInfo recommendGroup) {
            this.recommendGroup = recommendGroup;
            return this;
        }

        public LauncherConfigBuilder withAggregation(AggregationInfo aggregation) {
            this.aggregation = aggregation;
            return this;
        }

        public LauncherConfigBuilder withPageKey(String pageKey) {
            this.pageKey = pageKey;
            return this;
        }

        public LauncherConfigBuilder withFocusPosition(int focusPosition) {
            this.focusPosition = focusPosition;
            return this;
        }

        public LauncherConfigBuilder withCodes(ArrayList<String> codes) {
            this.codes = codes;
            return this;
        }
    }

}
