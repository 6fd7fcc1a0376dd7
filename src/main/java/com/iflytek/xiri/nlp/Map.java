/*
 * Checks that a parsed result's focus is a map query, reads the first object's location elements
 * into a start and an end place, and passes them to NlpManager as the "from" and "to" extras of an
 * intent under the "$P(_MAP)" key. The context comes from the constructor and is used for both
 * NlpManager and XiriView.
 */
package com.iflytek.xiri.nlp;

import android.content.Context;
import android.content.Intent;

import com.iflytek.xiri.NLPHandler;
import com.iflytek.xiri.inside.tv.XiriView;
import com.iflytek.xiri.utility.MyLog;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Handles a "map" focus: the start and end places go to the "$P(_MAP)" processor; when no app
 * takes them, the user hears that the query is not supported.
 */
public class Map extends NLPHandler {
	private static final String TAG = "Map";
	/**
	 * Static, so each new instance replaces the context for every instance.
	 */
	public static Context mContext = null;

	public Map(Context context) {
		mContext = context;
	}

	/**
	 * Gives the text of the first matching descendant, or "" when the tag is absent, so callers
	 * compare with "" and never test for null.
	 */
	private static String text(Element parent, String tag) {
		NodeList list = parent.getElementsByTagName(tag);
		return list.getLength() > 0 ? list.item(0).getTextContent() : "";
	}

	public boolean onbegin(Document doc) {
		try {
			Element rootitem = (Element) doc.getElementsByTagName("result").item(0);
			String focus = text(rootitem, "focus");
			// Lower-cased so "Map" or "MAP" also match; an absent focus gives "" and returns
			// false.
			if (!"map".equals(focus.toLowerCase()))
				return false;
			String start = "";
			String end = "";
			NodeList objects = rootitem.getElementsByTagName("object");
			if (objects.getLength() > 0) {
				NodeList locations = ((Element) objects.item(0)).getElementsByTagName("location");
				// With one location it is the destination; with two, the first is the start.
				for (int i = 0; i < locations.getLength(); i++) {
					Element location = (Element) locations.item(i);
					String place = text(location, "poi");
					// A poi is preferred; the city is used only when the poi is absent or empty.
					if ("".equals(place))
						place = text(location, "city");
					// With three locations A, B, C: i=0 sets start to A, i=1 sets end to B, and
					// i=2 overwrites end with C, so the last one always wins as the end.
					if (locations.getLength() > 1 && i == 0)
						start = place;
					else
						end = place;
				}
			}
			MyLog.logD(TAG, "start=" + start + " end=" + end);
			Intent intent = new Intent();
			intent.putExtra("from", start);
			intent.putExtra("to", end);
			if (!NlpManager.getInstance(mContext).nlpProcess(intent, "$P(_MAP)")) {
				XiriView.getInstance(mContext).feedback("暂不支持地图查询功能", 4);
			}
			// True even when no processor takes the intent, because the user has already had
			// feedback.
			return true;
		} catch (Exception e) {
			// A missing result element reaches here as a NullPointerException from text(), and the
			// method returns false.
			e.printStackTrace();
			return false;
		}
	}
}
