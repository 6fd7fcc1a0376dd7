/*
 * Parses one row: each "items" entry becomes a single-item CardItem stamped with the row's code,
 * alg and biz, and each layout position is paired with the card at the same index into a
 * CardViewItem. Cards beyond the number of positions stay in pendingCards, which getCards returns;
 * restoreCards puts the placed cards back in front of them, in their original order.
 */
package com.lib.card.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardRow implements CardSource {
	public String title;
	public String code;
	public String biz;
	public String alg;
	public JSONObject layout;
	/** The row as parsed, for comparing two responses row by row. */
	public JSONObject json;
	public ArrayList<CardViewItem> viewItems = new ArrayList<CardViewItem>();
	private ArrayList<CardItem> pendingCards = new ArrayList<CardItem>();
	private ArrayList<CardItem> usedCards = new ArrayList<CardItem>();

	public CardRow(String json) {
		parse(json);
	}
	
	@Override
	public void parse(String json) {
		try {
			JSONObject object = new JSONObject(json);
			this.json = object;
			title = object.optString("title");
			code = object.optString("code");
			biz = object.optString("biz");
			alg = object.optString("alg");
			layout = object.optJSONObject("layout");
			JSONArray layoutArray = layout.optJSONArray("items");

			JSONArray cardsArray = object.optJSONArray("items");
			for (int i = 0; i < cardsArray.length(); i++) {
				CardItem cardLayoutInfo = new CardItem(cardsArray.get(i).toString(), true);
				cardLayoutInfo.code = code;
				cardLayoutInfo.alg = alg;
				cardLayoutInfo.biz = biz;
				pendingCards.add(cardLayoutInfo);
			}
			ArrayList<CardPosition> lays = new ArrayList<CardPosition>();

			usedCards.clear();
			for (int i = 0; i < layoutArray.length(); i++) {
				CardPosition layoutData = new CardPosition(layoutArray.get(i).toString());
				lays.add(layoutData);
				// Example: 5 items and 3 positions give 3 view items, and after removeAll
				// pendingCards keeps items 4 and 5.
				if(i < pendingCards.size()){
					// rowType 0 and groupIndex -1 give the card a groupIndex of 0 and the view
					// item an index of -1.
					CardViewItem viewItem = new CardViewItem(layoutData, pendingCards.get(i), 0, -1);
					usedCards.add(pendingCards.get(i));
					viewItems.add(viewItem);
				}
			}
			pendingCards.removeAll(usedCards);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void restoreCards(){
		pendingCards.addAll(0, usedCards);
	}

	@Override
	public ArrayList<CardItem> getCards() {
		return pendingCards;
	}
}
