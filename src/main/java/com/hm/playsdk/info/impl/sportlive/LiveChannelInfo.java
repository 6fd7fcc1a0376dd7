/*
 * Live channel play info, adding a channel type and channel sid.
 */
package com.hm.playsdk.info.impl.sportlive;

import com.hm.playsdk.info.base.BasePlayInfo;

public class LiveChannelInfo extends BasePlayInfo {
    public String channelType;
    public String channelSid;
}
