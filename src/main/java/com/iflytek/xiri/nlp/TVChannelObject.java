/*
 * Parses one object element of a TVChannel result into flat search fields, a list of categories
 * and a list of datetime entries, then turns those datetimes into query bounds. Each datetime
 * element becomes a TVChannelObjectDatetime; the getters read index 0 as the start and index 1 as
 * the end. The *Tip getters return the original date or time text, while getStartTime and
 * getEndTime build "yyyy-MM-dd HH:mm:ss" strings. getEndTime relies on getStartDate, getEndDate
 * and getStartTime, so all three share the same index rules.
 */
package com.iflytek.xiri.nlp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads program search fields from an object element; each string field defaults to "", and the
 * two lists stay null when their tags are missing.
 */
public class TVChannelObject
{
	public String name ;						//影视
	public String actor ;						//影视-演员
	public String director ;					//影视-导演
	public String season ;					//影视-季节
	public String episode ;					//影视-第集
	public String tvchannel ;				//影视-频道
	public String popularity ;				//影视-流行度
	public String location ;					//影视-国家
	public String time_func ;				//影视-时间/功能
	public String definition ;				//影视-清晰度
	public String decade ;					//影视-年代
    public String channelid;            //影视-频道ID

	/**
	 * Null when the element has no category tag; otherwise holds every category text at any depth,
	 * in document order.
	 */
	public List categoryList ;//影视-类别
	/**
	 * Holds TVChannelObjectDatetime entries; null when there is no datetime tag, and never empty
	 * once it has been created.
	 */
	public List datetimeList ;            //影视-日期/时间

	/**
	 * The TVChannel this object was parsed for, fixed at construction.
	 */
	final TVChannel owner;
	public TVChannelObject(TVChannel owner, Element objectitem)
	{
		this.owner = owner;
		// Every string starts as "" so that a missing tag never leaves null in a field.
		name  = "";
		actor  = "";
		director  = "";
		season  = "";
		episode  = "";
		tvchannel  = "";
		popularity  = "";
		location  = "";
		time_func  = "";
		definition  = "";
		decade  = "";
        channelid = "";

		if(objectitem.getElementsByTagName("actor").getLength()>0)
			actor  =((Element)objectitem.getElementsByTagName("actor").item(0)).getTextContent();
        // Host and then dubber are used only when no actor was found, so actor holds the first
        // non-empty one of the three.
        if("".equals(actor) && objectitem.getElementsByTagName("hoster").getLength()>0)
            actor  =((Element)objectitem.getElementsByTagName("hoster").item(0)).getTextContent();
        if("".equals(actor) && objectitem.getElementsByTagName("dubber").getLength()>0)
            actor  =((Element)objectitem.getElementsByTagName("dubber").item(0)).getTextContent();
        // Every category is kept, not only the first, so callers can see all of them.
        if(objectitem.getElementsByTagName("category").getLength()>0)
        {
        	if(categoryList == null )
        		categoryList = new ArrayList<Object>();
        	NodeList categorylist = objectitem.getElementsByTagName("category");        	
        	for (int i = 0; i < categorylist.getLength(); i++)
        	{
	            Element categoryitem = (Element)categorylist.item(i);
	            categoryList.add(categoryitem.getTextContent());
        	}
        }
		if(objectitem.getElementsByTagName("director").getLength()>0)
			director  =((Element)objectitem.getElementsByTagName("director").item(0)).getTextContent();
		if(objectitem.getElementsByTagName("episode").getLength()>0)
			episode  =((Element)objectitem.getElementsByTagName("episode").item(0)).getTextContent();
		// getNameTip returns this value unchanged.
		if(objectitem.getElementsByTagName("name").getLength()>0)
			name  =((Element)objectitem.getElementsByTagName("name").item(0)).getTextContent();
		if(objectitem.getElementsByTagName("popularity").getLength()>0)
			popularity  =((Element)objectitem.getElementsByTagName("popularity").item(0)).getTextContent();
		if(objectitem.getElementsByTagName("season").getLength()>0)
			season  =((Element)objectitem.getElementsByTagName("season").item(0)).getTextContent();
		// The value "queried" read here is filtered out later by getTvChannelTip.
		if(objectitem.getElementsByTagName("tvchannel").getLength()>0)
			tvchannel  =((Element)objectitem.getElementsByTagName("tvchannel").item(0)).getTextContent();
		// Only the country inside the first location element is kept.
		if(objectitem.getElementsByTagName("location").getLength()>0)
		{
			Element locationitem =(Element)objectitem.getElementsByTagName("location").item(0);
			if(locationitem.getElementsByTagName("country").getLength()>0)
				location  =((Element)locationitem.getElementsByTagName("country").item(0)).getTextContent();
		}
		if(objectitem.getElementsByTagName("time_func").getLength()>0)
			time_func  =((Element)objectitem.getElementsByTagName("time_func").item(0)).getTextContent();
		if(objectitem.getElementsByTagName("definition").getLength()>0)
			definition  =((Element)objectitem.getElementsByTagName("definition").item(0)).getTextContent();
		if(objectitem.getElementsByTagName("decade").getLength()>0)
			decade  =((Element)objectitem.getElementsByTagName("decade").item(0)).getTextContent();
        if(objectitem.getElementsByTagName("channel_id").getLength()>0)
            channelid  =((Element)objectitem.getElementsByTagName("channel_id").item(0)).getTextContent();

        // Each datetime element becomes one entry: index 0 is the start and index 1 the end of a
        // range.
        if(objectitem.getElementsByTagName("datetime").getLength()>0)
        {
        	if(datetimeList == null)
        		datetimeList = new ArrayList<Object>();
        	
        	NodeList datetimelist = objectitem.getElementsByTagName("datetime");
        	for (int i = 0; i < datetimelist.getLength(); i++)
        	{
	            Element datetimeitem = (Element)datetimelist.item(i);
	            // Each entry keeps this object as its owner.
	            datetimeList.add(new TVChannelObjectDatetime(this,datetimeitem));
        	}
        }
	}

