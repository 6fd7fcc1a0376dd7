/*
 * Holds the values of one recommendation request and is built through Builder. The id is fixed
 * when the Builder is made, and size stays 0 unless size() is called. uin and defn are always
 * empty. getExtraParams returns the field's own map, so entries a caller puts in it travel with
 * this object.
 */
package com.tencent.qqlive.mediaplayer.info.recommend;

import java.util.HashMap;
import java.util.Map;

/** What a recommendation request asks for: the video id and how many results, with the caller's extra parameters. */
public class RecommendRequestParams {
    private final String id;
    private final int size;
    private final String uin = "";
    private final String defn = "";
    private final Map<String, String> extraParams = new HashMap<String, String>();

    private RecommendRequestParams(Builder builder) {
        id = builder.id;
        size = builder.size;
    }

    public String getId() {
        return id;
    }

    public int getSize() {
        return size;
    }

    public String getUin() {
        return uin;
    }

    public String getDefn() {
        return defn;
    }

    public Map<String, String> getExtraParams() {
        return extraParams;
    }

    public static class Builder {
        private final String id;
        private int size;

        public Builder(String id) {
            this.id = id;
        }

        /**
         * Returns the builder so calls chain. For example, new Builder(id).size(10).build() gives
         * a request for 10 results.
         */
        public Builder size(int size) {
            this.size = size;
            return this;
        }

        public RecommendRequestParams build() {
            return new RecommendRequestParams(this);
        }
    }
}
