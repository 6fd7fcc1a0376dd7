/*
 * Parses a card response whose "elements" array holds rows, building a CardRow for each and
 * indexing it by row code in insertion order, but only when status is 200. getCards flattens the
 * cards placed in each row's view items, while getCardsByCode returns that row's unplaced leftover
 * cards.
 */
package com.lib.card.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 卡片的响应
 */
public class CardResponse implements CardSource{
	public int status;
	//缓存时间
	public String cacheDate;
	public boolean cached;
	//卡片
	public LinkedHashMap<String, CardRow> rowsByCode = new LinkedHashMap<String, CardRow>();
	//CardResponse缓存所有卡片
	private ArrayList<CardItem> cardCache = new ArrayList<>();
	
	public CardResponse(String json) {
		parse(json);
	}

	@Override
	public void parse(String json) {
		try {
			JSONObject object = new JSONObject(json);
			status = object.optInt("status");
			if(status == 200){
				cacheDate = object.optString("cacheDate");
				JSONArray rows = object.optJSONArray("elements");
				for (int i = 0; i < rows.length(); i++) {
					CardRow row = new CardRow(rows.get(i).toString());
					// A repeated code replaces the earlier row but keeps the first one's place in
					// the LinkedHashMap order.
					rowsByCode.put(row.code, row);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ArrayList<CardItem> getCardsByCode(String code) {
		if(rowsByCode == null || rowsByCode.size() == 0 || TextUtils.isEmpty(code)){
			return null;
		}
		CardRow row = rowsByCode.get(code);
		return row == null ? null : row.getCards();
	}

	@Override
	public ArrayList<CardItem> getCards() {
		if(rowsByCode == null || rowsByCode.size() == 0){
			return null;
		}
		// The same cardCache list is cleared and refilled on every call, so a list returned
		// earlier changes with the next call.
		cardCache.clear();
		for (Map.Entry<String, CardRow> mapEntry : rowsByCode.entrySet()) {
			CardRow row = mapEntry.getValue();
			if(row.viewItems == null || row.viewItems.size() == 0){
				continue;
			}
			for(CardViewItem item : row.viewItems){
				if(item != null){
					cardCache.add(item.card);
				}
			}
		}
		return cardCache;
	}

}
