/*
 * Parses a status-tagged JSON response into one RecommendGroupInfo per tag, kept in response
 * order, and serves all their cards as one flat list through CardSource. parse fills groupsByTag
 * and tags. getCards rebuilds the shared cards list from the groups on each call, and removeCards
 * drops the given cards from every group.
 */
package com.app.launcher.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import com.lib.card.model.CardItem;
import com.lib.card.model.CardSource;
import com.lib.service.Logger;
import com.lib.util.CollectionUtils;

public class AggregationInfo implements CardSource {
    public int status;
    public String cacheDate;
    public LinkedHashMap<String, RecommendGroupInfo> groupsByTag = new LinkedHashMap<>();
    public ArrayList<String> tags = new ArrayList<>();

    /**
     * Reused across getCards calls, so callers receive this same list, which the next call clears
     * and refills.
     */
    private ArrayList<CardItem> cards = new ArrayList<>();


    public AggregationInfo(String response) {
        parse(response);
    }

    @Override
    public void parse(String response) {
        try {
            JSONObject object = new JSONObject(response);
            status = object.optInt("status");
            cacheDate = object.optString("cacheDate");
            // Data is read only when status is 200; otherwise both collections keep their
            // contents. A missing data array or tag field throws and is caught, so groups parsed
            // before the failure stay. A repeated tag appears twice in tags but keeps only its
            // last group in groupsByTag.
            if (status == 200) {
                JSONArray data = object.optJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject dataObject = (JSONObject) data.get(i);
                    String tag = dataObject.getString("tag");
                    Logger.getInstance().log("BigDataAggregationInfo", "tag:" + tag);
                    tags.add(tag);
                    groupsByTag.put(tag, new RecommendGroupInfo(dataObject.toString(), LauncherConstants.LayoutTypes.layoutGrid));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public ArrayList<CardItem> getCards() {
        // Returns null, not an empty list, when no group was parsed.
        if (groupsByTag == null || groupsByTag.size() == 0) {
            return null;
        }
        cards.clear();
        for (String key : groupsByTag.keySet()) {
            RecommendGroupInfo info = groupsByTag.get(key);
            cards.addAll(info.items);
        }
        return cards;
    }

    public void removeCards(ArrayList<CardItem> items) {
        try {

            if (!CollectionUtils.isEmpty(items)) {
                for (CardItem cardInfo : items)
                    Logger.getInstance().log("BigDataAggregationInfo", "removeAll cardInfo" + cardInfo.title);
                for (String key : groupsByTag.keySet()) {
                    Logger.getInstance().log("BigDataAggregationInfo", "removeAll key" + key);
                    // removeAll matches cards by CardItem equality. Any exception during removal
                    // is caught and ignored.
                    groupsByTag.get(key).items.removeAll(items);
                }
            }
        } catch (Exception e) {
        }
    }
}
