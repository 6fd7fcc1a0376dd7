/*
 * Static helpers that pick which card in a list should play and turn a card into player input. A
 * card counts as playable when its windowLinkValue is non-empty. The finders scan from a given
 * position to the end, then wrap to index 0, and return -1 when nothing qualifies. createPlayData
 * first tries an ad source through buildAdPlayData; only when that yields null does it build an
 * ordinary item whose play mode and content type depend on windowLinkType. No fields are shared
 * across calls, but the type-7 branch clears two memory entries in the storage manager.
 */
package com.app.basic.rec.delegate;

import android.graphics.Rect;
import android.text.TextUtils;

import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.define.PlaySource;
import com.hm.playsdk.info.base.BasePlayInfo;
import com.lib.ad.util.AdOperationUtil;
import com.lib.core.CoreInitializer;
import com.lib.card.model.CardItem;

import java.util.ArrayList;
import java.util.List;

public class PlayItemHelper {

    static final String SUBJECT_REFRESH_KEY = "subjectRefresh";

    /**
     * Returns null rather than throwing when no card qualifies, so callers must null-check the
     * result.
     */
    public static CardItem getPlayableItem(List<CardItem> cardItems, int startIndex, boolean isVisible) {
        int index = findPlayableIndex(cardItems, startIndex, isVisible);
        return -1 == index ? null : cardItems.get(index);
    }

    /**
     * Scans from startIndex to the end, then wraps and rescans the whole list from 0, so cards
     * already checked are tested twice without changing the result. With isVisible set, a card
     * must also have visible true. Example: five cards where only card 1 has a link value and
     * startIndex is 3: cards 3 and 4 fail, the wrap reaches card 1 and the method returns 1. A
     * negative startIndex makes get throw.
     */
    public static int findPlayableIndex(List<CardItem> cardItems, int startIndex, boolean isVisible) {
        int defaultIndex = -1;
        // An out-of-range start returns -1 at once, even if earlier cards are playable, because
        // the wrap-around pass is never reached.
        if (startIndex >= cardItems.size()) {
            return defaultIndex;
        }

        while (startIndex < cardItems.size()) {
            CardItem item = cardItems.get(startIndex);

            if (isVisible) {
                if (item.visible && !TextUtils.isEmpty(item.windowLinkValue)) {
                    return startIndex;
                }
            } else {
                if (!TextUtils.isEmpty(item.windowLinkValue)) {
                    return startIndex;
                }
            }
            startIndex++;
        }
        // 未找到时从头查找
        for (int index = 0; index < cardItems.size(); index++) {
            CardItem cardItem = cardItems.get(index);
            if (isVisible) {
                if (cardItem.visible && !TextUtils.isEmpty(cardItem.windowLinkValue)) {
                    return index;
                }
            } else {
                if (!TextUtils.isEmpty(cardItem.windowLinkValue)) {
                    return index;
                }
            }
        }
        return defaultIndex;
    }

