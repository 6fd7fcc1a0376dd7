package com.iflytek.xiri.nlp;

import org.w3c.dom.Element;

/**
 * Holds only the country text of a location element; it stays "" when the tag is absent.
 */
public class TVChannel$Object$Location
{
	public String country ;					//msc-国家
	
	final TVChannel$Object owner;
	public TVChannel$Object$Location(TVChannel$Object owner, Element locationitem)
	{
		this.owner = owner;
		country  = "";
		if(locationitem.getElementsByTagName("country").getLength()>0)
			country =((Element)locationitem.getElementsByTagName("country").item(0)).getTextContent();
	}
}
