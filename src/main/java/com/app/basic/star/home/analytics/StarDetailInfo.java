/*
 * Groups the data of a star's detail page: Detail holds the star's names, summary, avatar and
 * image URLs, subtitles, photos, years and video count, and StarDetailData pairs one Detail with a
 * list of video routes.
 */
package com.app.basic.star.home.analytics;

import com.lib.app.model.AppConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * 明星详情数据
 */
public class StarDetailInfo {

    /**
     * 明星基本信息
     */
    public static class Detail {
        public String sid;
        public String name;
        public String actorEn;
        public String summary;
        public String avatarUrl;
        public String largeAvatarUrl;
        public String mediumAvatarUrl;
        public String hiddenAvatarUrl;
        public String bgImageUrl;
        public String stillImageUrl;
        public String posterUrl;
        public String subTitle1;
        public String subTitle2;
        public String subTitle3;
        public String weiboId;
        public String constellation;
        public String seasonInfo;
        public List<String> stagePhotos;
        public List<String> years;
        public int videoCount;
    }

    /**
     * 明星详情及其作品
     */
    public static class StarDetailData {
        /**
         * Both fields start null, and nothing here fills them.
         */
        public Detail detail;
        public ArrayList<AppConstants.RouterInfo> videos;
    }
}
