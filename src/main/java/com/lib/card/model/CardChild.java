/*
 * One posterImg image entry of a card, filled by CardItem.parseChildItems and shallow-copied by
 * clone.
 */
package com.lib.card.model;

public class CardChild implements Cloneable{
	public String childrenViewUrl;
	public int index;
	public int animationPosition;
	
	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
