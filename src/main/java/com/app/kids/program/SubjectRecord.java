/*
 * Holds one reservation record as Serializable public fields. All Strings start as empty strings,
 * so a field reads as null only if a caller assigns null. linkType, dateTime and updateTimeStamp
 * default to 0, and uploadSuccessFlag defaults to false.
 */
package com.app.kids.program;

import java.io.Serializable;

/**
 * A subject or program reservation (programReservation table and the subject collect parser).
 */
public class SubjectRecord implements Serializable {
    public String sid = "";
    public String title = "";
    public String imgUrl = "";
    public String score = "";
    public String contentType = "";
    public String linkValue = "";
    public String icon = "";
    public String iconCode = "";
    public String iconUrl = "";
    public String subscriptCode = "";
    public String subscriptUrl = "";
    public String extraInfo = "";
    public String location = "";
    public String programInfo = "";
    public String recInfo = "";
    public String markCode = "";
    public String supplyType = "";
    public String productCode = "";
    public String productName = "";
    public String updateTime = "";
    public String userId = "";
    public String parserName = "";
    public int linkType;
    public long dateTime;
    public long updateTimeStamp;
    public boolean uploadSuccessFlag;
}
