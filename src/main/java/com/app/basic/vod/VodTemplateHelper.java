/*
 * Static helpers for video-on-demand list screens. They turn a scene word into a site code and API
 * version, resolve a ChannelEntry's template code into a layout span or a template name, and
 * convert stored history records into RouterInfo list items. They also build placeholder drawables
 * and copy live program data into LiveReservation objects. The only shared state is the pair of
 * poster dimensions, scaled once at class load. Call order matters for one pair: getTemplateSpan
 * can overwrite an entry's templateCode, so a later getTemplateType call may return
 * TEMPLATE_VERTICAL_NORMAL where it would earlier have returned the entry's parentTemplateCode.
 */
package com.app.basic.vod;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.app.basic.vod.live.LiveProgramItem;
import com.app.kids.program.RecordDb.HistoryRecord;
import com.app.kids.program.RecordDb.RecordCache;
import com.app.kids.program.LiveReservation;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.lib.baseView.rowview.visual.PosterLoader;
import com.lib.app.model.AppConstants.ChannelRecord.ChannelEntry;
import com.lib.app.model.AppConstants.RouterInfo;
import com.lib.util.DefaultValues;

import java.util.ArrayList;
import java.util.List;

public class VodTemplateHelper {
    /**
     * These are the codes that getTemplateSpan and getTemplateType compare against.
     * TEMPLATE_LAYOUT_PAGE, TEMPLATE_LEAGUE_RESERVATION, TEMPLATE_CANTONESE_PLAY and
     * TEMPLATE_PROGRAM_PREVIEW_NORMAL are not among the seven they recognise, so an entry whose
     * templateCode is one of them gets span 1 and type TEMPLATE_VERTICAL_NORMAL.
     */
    public static final String TEMPLATE_LAYOUT_PAGE = "template_layout_page";
    public static final String TEMPLATE_LEAGUE_RESERVATION = "template_league_reservation";
    public static final String TEMPLATE_CANTONESE_PLAY = "template_cantonese_play";
    public static final String DEFAULT_STYLE_KEY = "DEFAULT_STYLE";
    public static final String TEMPLATE_VERTICAL_NORMAL = "template_vertical_normal";
    public static final String TEMPLATE_HORIZONTAL_DOUBLE_TEXT = "template_horizontal_double_text";
    public static final String TEMPLATE_HORIZONTAL_SINGLE_TEXT = "template_horizontal_single_text";
    public static final String TEMPLATE_HORIZONTAL_NORMAL = "template_horizontal_normal";
    public static final String TEMPLATE_PROGRAM_PREVIEW_NORMAL = "template_program_preview_normal";
    public static final String TEMPLATE_HORIZONTAL_THREE = "template_horizontal_three";
    public static final String TEMPLATE_ROUND_FIVE = "template_round_five";
    public static final String TEMPLATE_SHOPPING_GOODS = "template_shopping_goods";
    /**
     * Design-size poster dimensions; the static block below replaces them with the screen-scaled
     * values once, when the class loads, so readers always see scaled pixels.
     */
    static int IMAGE_WIDTH = 230;
    static int IMAGE_HEIGHT = 344;

    static {
        IMAGE_WIDTH = ScaleUtil.scale(IMAGE_WIDTH);
        IMAGE_HEIGHT = ScaleUtil.scale(IMAGE_HEIGHT);
    }

