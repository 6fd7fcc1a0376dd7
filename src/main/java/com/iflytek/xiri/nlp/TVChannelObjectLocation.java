/*
 * Reads the country of one location element into a public field for its owning TVChannelObject.
 */
package com.iflytek.xiri.nlp;

import org.w3c.dom.Element;

/**
 * Holds only the country text of a location element; it stays "" when the tag is absent.
 */
public class TVChannelObjectLocation
{
	public String country ;					//msc-国家
	
	/**
	 * The parent object, fixed at construction.
	 */
	final TVChannelObject owner;
	public TVChannelObjectLocation(TVChannelObject owner, Element locationitem)
	{
		this.owner = owner;
		country  = "";
		if(locationitem.getElementsByTagName("country").getLength()>0)
			country =((Element)locationitem.getElementsByTagName("country").item(0)).getTextContent();
	}
}
