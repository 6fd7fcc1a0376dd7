/*
 * Holds one live channel's play data: a look-back flag plus station, type, index and position
 * fields, all filled from the channel response.
 */
package com.hm.playsdk.info.impl.channel;

import com.hm.playsdk.info.base.BasePlayInfo;

/**
 * @Description: 直播信息
 */

public class ChannelLiveInfo extends BasePlayInfo {
  public boolean isLookBack;//是否支持回看
  public String type;
  public int index;
  public String positionCode;
  public String station;
  public String stationCode;
}
