/*
 * Reads the first operation, queried and channel texts of one action element of a tvchannel result
 * into public strings for the owning TVChannel.
 */
package com.iflytek.xiri.nlp;

import org.w3c.dom.Element;

/**
 * Holds the operation, queried and channel texts of an action element; each stays "" when its tag
 * is absent.
 */
public class TVChannelAction
{
	public String operation ;
	public String queried ;
	public String channel;
	
	/**
	 * The TVChannel this action was parsed for, fixed at construction.
	 */
	final TVChannel owner;
	public TVChannelAction(TVChannel owner, Element actionitem)
	{
		this.owner = owner;
		// Defaults are set before parsing so that a missing tag leaves "" rather than null.
		operation = "";
		queried = "";
		channel = "";
		// getElementsByTagName searches all descendants, so a nested element with the same tag can
		// also match.
		if(actionitem.getElementsByTagName("operation").getLength()>0)
			operation = ((Element)actionitem.getElementsByTagName("operation").item(0)).getTextContent();
		if(actionitem.getElementsByTagName("queried").getLength()>0)
			queried = ((Element)actionitem.getElementsByTagName("queried").item(0)).getTextContent();
		if(actionitem.getElementsByTagName("channel").getLength()>0)
			channel = ((Element)actionitem.getElementsByTagName("channel").item(0)).getTextContent();

	}
}