	/**
	 * True only when both a start and an end datetime are present.
	 */
	public boolean isDateDuration()
	{
		// With only one datetime the object names a single day or moment, and getEndTime handles
		// that case separately.
		return datetimeList != null && datetimeList.size() > 1;
	}
	/**
	 * The null test still matters because the public field can be reassigned after parsing.
	 */
	public String getTvChannelTip()
	{
		// A channel value of "queried" marks a question rather than a channel name, so it yields
		// no tip.
		return (tvchannel != null && !"queried".equals(tvchannel)) ?  tvchannel : "";
	}

	public String getNameTip()
	{
		return name;
	}
	/**
	 * Throws if the list exists but is empty, because get(0) is read without a size check.
	 */
	public String getStartDate()
	{
		// The null test on date matters only if the public field was changed, because the parser
		// stores "" for a missing date.
		return datetimeList != null
				&& ((TVChannelObjectDatetime)datetimeList.get(0)).date != null ?
				((TVChannelObjectDatetime)datetimeList.get(0)).date : "";
	}
	public String getStartDateTip()
	{
		// Gives the original date text rather than the normalized one, or "" when there is no
		// datetime.
		return datetimeList != null && datetimeList.size() > 0 ?
				((TVChannelObjectDatetime)datetimeList.get(0)).date_orig : "";
	}
	public String getEndDate()
	{
		// Needs a second entry, so a single datetime gives "" here even though getEndTime then
		// derives an end from the start.
		return datetimeList != null && datetimeList.size() >= 2
				&& ((TVChannelObjectDatetime)datetimeList.get(1)).date != null ?
				((TVChannelObjectDatetime)datetimeList.get(1)).date : "";
	}

	public String getEndDateTip()
	{
		return datetimeList != null && datetimeList.size() > 1 ?
				((TVChannelObjectDatetime)datetimeList.get(1)).date_orig : "";
	}

	/**
	 * The time tips follow the same index rule as the date tips: entry 0 for the start and entry 1
	 * for the end.
	 */
	public String getStartTimeTip()
	{
		return datetimeList != null && datetimeList.size() > 0 ?
				((TVChannelObjectDatetime)datetimeList.get(0)).time_orig : "";
	}

	public String getEndTimeTip()
	{
		return datetimeList != null && datetimeList.size() > 1 ?
				((TVChannelObjectDatetime)datetimeList.get(1)).time_orig : "";
	}

