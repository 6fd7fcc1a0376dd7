/*
 * Parses one module of a row from JSON into positioned CardViewItems. Each item pairs a layout
 * position with a card from signGroups. Parsing also records where player-list and small-video
 * cards sit. Modules of dataType 1 skip item parsing and get their cards later through mergeCache
 * from a cached CardRow. setPosition pushes one position to every element.
 */
package com.app.launcher.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.app.launcher.data.LauncherDataHelper;
import com.lib.card.model.CardItem;
import com.lib.card.model.CardPosition;
import com.lib.card.model.CardRow;
import com.lib.card.model.CardViewItem;
import com.lib.card.model.ModuleInfo;
import com.lib.card.model.TableDataHelper;
import com.lib.service.Logger;
import com.lib.util.CollectionUtils;

public class RecommendContentInfo extends ModuleInfo {

    /**
     * The row's actionType, passed in by TableItemInfo. When the module has no layout items,
     * "button" selects the single-card path.
     */
    private String displayType;

    private ArrayList<Integer> indexes = new ArrayList<>();

    private int position2;

    public RecommendContentInfo() {
    }

    public RecommendContentInfo(ModuleInfo module) {
        super(module);
    }

    /**
     * parentCode is set before parsing because every card copies it into displayText.
     */
    public RecommendContentInfo(String itemContent, String displayType, String code) {
        this.displayType = displayType;
        this.parentCode = code;
        parseFromJson(itemContent);
    }

    @Override
    protected void parseFromJson(String itemContent) {
        try {
            JSONArray signGroups;
            JSONObject jsonObject = new JSONObject(itemContent);
            this.title = jsonObject.optString("title");
            this.size = jsonObject.optInt("size");
            this.code = jsonObject.optString("code");
            this.dataType = TableDataHelper.getInstance().getDataType(jsonObject.optString("dataType"));
            this.showTitle = jsonObject.optInt("showTitle");
            if (dataType != 1) {  // 不是大数据推荐
                JSONArray items = null;
                JSONObject layout = jsonObject.optJSONObject("layout");
                if (layout != null) {
                    this.shapeType = TableDataHelper.getInstance().getShapeType(layout.optString("shapeType"));
                    items = layout.optJSONArray("items");
                }
                signGroups = jsonObject.optJSONArray("signGroups");
                if (items != null) {
                    for (int i = 0; i < items.length(); i++) {
                        CardPosition position = new CardPosition(items.get(i).toString());
                        CardItem card = null;
                        // Layout slots beyond the number of sign groups get a placeholder card
                        // from CardItem(true); card numbers start at 1. Example: 4 items and 3
                        // signGroups give cards 1 to 3 plus one placeholder at index 3.
                        if (signGroups.length() > i) {
                            card = new CardItem(signGroups.get(i).toString(), false, i + 1, this.shapeType);
                        } else {
                            card = new CardItem(true);
                        }
                        card.code = this.code;
                        card.displayText = parentCode;
                        if (CollectionUtils.isEmpty(card.subCards) == false) {
                            for (CardItem subItem : card.subCards) {
                                subItem.code = this.code;
                                subItem.displayText = parentCode;
                            }
                        }
                        CardViewItem viewItem = new CardViewItem(position, card, this.shapeType, i);
                        elements.add(viewItem);
                        // playerListIndex keeps the first playerListLayout index. smallVideoCount
                        // takes the top of the last smallVideoList position.
                        if ("playerListLayout".equals(card.styleType)) {
                            if (playerListIndex == -1) {
                                playerListIndex = i;
                            }
                        } else if ("smallVideoList".equals(card.styleType)) {
                            smallVideoCount = position.top;
                        }
                    }
                    // Called once after the loop, when every element and playerListIndex are in
                    // place.
                    mergePlayerListItems();
                } else if ("button".equals(displayType)) {
                    if (signGroups != null && signGroups.length() > 0) {
                        // A button module keeps only the first sign group, with a null position
                        // and -1 for both shape and index.
                        CardViewItem viewItem = new CardViewItem(null, new CardItem(signGroups.get(0).toString(), false, 1, this.shapeType), -1, -1);
                        elements.add(viewItem);
                    }
                }
            }
        } catch (Exception e) {
            Logger.getInstance().log("RecommendContentInfo", "parserRecommendContentInfo Exception");
            e.printStackTrace();
        }
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Acts only for dataType 1 with a non-empty row. It appends the cached view items, takes the
     * row's title and code, and saves the row's cards under that code through LauncherDataHelper.
     * A second call appends the items again.
     */
    public void mergeCache(CardRow query) {
        if (dataType == 1 && query.viewItems != null && query.viewItems.size() > 0) {
            elements.addAll(query.viewItems);
            this.title = query.title;
            this.code = query.code;

            ArrayList<CardItem> cards = new ArrayList<>();
            for (CardViewItem viewItem : query.viewItems) {
                cards.add(viewItem.card);
            }
            LauncherDataHelper.getInstance().saveConsumptionCardsByCode(query.code, cards);
        }


    }

    /**
     * Stores the position and applies it to each element already present; elements added later do
     * not receive it.
     */
    public void setPosition(int position) {
        this.position2 = position;
        if (elements != null && elements.size() > 0) {
            for (CardViewItem element : elements) {
                element.setPosition(position2);
            }
        }
    }

    public int getPosition() {
        return position2;
    }

    public ArrayList<Integer> getIndexes() {
        return indexes;
    }
}
