/*
 * Turns one module (a row) of JSON into a vector of CardViewItem elements, each pairing a
 * CardPosition with the CardItem at the same index. parseFromJson builds fixed types and reads
 * cards from "signGroups". parseWithClasses builds caller-given types by reflection and reads
 * cards from "contents". Both parsers end with mergePlayerListItems, which folds every player-list
 * card into one element placed where the first of them stood. The row-reuse callbacks read and
 * write position, and setIndex pushes the row's index down to each element.
 */
package com.lib.card.model;

import android.text.TextUtils;

import com.lib.service.Logger;
import com.lib.util.CollectionUtils;
import com.quadarix.rowreuse.data.RowData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModuleInfo implements RowData, Cloneable {

    /**
     * One element per layout item, in order, until the player cards are replaced by their single
     * merged element.
     */
    public Vector<CardViewItem> elements = new Vector<CardViewItem>();
    public String title;
    public int size;
    public String parentCode;
    public int shapeType;
    public String code;
    public int dataType;
    public int position;
    public int showTitle;
    /**
     * -1 means no player card has been seen; otherwise it holds the item index of the first one.
     */
    public int playerListIndex = -1;
    public String remark;
    public boolean enabled;
    /**
     * Holds the layout top of the last small-video card parsed; when nonzero, the merge uses it as
     * the merged card's top.
     */
    public int smallVideoCount;
    /** 2 puts a wider gap above the row on the home page. */
    public int rowStyle;
    private int index;

    public ModuleInfo() {

    }

    /**
     * Shares the source's elements vector rather than copying it. playerListIndex, remark, enabled
     * and smallVideoCount keep their defaults. A null source leaves every field at its default.
     */
    public ModuleInfo(ModuleInfo moduleInfo) {
        if (moduleInfo != null) {
            this.elements = moduleInfo.elements;
            this.title = moduleInfo.title;
            this.size = moduleInfo.size;
            this.parentCode = moduleInfo.parentCode;
            this.shapeType = moduleInfo.shapeType;
            this.code = moduleInfo.code;
            this.dataType = moduleInfo.dataType;
            this.position = moduleInfo.position;
            this.showTitle = moduleInfo.showTitle;
            this.rowStyle = moduleInfo.rowStyle;
            this.index = moduleInfo.index;
        }
    }

    /**
     * parentCode is set before parsing because the parser copies it into each card's displayText.
     */
    public ModuleInfo(String json, Class<? extends CardPosition> positionClass, Class<? extends CardItem> cardItemClass, String parentCode) {
        this.parentCode = parentCode;
        parseWithClasses(json, positionClass, cardItemClass);
    }

    /**
     * TableItemInfo.parseJson uses this fixed-type path and passes the tab's code as parentCode.
     */
    ModuleInfo(String json, String parentCode) {
        this.parentCode = parentCode;
        parseFromJson(json);
    }

    protected void parseFromJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            title = jsonObject.optString("title");
            size = jsonObject.optInt("size");
            JSONArray items = null;
            code = jsonObject.optString("code");
            String dataTypeTemp = jsonObject.optString("dataType");
            // Mapped codes: "recommand" gives 1; an empty or unknown value gives 0.
            dataType = TableDataHelper.getInstance().getDataType(dataTypeTemp);
            showTitle = jsonObject.optInt("showTitle");
            rowStyle = jsonObject.optInt("rowStyle");
            // 1: "recommand" data type
            if (dataType != 1) {
                // For any other data type, shapeType is resolved first because every card and
                // element built below receives it.
                JSONObject layoutObject = jsonObject.optJSONObject("layout");
                if (layoutObject != null) {
                    String shapeTypeStr = layoutObject.optString("shapeType");
                    shapeType = TableDataHelper.getInstance().getShapeType(shapeTypeStr);
                    items = layoutObject.optJSONArray("items");
                }

                // Cards pair with layout items by index. If there are 3 items but 2 signGroups,
                // index 2 gets the CardItem(true) placeholder.
                JSONArray contents = jsonObject.optJSONArray("signGroups");
                if (items != null) {
                    for (int i = 0; i < items.length(); i++) {
                        CardPosition layout = new CardPosition(items.get(i).toString());
                        CardItem item = null;
                        if (contents.length() > i) {
                            item = new CardItem(contents.get(i).toString(), false, i + 1, shapeType);
                        } else {
                            item = new CardItem(true);
                        }
                        // Every card, and every sub-card below, gets the module code and the tab's
                        // code, so its origin can be traced.
                        item.code = code;
                        item.displayText = parentCode;

                        if (!CollectionUtils.isEmpty(item.subCards)) {
                            for (CardItem subItem : item.subCards) {
                                subItem.code = code;
                                subItem.displayText = parentCode;
                            }
                        }

                        CardViewItem element = new CardViewItem(layout, item, shapeType, i);
                        elements.add(element);
                        // Only the first player card's index is kept. Each later small-video card
                        // overwrites smallVideoCount.
                        if (ContentConstants.LayoutNames.playerLayout.equals(item.styleType)) {
                            if (playerListIndex == -1) {
                                playerListIndex = i;
                            }
                        } else if (ContentConstants.LayoutNames.smallVideoLayout.equals(item.styleType)) {
                            smallVideoCount = layout.top;
                        }
                    }
                    // The merge runs only after every item is added, because it scans the full
                    // element list.
                    mergePlayerListItems();
                }

            }
        } catch (Exception e) {
            // Any parse exception is logged and swallowed. Fields read earlier keep their values,
            // and elements keeps whatever was added before the failure.
            Logger.getInstance().log("RecommendContentInfo", "parserRecommendContentInfo Exception");
            e.printStackTrace();
        }
    }

    /**
     * Collects every player card in order. The first one supplies left, right, bottom, groupIndex
     * and index, which are written onto all of them. A clone of the first card holds the whole
     * list as subCards, every separate player element is removed, and the holder is reinserted at
     * playerListIndex. For example, [A, P1, P2, B] with playerListIndex 1 becomes [A, merged, B].
     */
    protected void mergePlayerListItems() throws CloneNotSupportedException {
        ArrayList<CardItem> datas = new ArrayList<>();

        if (playerListIndex != -1) {
            int index = 0;
            int bottom = 0;
            int left = 0;
            int top = 0;
            int right = 0;
            int groupIndex = 0;
            int count = 0;
            int realIndex = playerListIndex;
            // Elements with a null card are skipped here and in the removal loop below.
            for (CardViewItem tempItem : elements) {
                if (tempItem.card != null && ContentConstants.LayoutNames.playerLayout.equals(tempItem.card.styleType)) {
                    count++;
                    if (count == 1) {
                        right = tempItem.layout.right;
                        bottom = tempItem.layout.bottom;
                        left = tempItem.layout.left;
                        groupIndex = tempItem.card.groupIndex;
                        index = tempItem.card.index;
                    }
                    // top is overwritten on every match, so it ends as the last player card's top.
                    top = tempItem.layout.top;
                    tempItem.card.groupIndex = groupIndex;
                    tempItem.card.index = index;
                    datas.add(tempItem.card);
                }
            }

            // With smallVideoCount 0 and a last player top of 3, the merged layout's top is 3.
            int t = smallVideoCount != 0 ? smallVideoCount : top;
            CardPosition layout = new CardPosition(left, t, right, bottom);
            // When called from the parsers, datas holds at least the card that set
            // playerListIndex.
            CardItem playerItem = datas.get(0);
            playerItem = (CardItem) playerItem.clone();
            playerItem.subCards = datas;
            CardViewItem element = new CardViewItem(layout, playerItem, shapeType, realIndex);
            // An explicit iterator is used so elements can be removed during the traversal without
            // a ConcurrentModificationException.
            Iterator<CardViewItem> iterator = elements.iterator();

            while (iterator.hasNext()) {
                CardViewItem cardViewItem = null;
                if ((cardViewItem = iterator.next()) != null && cardViewItem.card != null && ContentConstants.LayoutNames.playerLayout.equals(cardViewItem.card.styleType)) {
                    iterator.remove();
                }
            }
            // playerListIndex is the first player element, so nothing before it is removed; if the
            // index is still out of range, the merged element is dropped.
            if (realIndex <= elements.size() && realIndex >= 0) {
                elements.add(realIndex, element);
            }
        }

    }

    /**
     * Unlike parseFromJson, this path also fills elements for data type 1, reads "contents", and
     * stamps only the top-level cards. A missing public constructor makes reflection throw, which
     * is caught below like any other parse failure.
     */
    public void parseWithClasses(String json, Class<? extends CardPosition> positionClass, Class<? extends CardItem> cardItemClass) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            title = jsonObject.optString("title");
            size = jsonObject.optInt("size");
            JSONArray items = null;
            code = jsonObject.optString("code");
            String dataTypeTemp = jsonObject.optString("dataType");
            dataType = TableDataHelper.getInstance().getDataType(dataTypeTemp);
            showTitle = jsonObject.optInt("showTitle");
            rowStyle = jsonObject.optInt("rowStyle");
            JSONObject layoutObject = jsonObject.optJSONObject("layout");
            if (layoutObject != null) {
                String shapeTypeStr = layoutObject.optString("shapeType");
                shapeType = TableDataHelper.getInstance().getShapeType(shapeTypeStr);
                items = layoutObject.optJSONArray("items");
            }

            JSONArray contents = jsonObject.optJSONArray("contents");
            if (items != null) {
                for (int i = 0; i < items.length(); i++) {
                    // getConstructor finds public constructors only, so positionClass needs a
                    // public constructor taking a String; cardItemClass needs a public String
                    // constructor and a public no-argument one.
                    CardPosition layout = positionClass.getConstructor(String.class).newInstance(items.get(i).toString());
                    CardItem item;
                    if (contents.length() > i) {
                        item = cardItemClass.getConstructor(String.class).newInstance(contents.get(i).toString());
                    } else {
                        item = cardItemClass.getConstructor().newInstance();
                    }
                    item.code = code;
                    item.displayText = parentCode;
                    // groupIndex is 1-based, so the first item gets 1.
                    item.groupIndex = i + 1;
                    CardViewItem element = new CardViewItem(layout, item, shapeType, i);
                    elements.add(element);
                    if (ContentConstants.LayoutNames.playerLayout.equals(item.styleType)) {
                        if (playerListIndex == -1) {
                            playerListIndex = i;
                        }
                    } else if (ContentConstants.LayoutNames.smallVideoLayout.equals(item.styleType)) {
                        smallVideoCount = layout.top;
                    }
                }
                mergePlayerListItems();
            }
        } catch (Exception e) {
            Logger.getInstance().log("RecommendContentInfo", "parserRecommendContentInfo Exception");
            e.printStackTrace();
        }
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // super.clone copies the plain fields. Each element is cloned into a new vector, so
        // editing the copy's list does not touch this one.
        ModuleInfo module = (ModuleInfo) super.clone();
        module.elements = new Vector<CardViewItem>();

        CardViewItem elementInfo = null;
        for (int i = 0; i < elements.size(); i++) {
            elementInfo = (CardViewItem) elements.get(i).clone();
            module.elements.add(elementInfo);
        }

        return module;
    }

    /**
     * Returns null, not an empty list, when there are no elements, and skips null elements.
     */
    public ArrayList<CardItem> getCards() {
        if (elements == null || elements.size() == 0) {
            return null;
        }

        ArrayList<CardItem> cards = new ArrayList<>();

        for (int i = 0; i < elements.size(); i++) {
            CardViewItem element = elements.get(i);
            if (element != null) {
                cards.add(element.getCard());
            }
        }
        return cards;
    }

    /**
     * Row type and focus index share the position field, so setFocusIndex also changes what this
     * returns.
     */
    @Override
    public int getRowType() {
        return position;
    }

    /**
     * A title is shown only when showTitle is exactly 1 and title is non-empty.
     */
    public boolean isTitleShown() {
        return showTitle == 1 && !TextUtils.isEmpty(title);
    }

    @Override
    public void setFocusIndex(int index) {
        this.position = index;
    }

    @Override
    public List<CardViewItem> getItems() {
        // Hands out the live vector, so changes made by the caller affect this module.
        return elements;
    }

    /**
     * Stores the row index and passes it to each element as its group position.
     */
    public void setIndex(int index) {
        this.index = index;
        if (elements != null && elements.size() > 0) {
            for (CardViewItem item : elements) {
                item.setGroupPosition(index);
            }
        }
    }

    public int getIndex() {
        return index;
    }
}