    /**
     * Returns the index of the first visible card. With no visible card or an empty list it
     * returns 0, which a caller can't tell apart from card 0 being visible.
     */
    public static int indexOfFocused(List<CardItem> cardItems) {
        int len = cardItems.size();
        for (int i = 0; i < len; i++) {
            CardItem item = cardItems.get(i);
            if (item.visible) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Null and empty link values and content types are both mapped to "", so a null on one side
     * matches an empty string on the other. Like findPlayableIndex, it searches from startPos
     * first and then wraps from 0. A startPos past the end skips straight to the full pass, and -1
     * means no card matches.
     */
    public static int indexOfMatching(List<CardItem> cardItems, CardItem matchItem, int startPos) {
        for (int index = startPos; index < cardItems.size(); index++) {
            CardItem cardItem = cardItems.get(index);
            String linkValue = TextUtils.isEmpty(cardItem.windowLinkValue) ? "" : cardItem.windowLinkValue;
            String linkType = TextUtils.isEmpty(cardItem.windowContentType) ? "" : cardItem.windowContentType;

            String matchValue = TextUtils.isEmpty(matchItem.windowLinkValue) ? "" : matchItem.windowLinkValue;
            String matchType = TextUtils.isEmpty(matchItem.windowContentType) ? "" : matchItem.windowContentType;

            // A match needs the same link value, content type and windowLinkType.
            if (linkValue.equals(matchValue) && cardItem.windowLinkType == matchItem.windowLinkType && linkType.equals(matchType)) {
                return index;
            }
        }

        for (int index = 0; index < cardItems.size(); index++) {
            CardItem cardItem = cardItems.get(index);

            String linkValue = TextUtils.isEmpty(cardItem.windowLinkValue) ? "" : cardItem.windowLinkValue;
            String linkType = TextUtils.isEmpty(cardItem.windowContentType) ? "" : cardItem.windowContentType;

            String matchValue = TextUtils.isEmpty(matchItem.windowLinkValue) ? "" : matchItem.windowLinkValue;
            String matchType = TextUtils.isEmpty(matchItem.windowContentType) ? "" : matchItem.windowContentType;

            if (linkValue.equals(matchValue) && cardItem.windowLinkType == matchItem.windowLinkType && linkType.equals(matchType)) {
                return index;
            }
        }
        return -1;
    }

    /**
     * True exactly when windowLinkValue is non-null and non-empty, which is the same test the
     * finders use for playability.
     */
    public static boolean hasSid(CardItem item) {
        String id = item.windowLinkValue;
        if (!TextUtils.isEmpty(id)) {
            return true;
        }
        return false;
    }

    /**
     * The ad path wins whenever it applies. The fallback uses windowLinkValue as the sid, whereas
     * the ad path uses the card's sid and contentType fields.
     */
    public static PlayData createPlayData(CardItem cardItem, Rect rect) {

        PlayData playData = buildAdPlayData(cardItem , rect);

        if (playData == null) {

            BasePlayInfo item = new BasePlayInfo();
            item.setSid(cardItem.windowLinkValue);

            int playMode = 0;
            String contentType = cardItem.windowContentType;
            // windowLinkType carries the link type here. Types 27 and 29 give webcast with mode 5, 7
            // gives carousel live with mode 2, and 33 gives sport live with mode 6. Any other type
            // uses mode 0 with the card's own content type.
            if (27 == cardItem.windowLinkType || 29 == cardItem.windowLinkType) {
                playMode = 5;
                contentType = "webcast";
            } else if (7 == cardItem.windowLinkType) {
                playMode = 2;
                contentType = "cyclelive";
                // Both carousel memory entries are removed before the carousel play data is built,
                // so any later read of these keys finds nothing until they are saved again.
                CoreInitializer.getStorageManager().deleteMemoryData("carousel_channel_group_data");
                CoreInitializer.getStorageManager().deleteMemoryData("carousel_channel_one_day_data");
            } else if (33 == cardItem.windowLinkType) {
                playMode = 6;
                contentType = "sportlive";
            }
            item.setContentType(contentType);

            item.setTitle(cardItem.title);
            item.setImgUrl(cardItem.imgUrl);

            // The resolved contentType, not the card's original one, goes both into the info and
            // into the builder's item.
            playData = new PlayData.Builder().
                    item(item.getSid(), contentType).
                    listTitle(item.getTitle()).
                    rect(rect).
                    playMode(playMode).
                    create();
        }
        return playData;
    }

    /**
     * Returns null when AdOperationUtil does not classify the card as a player ad, which tells
     * createPlayData to build the ordinary item. For an ad it wraps programInfo as the single play
     * URL and uses play mode 0.
     */
    private static PlayData buildAdPlayData(CardItem cardItem, Rect rect) {
        if (AdOperationUtil.checkIsPlayerAd(cardItem)) {
            PlaySource playSource = new PlaySource();
            playSource.source = "guanggao";
            playSource.url = cardItem.programInfo;
            playSource.name = cardItem.title;

            List<PlaySource> playSources = new ArrayList<PlaySource>();
            playSources.add(playSource);
            return new PlayData.Builder().
                    item(cardItem.sid, cardItem.contentType).
                    listTitle(cardItem.title).
                    rect(rect).
                    playMode(0).
                    playUrlList(playSources).
                    create();
        }
        return null;
    }
}
