/*
 * Holds the first date, date_orig, time and time_orig texts of one datetime element, each "" when
 * its tag is missing; VideoObject turns date and time into service values and uses the _orig texts
 * in the spoken summary.
 */
package com.iflytek.xiri.nlp;

import org.w3c.dom.Element;

public class VideoObjectDatetime {
	final VideoObject videoObject;
	public String date = "";
	public String date_orig = "";
	public String time = "";
	public String time_orig = "";

	public VideoObjectDatetime(VideoObject videoObject, Element datetime) {
		this.videoObject = videoObject;
		this.date = "";
		this.date_orig = "";
		this.time = "";
		this.time_orig = "";

		// getElementsByTagName searches every depth, so a matching tag nested further down is also
		// picked up.
		if (datetime.getElementsByTagName("date").getLength() > 0) {
			this.date = ((Element) datetime.getElementsByTagName("date").item(0)).getTextContent();
		}

		if (datetime.getElementsByTagName("date_orig").getLength() > 0) {
			this.date_orig = ((Element) datetime
					.getElementsByTagName("date_orig").item(0)).getTextContent();
		}

		if (datetime.getElementsByTagName("time").getLength() > 0) {
			this.time = ((Element) datetime.getElementsByTagName("time").item(
					0)).getTextContent();
		}

		if (datetime.getElementsByTagName("time_orig").getLength() > 0) {
			this.time_orig = ((Element) datetime
					.getElementsByTagName("time_orig").item(0)).getTextContent();
		}
	}
}