	/**
	 * A date that starts with "0000" counts as not a real date and gives "". A missing time
	 * defaults to midnight, for example "2015-03-01 00:00:00".
	 */
	public String getStartTime()
	{
	    // Example: date "2015-03-01" with time "20:30:00" gives "2015-03-01 20:30:00".
	    boolean dateCorrect;
        String STSREALDATE = "0000";
		String Start_Time ="" ;
		// get(0) throws on an empty list; only a null list returns "".
		if(datetimeList != null && datetimeList.get(0) != null ) {
            TVChannelObjectDatetime Date_Time = ((TVChannelObjectDatetime) datetimeList.get(0));
            dateCorrect = !Date_Time.date.startsWith(STSREALDATE) ;

			if(!dateCorrect)
				Start_Time ="";
			else if ((Date_Time.time !=null) && !("".equals( Date_Time.time)))
                Start_Time = Date_Time.date+" "+Date_Time.time ;
			else Start_Time = Date_Time.date+" 00:00:00" ;
		}
		return Start_Time;
	}

	/**
	 * Gives the end of the queried range as "yyyy-MM-dd HH:mm:ss", or "" when there is no datetime
	 * or the date cannot be parsed.
	 */
	public String getEndTime()
	{
		String End_Time = "";
		// A null list means there was no datetime tag, so there is no end to give.
		if (datetimeList == null)
			return End_Time;

		if ( datetimeList.size() > 1)
		{
            // The second entry is the explicit end of a range.
            TVChannelObjectDatetime Date_Time = ((TVChannelObjectDatetime) datetimeList.get(1));
            String STSREALDATE = "0000";
            boolean dateCorrect = !Date_Time.date.startsWith(STSREALDATE) ;

            if(!dateCorrect)
                return "";

			// An end time of 24:00:00 or no end time becomes midnight of the following day: an end
			// date of 2015-03-01 gives "2015-03-02 00:00:00".
			if ((Date_Time.time != null) && (!Date_Time.time.equals("24:00:00")) && !("".equals(Date_Time.time)))
				End_Time = Date_Time.date + " " + Date_Time.time;
			else {


                // parse(String) reads from the start of the text and ignores anything after the
                // day, and the same pattern formats the result.
                SimpleDateFormat format = new SimpleDateFormat(
                        "yyyy-MM-dd");
                Calendar calendar = Calendar.getInstance();
                try
                {
                    // getEndDate returns the date of entry 1, which is the entry checked above.
                    calendar.setTime(format.parse(getEndDate()));
                    // Calendar.add rolls over the month and year, so 2015-12-31 becomes
                    // 2016-01-01.
                    calendar.add(Calendar.DATE, 1);
                    End_Time = format.format(calendar.getTime())
                            + " 00:00:00";
                } catch (ParseException e)
                {
                    // On a parse failure End_Time stays "", and that is what the method returns.
                    e.printStackTrace();
                }
            }
		}
        else if(datetimeList.size() > 0)
        {
            // With a single datetime that has a time, the range is one point in time, so the end
            // equals the start.
            if(((TVChannelObjectDatetime)datetimeList.get(0)).time != null && !"".equals(  ((TVChannelObjectDatetime)datetimeList.get(0)).time )) {
                // Example: a single datetime 2015-03-01 20:00:00 gives that same value for both
                // start and end.
                return getStartTime();
            }
            else {
                // Uses the same "0000" rejection as getStartTime, so a date rejected there gives
                // no end either.
                if (getStartDate().startsWith("0000"))
                    return "";

                // With a single date and no time, the range covers that whole day and ends at the
                // next midnight.
                SimpleDateFormat format = new SimpleDateFormat(
                        "yyyy-MM-dd");
                Calendar calendar = Calendar.getInstance();
                try {
                    // Example: 2015-03-01 alone gives a start of 2015-03-01 00:00:00 and an end of
                    // 2015-03-02 00:00:00.
                    calendar.setTime(format.parse(getStartDate()));
                    calendar.add(Calendar.DATE, 1);
                    End_Time = format.format(calendar.getTime())
                            + " 00:00:00";
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        }

		return End_Time;
	}
}
