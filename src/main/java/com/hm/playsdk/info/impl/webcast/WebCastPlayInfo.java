/*
 * Holds the webcast detail fields on top of BasePlayInfo, and WebCastPlayInfoRequester accepts a
 * detail response only when its data is of this type.
 */
package com.hm.playsdk.info.impl.webcast;

import android.support.annotation.Keep;

import com.hm.playsdk.info.base.BasePlayInfo;

@Keep
public class WebCastPlayInfo extends BasePlayInfo {

    public String discribe = "";
    public String source;
    public int needPay;
    public String subSortName;
    public String year;
    public String startTime = "";
    public String endTime = "";
    public int playStatus;
    public String liveType = "";
    public String anchorName;
}
