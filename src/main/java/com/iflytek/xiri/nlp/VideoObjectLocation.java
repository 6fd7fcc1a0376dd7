/*
 * Keeps the text of the first country element found below a location element in country, or ""
 * when none exists.
 */
package com.iflytek.xiri.nlp;

import org.w3c.dom.Element;

public class VideoObjectLocation {
	final VideoObject videoObject;
	public String country;

	public VideoObjectLocation(VideoObject videoObject, Element elem) {
		this.videoObject = videoObject;
		this.country = "";

		if (elem.getElementsByTagName("country").getLength() > 0)
			this.country = ((Element) elem.getElementsByTagName("country")
					.item(0)).getTextContent();
	}
}
