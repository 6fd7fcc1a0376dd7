/*
 * Reads the first operation, queried and channel texts found anywhere below an action element into
 * public fields, each left as "" when its tag is absent; Video uses operation to choose lookback
 * and forwards it to on-demand search.
 */
package com.iflytek.xiri.nlp;

import org.w3c.dom.Element;

public class VideoAction {
	final Video video;
	public String operation;
	public String queried;
	public String channel;

	public VideoAction(Video video, Element elem) {
		this.video = video;
		this.operation = "";
		this.queried = "";
		this.channel = "";

		if (elem.getElementsByTagName("operation").getLength() > 0) {
			this.operation = ((Element) elem
					.getElementsByTagName("operation").item(0))
					.getTextContent();
		}
		
		if (elem.getElementsByTagName("queried").getLength() > 0) {
			this.queried = ((Element) elem
					.getElementsByTagName("queried").item(0))
					.getTextContent();
		}
		
		if (elem.getElementsByTagName("channel").getLength() > 0) {
			this.channel = ((Element) elem
					.getElementsByTagName("channel").item(0))
					.getTextContent();
		}
	}
}
