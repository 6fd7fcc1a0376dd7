/*
 * Holds one live reservation as Serializable public fields. Every String defaults to an empty
 * string instead of null, and the times are held both as the text fields beginTime and endTime and
 * as the long startTimestamp and endTimestamp.
 */
package com.app.kids.program;

import java.io.Serializable;

/**
 * A reserved live program or channel show.
 */
public class LiveReservation implements Serializable {
    public String sid = "";
    public String title = "";
    public String contentType = "";
    public String imgUrl = "";
    public String score = "";
    public String channelCode = "";
    public String duration = "";
    public String status = "";
    public String beginTime = "";
    public String endTime = "";
    public String lookBackTime = "";
    public String tagName = "";
    public String playDate = "";
    public String liveCode = "";
    public String liveTime = "";
    public String liveInfo = "";
    public String liveChannel = "";
    public String liveStatus = "";
    public String parserName = "";
    public int liveType;
    /**
     * The timestamps and the int fields default to 0 when not set.
     */
    public long startTimestamp;
    public long endTimestamp;
    public int linkType;
    public String linkValue = "";
    public String extra = "";
}
