/*
 * Pairs a CardItem with the CardPosition slot it occupies in a row, and supplies its bounds, tag
 * and preview margins to the row-reuse and focus code through its interfaces. The remaining checks
 * read the card's fields: hasValidContent decides from rowType and title fields, the red-point
 * checks read styleTypes that CardItem.applyStyleOverride assigns, and the badge checks test
 * tagIconCode, markCode and update info. Each check returns false when card is null.
 */
package com.lib.card.model;

import android.graphics.Rect;
import android.text.TextUtils;

import com.telvino.lib.uisdk.focus.PreviewProvider;
import com.lib.service.Logger;
import com.quadarix.rowreuse.data.ItemData;

public class CardViewItem implements PreviewProvider, ItemData, Cloneable {
    public CardItem card;
    public CardPosition layout;
    public int index;
    private int groupPosition = -1;
    private int position;
    private String uniqueKey;
    private boolean focused;
    private int rowType;

    /**
     * Preview margins stay at Integer.MAX_VALUE until their setters are called.
     */
    private int previewTopLength = Integer.MAX_VALUE;
    private int previewBottomLength = Integer.MAX_VALUE;
    private int previewLeftLength = Integer.MAX_VALUE;
    private int previewRightLength = Integer.MAX_VALUE;

    public CardViewItem() {
    }

    public CardViewItem(CardPosition layout, CardItem card, int rowType, int groupIndex) {
        this.rowType = rowType;
        this.layout = layout;
        this.card = card;
        // The card's groupIndex is overwritten as groupIndex plus one, while this item's index
        // keeps the raw value; CardRow passes -1, giving 0 and -1.
        card.groupIndex = groupIndex + 1;
        this.index = groupIndex;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // layout and card are cloned so the copy can be repositioned or edited without touching
        // the source; uniqueKey and rowType come over through super.clone.
        CardViewItem copy = (CardViewItem) super.clone();
        if (this.layout != null) {
            copy.layout = (CardPosition) this.layout.clone();
        }
        if (this.card != null) {
            copy.card = (CardItem) this.card.clone();
        }
        copy.groupPosition = groupPosition;
        copy.position = position;
        copy.focused = focused;
        copy.previewTopLength = previewTopLength;
        copy.previewBottomLength = previewBottomLength;
        copy.previewLeftLength = previewLeftLength;
        copy.previewRightLength = previewRightLength;
        return copy;
    }

    public CardItem getCard() {
        return card;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void setFocused(boolean focus) {
        this.focused = focus;
    }

    public boolean isFocused() {
        return focused;
    }

    @Override
    public String getTag() {
        // Returns uniqueKey, which is null until setUniqueKey is called.
        return uniqueKey;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    @Override
    public Rect getBounds() {
        if (layout != null) {
            // CardPosition keeps width, height, x and y in left, top, right and bottom, so the
            // rect spans x to x+width and y to y+height; for example, position [300, 200, 40, 60]
            // gives Rect(40, 60, 340, 260).
            return new Rect(layout.right, layout.bottom, layout.left + layout.right, layout.top + layout.bottom);
        }
        // Without a layout an empty Rect is returned.
        return new Rect();
    }

    public boolean hasValidContent() {
        if (card == null) {
            return false;
        }
        // Rows of type 6, 3 or 5 and cards in the three player styles need titleType 1 and a
        // title; otherwise type 4 accepts any card, and every other case also needs recommandInfo.
        // A card after CardItem.resetStatus has titleType 0, so it passes only through the rowType
        // 4 branch.
        if (rowType == 6 || rowType == 3 || rowType == 5
                || "smallVideoNoList".equals(card.styleType) || "smallVideoList".equals(card.styleType)
                || "playerListLayout".equals(card.styleType)) {
            if(card.titleType != 1 || TextUtils.isEmpty(card.title)){
                return false;
            }
        }else if (rowType == 4) {
        } else if(card.titleType != 1 || TextUtils.isEmpty(card.title) || TextUtils.isEmpty(card.recommandInfo)){
            return false;
        }
        return true;
    }

    public boolean isSticky() {
        return false;
    }

    public boolean needsMessageRedPoint() {
        if (card != null && "accountMessagelayout".equals(card.styleType) && card.unreadCount > 0) {
            Logger.getInstance().log("converDataToStyleType", "needShowRedPointMessage");
            return true;
        }
        return false;
    }

    public boolean needsUpdateRedPoint() {
        if (card != null && "settinglayout".equals(card.styleType)) {
            Logger.getInstance().log("needShowRedPointUpdate", "hasNewVersion :" + card.hasNewVersion);
            if (card.hasNewVersion) {
                return true;
            }
        }
        return false;
    }

    public boolean isAccountMessage() {
        if (card != null && "accountMessagelayout".equals(card.styleType)) {
            return true;
        }
        return false;
    }

    public boolean isSettingLayout() {
        return (card != null && "settinglayout".equals(card.styleType));
    }

    public boolean hasTagIcon() {
        return (card != null && !TextUtils.isEmpty(card.tagIconCode));
    }

    public boolean hasMarkCode() {
        return (card != null && !TextUtils.isEmpty(card.markCode));
    }

    public boolean hasUpdateInfo() {
        if (card != null) {
            // updateInfoType 1 alone is not enough; programInfo must also be non-empty.
            return card.updateInfoType == 1 && !TextUtils.isEmpty(card.programInfo);
        }
        return false;
    }

    @Override
    public int getPreviewTopLength() {
        return previewTopLength;
    }

    @Override
    public int getPreviewBottomLength() {
        return previewBottomLength;
    }

    @Override
    public int getPreviewLeftLength() {
        return previewLeftLength;
    }

    @Override
    public int getPreviewRightLength() {
        return previewRightLength;
    }

    public void setPreviewTopLength(int previewTopLength) {
        this.previewTopLength = previewTopLength;
    }

    public void setPreviewBottomLength(int previewBottomLength) {
        this.previewBottomLength = previewBottomLength;
    }

    public void setPreviewLeftLength(int previewLeftLength) {
        this.previewLeftLength = previewLeftLength;
    }

    public void setPreviewRightLength(int previewRightLength) {
        this.previewRightLength = previewRightLength;
    }

    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
    }

    public int getGroupPosition() {
        return groupPosition;
    }
}