    /**
     * Maps a scene name to its site code and falls back to PROGRAM_SITE for null or unmatched
     * input. "hot" and "interest" match case-sensitively; all the other names ignore case.
     */
    public static String getSiteCode(String scente) {
        // The literal is always the receiver of equals and equalsIgnoreCase, so a null scene
        // reaches the end without throwing and keeps this default. Example: "Hot" misses the
        // case-sensitive "hot" test and every later word, so it also returns program_site, while
        // "KIDS" returns kids_site.
        String siteCode = SiteCodes.PROGRAM_SITE;
        if ("hot".equals(scente)) {
            siteCode = SiteCodes.HOT_SITE;
        } else if ("interest".equals(scente)) {
            siteCode = SiteCodes.INTEREST_SITE;
        } else if ("webcast".equalsIgnoreCase(scente)) {
            siteCode = SiteCodes.WEBCAST_SITE;
        } else if ("kids".equalsIgnoreCase(scente)) {
            siteCode = SiteCodes.KIDS_SITE;
        } else if ("mv".equalsIgnoreCase(scente)) {
            siteCode = SiteCodes.MV_SITE;
        } else if ("game".equalsIgnoreCase(scente)) {
            siteCode = SiteCodes.GAMING_SITE;
        } else if ("member".equalsIgnoreCase(scente)) {
            siteCode = SiteCodes.MEMBER_SITE;
        } else if ("cantonese".equalsIgnoreCase(scente)) {
            siteCode = SiteCodes.CANTONESE_SITE;
        } else if ("mmall".equalsIgnoreCase(scente)) {
            siteCode = SiteCodes.MMALL_SITE;
        } else if ("movie".equalsIgnoreCase(scente)) {
            siteCode = SiteCodes.MOVIE_SITE;
        }
        return siteCode;
    }

    /**
     * Only "webcast" in any case gets "2.0"; every other site code, including null, gets "1.0".
     * The check is against the raw word, not SiteCodes.WEBCAST_SITE ("site_webcast"), so passing
     * that constant yields "1.0".
     */
    public static String getApiVersion(String siteCode) {
        String version = "1.0";
        if ("webcast".equalsIgnoreCase(siteCode)) {
            version = "2.0";
        }
        return version;
    }

    /**
     * Every value here except PROGRAM_SITE is produced by exactly one scene word in getSiteCode;
     * GAMING_SITE comes from "game", not "gaming".
     */
    public static class SiteCodes {
        public static final String HOT_SITE = "hot_site";
        public static final String INTEREST_SITE = "interest_site";
        public static final String WEBCAST_SITE = "site_webcast";
        public static final String KIDS_SITE = "kids_site";
        public static final String PROGRAM_SITE = "program_site";
        public static final String MOVIE_SITE = "movie_site";
        public static final String MV_SITE = "mv_site";
        public static final String GAMING_SITE = "gaming_site";
        public static final String MEMBER_SITE = "member_site";
        public static final String CANTONESE_SITE = "cantonese_site";
        public static final String MMALL_SITE = "mmall_site";
    }

    /**
     * The numbers have gaps (8 and 10 to 15 among others are absent) and are not declared in
     * order, with TYPE_AD (44) sitting before TYPE_BANNER (36). Look values up by name instead of
     * assuming a contiguous range.
     */
    public static class ContentTypes {
        public static final int TYPE_NONE = -1;
        public static final int TYPE_DEFAULT = 0;
        public static final int TYPE_ALBUM = 1;
        public static final int TYPE_PROGRAM = 2;
        public static final int TYPE_CHANNEL = 3;
        public static final int TYPE_LIVE = 4;
        public static final int TYPE_VIDEO = 5;
        public static final int TYPE_SHORT = 6;
        public static final int TYPE_TOPIC = 7;
        public static final int TYPE_MOVIE = 9;
        public static final int TYPE_SPECIAL = 16;
        public static final int TYPE_SERIES = 18;
        public static final int TYPE_CLIP = 25;
        public static final int TYPE_GAME = 31;
        public static final int TYPE_ACTOR = 32;
        public static final int TYPE_PLAYLIST = 33;
        public static final int TYPE_ARTICLE = 34;
        public static final int TYPE_EVENT = 35;
        public static final int TYPE_PLACEHOLDER = 37;
        public static final int TYPE_AD = 44;
        public static final int TYPE_BANNER = 36;
        public static final int TYPE_FEATURE = 38;
        public static final int TYPE_RANK = 39;
        public static final int TYPE_TAG = 40;
        public static final int TYPE_COLLECTION = 41;
    }

