/*
 * Holds one datetime element of a TVChannelObject: the normalized date and time that getStartTime
 * and getEndTime join into "yyyy-MM-dd HH:mm:ss" text, and the original forms that the *Tip
 * getters return.
 */
package com.iflytek.xiri.nlp;

import org.w3c.dom.Element;

/**
 * Holds the normalized date and time and their original spoken forms for one datetime element;
 * each field defaults to "".
 */
public class TVChannelObjectDatetime
{
	public String date;
	public String date_orig;
	public String time;
	public String time_orig;
	
	/**
	 * The TVChannelObject whose datetime list holds this entry.
	 */
	final TVChannelObject owner;
	public TVChannelObjectDatetime(TVChannelObject owner, Element datetimeitem)
	{
		this.owner = owner;
		date = "";
		date_orig = "";
		time = "";
		time_orig = "";
		// Each lookup takes the first match at any depth below the element.
		if(datetimeitem.getElementsByTagName("date").getLength()>0)
			date =((Element) datetimeitem.getElementsByTagName("date").item(0)).getTextContent();
		if(datetimeitem.getElementsByTagName("date_orig").getLength()>0)
			date_orig =((Element) datetimeitem.getElementsByTagName("date_orig").item(0)).getTextContent();
		if(datetimeitem.getElementsByTagName("time").getLength()>0)
			time =((Element) datetimeitem.getElementsByTagName("time").item(0)).getTextContent();
		if(datetimeitem.getElementsByTagName("time_orig").getLength()>0)
			time_orig =((Element) datetimeitem.getElementsByTagName("time_orig").item(0)).getTextContent();
	}
}
