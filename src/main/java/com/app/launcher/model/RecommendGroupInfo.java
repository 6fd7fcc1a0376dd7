/*
 * Parses a list of recommendation cards from JSON and tags each card with the response's biz and
 * alg values. type picks the format. Type 2 reads recommendItems only when status is 200; any
 * other type reads items directly.
 */
package com.app.launcher.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.lib.card.model.CardItem;
import com.lib.card.model.CardSource;

public class RecommendGroupInfo implements CardSource, Cloneable {
    public int status;
    public ArrayList<CardItem> items;
    public String biz;
    public String alg;
    public long timestamp;
    public boolean needRefresh;
    public int type;

    public RecommendGroupInfo(String response, int type) {
        this.type = type;
        parse(response);
    }

    @Override
    public void parse(String response) {
        try {
            // items is reset first, so a failed parse leaves an empty list. With type 2 and a
            // status other than 200, array stays null and the exception this raises is caught,
            // leaving items empty.
            items = new ArrayList<>();
            JSONArray array = null;
            JSONObject object = new JSONObject(response);
            if (type == 2) {
                status = object.optInt("status");
                if (status == 200) {
                    biz = object.optString("biz");
                    alg = object.optString("alg");
                    array = object.optJSONArray("recommendItems");
                }
            } else {
                biz = object.optString("biz");
                alg = object.optString("alg");
                array = object.optJSONArray("items");
            }
            for (int i = 0; i < array.length(); i++) {
                Object item = array.get(i);
                CardItem cardInfo = new CardItem(item.toString(),true);
                cardInfo.biz = biz;
                cardInfo.alg = alg;
                items.add(cardInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ArrayList<CardItem> getCards() {
        // Returns null, not an empty list, when there are no cards.
        if (items == null || items.size() == 0) {
            return null;
        } else {
            return items;
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly. items is therefore replaced by a new list of cloned
        // cards, so the copy's cards are separate from the original's.
        RecommendGroupInfo info = (RecommendGroupInfo) super.clone();
        info.items = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            CardItem cardInfo = items.get(i);
            CardItem newCardInfo = (CardItem) cardInfo.clone();
            info.items.add(newCardInfo);
        }
        return info;
    }
}