    // Unknown template types fall back to the vertical template.
    public static int getTemplateSpan(ChannelEntry entry) {
        int span = 1;
        if (TextUtils.isEmpty(entry.templateCode)) {
            if (TEMPLATE_VERTICAL_NORMAL.equals(entry.parentTemplateCode)) {
                span = 1;
            } else if (TEMPLATE_HORIZONTAL_DOUBLE_TEXT.equals(entry.parentTemplateCode)) {
                span = 2;
            } else if (TEMPLATE_HORIZONTAL_THREE.equals(entry.parentTemplateCode)) {
                span = 3;
            } else if (TEMPLATE_ROUND_FIVE.equals(entry.parentTemplateCode)) {
                span = 4;
            } else if (TEMPLATE_SHOPPING_GOODS.equals(entry.parentTemplateCode)) {
                span = 5;
            } else if (TEMPLATE_HORIZONTAL_SINGLE_TEXT.equalsIgnoreCase(entry.parentTemplateCode)) {
                span = 7;
            } else if (TEMPLATE_HORIZONTAL_NORMAL.equalsIgnoreCase(entry.parentTemplateCode)) {
                span = 8;
            } else {
                span = 1;
                // Writing templateCode means the next call on this entry skips the parent lookup.
                // getTemplateType then stops returning the unknown parent code and returns
                // TEMPLATE_VERTICAL_NORMAL instead.
                entry.templateCode = TEMPLATE_VERTICAL_NORMAL;
            }
        } else if (entry.templateCode.equals(TEMPLATE_VERTICAL_NORMAL)) {
            span = 1;
        } else if (entry.templateCode.equals(TEMPLATE_HORIZONTAL_DOUBLE_TEXT)) {
            span = 2;
        } else if (entry.templateCode.equals(TEMPLATE_HORIZONTAL_THREE)) {
            span = 3;
        } else if (entry.templateCode.equals(TEMPLATE_ROUND_FIVE)) {
            span = 4;
        } else if (entry.templateCode.equals(TEMPLATE_SHOPPING_GOODS)) {
            span = 5;
        } else if (entry.templateCode.equalsIgnoreCase(TEMPLATE_HORIZONTAL_SINGLE_TEXT)) {
            span = 7;
        } else if (entry.templateCode.equalsIgnoreCase(TEMPLATE_HORIZONTAL_NORMAL)) {
            span = 8;
        } else {
            span = 1;
            // The same rewrite applies to an unrecognised non-empty code, so
            // "Template_Vertical_Normal" in mixed case is replaced by the lower-case constant.
            entry.templateCode = TEMPLATE_VERTICAL_NORMAL;
        }
        return span;
    }

    /**
     * Unlike getTemplateSpan this never mutates the entry. With an empty templateCode it returns
     * parentTemplateCode unchecked, which may be unknown or null.
     */
    public static String getTemplateType(ChannelEntry entry) {
        // Each recognised branch returns templateCode itself, not the constant, so
        // "Template_Horizontal_Normal" comes back in its original case; getTemplateSpan gives it
        // span 8 without rewriting it. Every other non-empty code becomes
        // TEMPLATE_VERTICAL_NORMAL.
        String type = TEMPLATE_VERTICAL_NORMAL;
        if (TextUtils.isEmpty(entry.templateCode)) {
            type = entry.parentTemplateCode;
        } else if (entry.templateCode.equals(TEMPLATE_VERTICAL_NORMAL)) {
            type = entry.templateCode;
        } else if (entry.templateCode.equals(TEMPLATE_HORIZONTAL_DOUBLE_TEXT)) {
            type = entry.templateCode;
        } else if (entry.templateCode.equals(TEMPLATE_HORIZONTAL_THREE)) {
            type = entry.templateCode;
        } else if (entry.templateCode.equals(TEMPLATE_ROUND_FIVE)) {
            type = entry.templateCode;
        } else if (entry.templateCode.equals(TEMPLATE_SHOPPING_GOODS)) {
            type = entry.templateCode;
        } else if (entry.templateCode.equalsIgnoreCase(TEMPLATE_HORIZONTAL_SINGLE_TEXT)) {
            type = entry.templateCode;
        } else if (entry.templateCode.equalsIgnoreCase(TEMPLATE_HORIZONTAL_NORMAL)) {
            type = entry.templateCode;
        } else {
            type = TEMPLATE_VERTICAL_NORMAL;
        }
        return type;
    }

