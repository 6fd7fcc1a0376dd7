/*
 * Holds constants for the detail page: memory-cache keys and a cache size, request codes,
 * screen-scaled layout sizes, and nested groups of string and int codes. Nested interfaces also
 * define the focus-memory and section-state contracts that detail sections implement. Everything
 * is static, so reading any field loads the class and runs the ScaleUtil.scale calls once.
 */
package com.app.basic.detail;

import android.os.Bundle;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.lib.util.DefaultValues;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DetailConstants {

    public static final String PROGRAM_INFO_KEY = "key_memory_detail_program_info";
    public static final String LAYOUT_INFO_KEY = "key_memory_detail_layout_info";
    public static final String RECOMMEND_INFO_KEY = "key_memory_detail_recommend_info";
    /**
     * Same number as REQUEST_500 but a separate constant, so changing one leaves the other as it
     * is.
     */
    public static final int MAX_CACHE_SIZE = 500;

    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;

    public static final int REQUEST_100 = 100;
    public static final int REQUEST_200 = 200;
    public static final int REQUEST_300 = 300;
    public static final int REQUEST_400 = 400;
    public static final int REQUEST_500 = 500;

    /**
     * Sizes pass through ScaleUtil.scale and are fixed when the class is first loaded.
     */
    public static final int ITEM_WIDTH = ScaleUtil.scale(132);
    public static final int ITEM_HEIGHT = ScaleUtil.scale(48);

    // used as the corner radius of the detail page's posters
    public static final int STATUS_BAR_HEIGHT = DefaultValues.CORNER_RADIUS;

    public static final int POSTER_WIDTH = ScaleUtil.scale(192);
    public static final int COVER_WIDTH = ScaleUtil.scale(236);
    public static final int TITLE_HEIGHT = ScaleUtil.scale(59);
    public static final int TAB_HEIGHT = ScaleUtil.scale(33);

    /**
     * The annotation type only groups string constants; no retention is declared.
     */
    public @interface ItemStyle {
        /**
         * Fields in an annotation type are implicitly public static final, so these read as plain
         * constants, such as ItemStyle.NUMBER, without the annotation being applied anywhere.
         */
        String NUMBER = "number";
        String TEXT = "text";
        String THUMBNAIL = "thumbnail";
        String THUMBNAIL_SIMPLE = "thumbnailSimple";
        String NONE = "none";
    }

    /**
     * Interface fields are implicitly public static final, and any class implementing the
     * interface inherits them unqualified.
     */
    public interface LayoutMode {
        int MODE_NORMAL = 0;
        int MODE_COMPACT = 1;
    }

    /**
     * The values skip 7, so a new view type must pick a number not already listed here.
     */
    public interface ViewType {
        int VIEW_1 = 1;
        int VIEW_2 = 2;
        int VIEW_3 = 3;
        int VIEW_4 = 4;
        int VIEW_5 = 5;
        int VIEW_6 = 6;
        int VIEW_8 = 8;
        int VIEW_9 = 9;
        int VIEW_10 = 10;
        int VIEW_11 = 11;
        int VIEW_12 = 12;
    }

    /**
     * Codes fall in three bands, 1 to 7, 20 to 25 and 50 to 100, with gaps inside each band.
     */
    public interface ActionCode {
        int ACTION_1 = 1;
        int ACTION_2 = 2;
        int ACTION_5 = 5;
        int ACTION_6 = 6;
        int ACTION_7 = 7;

        int ACTION_20 = 20;

        int ACTION_21 = 21;
        int ACTION_22 = 22;
        int ACTION_23 = 23;
        int ACTION_24 = 24;
        int ACTION_25 = 25;

        int ACTION_50 = 50;
        int ACTION_51 = 51;
        int ACTION_100 = 100;
    }

    /**
     * These values overlap numerically with ViewType and ActionCode, so a bare int does not show
     * which group it came from.
     */
    public interface ContentType {
        int TYPE_0 = 0;
        int TYPE_1 = 1;
        int TYPE_2 = 2;
        int TYPE_3 = 3;
        int TYPE_4 = 4;
        int TYPE_5 = 5;
        int TYPE_6 = 6;
        int TYPE_7 = 7;
    }

    public interface FocusMemory {
        String FOCUS_MEMORY_TAG_KEY = "key_focus_memory_tag";

        String getFocusMemoryTag();
    }

    /**
     * Each detail section saves and restores its own state through a Bundle, together with the
     * focus memory tag from FocusMemory.
     */
    public interface DetailState extends FocusMemory {
        String BASE_INFO = "base_info";
        String EPISODE_CHOOSE = "episode_choose";
        String WONDERFUL = "wonderful";
        String ACTOR = "actor";
        String RECOMMEND = "recommend";

        /**
         * A separate string from BASE_INFO, so the two never match each other.
         */
        String BASE_INFO_TAG = "base_info_tag";

        void saveToBundle(Bundle b);

        /**
         * Can read back only the keys that saveToBundle put into the same Bundle.
         */
        void restoreFromBundle(Bundle b);
    }

    /**
     * Declares no members, and SOURCE retention drops it at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FocusSource {
    }

}
