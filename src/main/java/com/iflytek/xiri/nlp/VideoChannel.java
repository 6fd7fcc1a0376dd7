/*
 * Reads a channel element: the text of every name descendant, in document order, into namelist,
 * plus the first category and channel_id texts.
 */
package com.iflytek.xiri.nlp;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class VideoChannel {
	final Video video;
	public ArrayList namelist;
	public String category;
	public String id;

	public VideoChannel(Video video, Element elem) {
		this.video = video;
		// namelist stays null rather than empty when there is no name tag, so readers must check
		// for null.
		this.namelist = null;
		this.category = "";
		this.id = "";

		if (elem.getElementsByTagName("name").getLength() > 0) {
			this.namelist = new ArrayList();
			for (int i = 0; i < elem.getElementsByTagName("name")
					.getLength(); i++) {
				this.namelist.add(elem.getElementsByTagName("name").item(i)
						.getTextContent());
			}
		}

		if (elem.getElementsByTagName("category").getLength() > 0) {
			this.category = ((Element) elem.getElementsByTagName("category")
					.item(0)).getTextContent();
		}

		if (elem.getElementsByTagName("channel_id").getLength() > 0) {
			this.id = ((Element) elem.getElementsByTagName("channel_id").item(0))
					.getTextContent();
		}
	}
}
