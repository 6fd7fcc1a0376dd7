/*
 * Contract shared by CardResponse and CardRow: parse a JSON string, then return cards.
 */
package com.lib.card.model;

import java.util.ArrayList;

public interface CardSource {
	public void parse(String data);
	public ArrayList<CardItem> getCards();
}
