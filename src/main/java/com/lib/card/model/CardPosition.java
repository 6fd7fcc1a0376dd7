package com.lib.card.model;

import com.lib.service.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Slot read from a "position" array of four ints: width, height, x, y, kept in left, top, right and
 * bottom in that order (CardViewItem.getBounds turns them into a rectangle).
 */
public class CardPosition implements Cloneable {
	public int left,top;
	public int right,bottom;
	public int index;
	
	public CardPosition(){}
	
	public CardPosition(int l,int t,int r,int b) {
		this.right = r;
		this.bottom = b;
		this.left = l;
		this.top = t;
	}
	/**
	 * Bad JSON leaves all fields zero.
	 */
	public CardPosition(String json) {
		try {
			parse(new JSONObject(json));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void parse(JSONObject object) {
		try {
			index = object.optInt("index");
			// A missing "position" array is logged and leaves index set but the four edges zero.
			JSONArray position = object.getJSONArray("position");
			left = position.optInt(0);
			top = position.optInt(1);
			right = position.optInt(2);
			bottom = position.optInt(3);
		} catch (Exception e) {
			Logger.getInstance().log("CardLayoutInfo", "parserLayoutInfo Exception");
			e.printStackTrace();
		}
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