    /**
     * Accepts a RecordCache (uses its pendingRecords) or a List of HistoryRecord. It returns null,
     * not an empty list, for any other type or for no records, so callers must null-check. A List
     * that is not an ArrayList throws ClassCastException on the cast below.
     */
    public static ArrayList<RouterInfo> convertToItems(Object object) {
        // items stays null until the loop finishes, which is what makes an empty source return
        // null. An exception thrown while converting a record leaves the method before the
        // assignment, so no partial list is returned.
        ArrayList<RouterInfo> items = null;
        ArrayList<RouterInfo> temp = new ArrayList<RouterInfo>();
        ArrayList<?> sources = null;
        if (object instanceof RecordCache) {
            sources = ((RecordCache) object).pendingRecords;
        } else if (object instanceof List) {
            sources = (ArrayList<?>) object;
        }
        if (sources != null && !sources.isEmpty()) {
            for (int i = 0; i < sources.size(); i++) {
                RouterInfo routerInfo = new RouterInfo();
                // Each element is cast to HistoryRecord, so a foreign element type throws. A null
                // element passes the first check but fails on record.sid.
                HistoryRecord record = (HistoryRecord) sources.get(i);
                if (record != null) {
                    routerInfo.imgUrl = record.imgUrl;
                }
                if (record.sid != null) {
                    routerInfo.sid = record.sid;
                }
                if (record.title != null) {
                    routerInfo.title = record.title;
                }
                if (record.score != null) {
                    routerInfo.score = record.score;
                }
                if (record.extra != null) {
                    routerInfo.recordExtra = record.extra;
                }
                if (record.contentType != null) {
                    routerInfo.contentType = record.contentType;
                }
                // recommendType is copied unconditionally, whereas the other fields keep
                // RouterInfo's defaults when the source is null.
                routerInfo.recommendType = TextUtils.isEmpty(record.recommendType) ? 0 : Integer.parseInt(record.recommendType);

                temp.add(routerInfo);
            }
            items = temp;
        }
        return items;
    }

    /**
     * Both placeholder builders pass PosterLoader.createPlaceholder a four-entry array of one
     * repeated colour value and differ only in that value.
     */
    public static Drawable createDefaultBackground() {
        return PosterLoader.createPlaceholder(new int[]{DefaultValues.DEFAULT_COLOR, DefaultValues.DEFAULT_COLOR, DefaultValues.DEFAULT_COLOR, DefaultValues.DEFAULT_COLOR});
    }

    public static Drawable createWhiteBackground() {
        // Integer.MAX_VALUE is used as the colour value for all four placeholder entries.
        return PosterLoader.createPlaceholder(new int[]{Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE});
    }

    /**
     * Builds a reservation from a live program item and returns null for null input. It copies the
     * same fields as the RouterInfo overload below, so keep the two in step.
     */
    public static LiveReservation toHistoryItem(LiveProgramItem item) {
        LiveReservation record = null;
        if (item != null) {
            record = new LiveReservation();
            record.sid = item.sid;
            record.title = item.title;
            record.contentType = item.contentType;
            record.imgUrl = item.imgUrl;
            record.score = item.score;
            record.liveTime = item.liveTime;
            record.liveInfo = item.liveInfo;
            record.liveChannel = item.liveChannel;
            record.liveStatus = item.liveStatus;
        }
        return record;
    }

    /**
     * Returns null for null input and otherwise assigns the same nine fields as the
     * LiveProgramItem overload. Any other LiveReservation field keeps whatever its constructor
     * gives it.
     */
    public static LiveReservation toHistoryItem(RouterInfo item) {
        LiveReservation record = null;
        if (item != null) {
            record = new LiveReservation();
            record.sid = item.sid;
            record.title = item.title;
            record.contentType = item.contentType;
            record.imgUrl = item.imgUrl;
            record.score = item.score;
            record.liveTime = item.liveTime;
            record.liveInfo = item.liveInfo;
            record.liveChannel = item.liveChannel;
            record.liveStatus = item.liveStatus;
        }
        return record;
    }
}
