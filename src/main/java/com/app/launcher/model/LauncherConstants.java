/*
 * Shared constants for the launcher. They include numeric codes for module states, element types
 * and sizes, layouts and title display, plus string keys for recommendation, search and home-page
 * data.
 */
package com.app.launcher.model;

public class LauncherConstants {

    /**
     * Default screen width in pixels. It is public, static and not final, so any code may
     * overwrite it.
     */
    public static int screenWidth = 1920;

    public enum PresenterType {
        LAUNCHERWIDGETPRESENTER
    }

    public interface ModuleStates {
        int stateNone = 0;
        int stateLoading = 2;
        int stateLoaded = 3;
        int stateError = 4;
    }

    public interface ElementTypes {
        int typeNone = 0;
        int typeText = 1;
        int typeImage = 2;
        int typeVideo = 3;
        int typeList = 4;
        int typeGroup = 5;
    }

    public interface ElementSizes {
        int sizeSmall = 1;
        int sizeMedium = 2;
        int sizeLarge = 3;
        int sizeXLarge = 4;
    }

    public interface LayoutTypes {
        int layoutSingle = 1;
        /**
         * AggregationInfo passes layoutGrid (3) as each group's type. Since 3 is not 2,
         * RecommendGroupInfo then reads the plain items array.
         */
        int layoutGrid = 3;
    }

    public interface ShowFlags {
        int hideTitle = 0;
        int showTitle = 1;
    }

    public static final String launcherImageKey = "launcherImg";

    public interface RecommendKeys {
        String homeRecommendCmsKey = "homeRecommendCms";
        String interestRecommendKey = "interestrecommend";
    }

    public interface SearchKeys {
        String myAccountKey = "myAccount";
        String hotKeywordsKey = "lp_hot_key_words";
        String shortVideoKey = "short_video";
    }

    public interface HomePageKeys {
        String homePageCmsKey = "kids_cms_2_all_homepage";
    }
}
