/*
 * Ordered list of CardKey entries; clone copies each key into a fresh list, and two lists are
 * equal when they have the same size and their keys match pairwise under CardKey.equals.
 */
package com.lib.card.model;

import java.util.ArrayList;

public class CardItemList implements Cloneable {
	public ArrayList<CardKey> items = new ArrayList<>();

	@Override
	protected Object clone() throws CloneNotSupportedException {
		CardItemList list = (CardItemList) super.clone();
		list.items = new ArrayList<>();
		for (int i = 0; i < items.size(); i++) {
			CardKey newInfo = (CardKey)items.get(i).clone();
			list.items.add(newInfo);
		}
		return list;
	}

	@Override
	public boolean equals(Object obj) {
		boolean equal = false;
		if(items.equals(((CardItemList)obj).items)){
			equal = true;
		}
		return equal;
	}
}
