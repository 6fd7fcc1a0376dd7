/*
 * Finds the first element that holds only text under a result's object, so callers get the
 * recognised slot and its value for a given focus.
 */
package com.iflytek.xiri.nlp;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlProc {

	/**
	 * For the result whose focus is the given domain: {slot kind, display name}, i.e. the tag and
	 * text of the first non-empty element under its object. Both are "" when there is none.
	 */
	public static String[] getName(Document doc, String focus) {
		String[] name = new String[] { "", "" };
		NodeList results = doc.getElementsByTagName("result");
		for (int i = 0; i < results.getLength(); i++) {
			Element result = (Element) results.item(i);
			NodeList focusList = result.getElementsByTagName("focus");
			// The focus match is exact and case sensitive, unlike Map, which lower-cases the focus
			// before comparing.
			if (focusList.getLength() == 0 || !focus.equals(focusList.item(0).getTextContent()))
				continue;
			// Only the first result with a matching focus is examined; every path below returns,
			// so later results are never reached.
			NodeList objects = result.getElementsByTagName("object");
			if (objects.getLength() == 0)
				return name;
			NodeList all = ((Element) objects.item(0)).getElementsByTagName("*");
			for (int j = 0; j < all.getLength(); j++) {
				Node node = all.item(j);
				String text = node.getTextContent().trim();
				// An element whose first child is not an element counts as a leaf:
				// <object><name>X</name></object> gives {"name", "X"}. Because "*" lists
				// descendants in document order, the first such element wins.
				if (!(node.getFirstChild() instanceof Element) && text.length() > 0) {
					name[0] = node.getNodeName();
					name[1] = text;
					return name;
				}
			}
			return name;
		}
		return name;
	}
}
