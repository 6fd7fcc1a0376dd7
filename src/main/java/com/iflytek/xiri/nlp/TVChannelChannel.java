/*
 * Reads one channel object element of a tvchannel result into its list of names, its category and
 * its channel_id for the owning TVChannel; printf gives a one-line log summary of them.
 */
package com.iflytek.xiri.nlp;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * Holds the names, category and channel_id read from an object element of a tvchannel result.
 */
public class TVChannelChannel
{
    /**
     * Stays null when there is no name tag, never empty; callers test for null to detect "no
     * name".
     */
    public ArrayList namelist;
    public String category;
    public String id;

    /**
     * The TVChannel this channel was parsed for, fixed at construction.
     */
    final TVChannel owner;
    public TVChannelChannel(TVChannel owner, Element channelitem)
    {
        this.owner = owner;
        namelist = null;
        category = "";
        id = "";
        if (channelitem.getElementsByTagName("name").getLength()>0)
        {
            // Like the other tags, name matches at any depth below the element, so names nested
            // further down are collected too.
            namelist = new ArrayList();
            // Keeps every name in document order, so the first one is the primary name sent by
            // TVChannel.
            for(int i=0; i<channelitem.getElementsByTagName("name").getLength(); i++)
                namelist.add(channelitem.getElementsByTagName("name").item(i).getTextContent());
        }
        // Only the first category is kept here, while TVChannelObject collects every category.
        if (channelitem.getElementsByTagName("category").getLength()>0)
            category = ((Element)channelitem.getElementsByTagName("category").item(0)).getTextContent();
        if (channelitem.getElementsByTagName("channel_id").getLength()>0)
            id = ((Element)channelitem.getElementsByTagName("channel_id").item(0)).getTextContent();
    }

    /**
     * Builds a one-line summary for logging, for example "namelist size: 2  category: x id: 5".
     */
    public String printf()
    {
        String info = "";
        // A null list prints "null" instead of a size, so the log shows that the name tag was
        // missing.
        info += "namelist size: " + (namelist != null ? ("" + namelist.size()) : "null")  + "  category: " + category + " id: " + id;
        return info;
    }
}
