/*
 * Turns a channel-list JSON response into a ChannelLiveInfo wrapped in an EventResult. Only the
 * first entry of ChannelList is read, and each of its streamings becomes a PlaySource in the
 * info's play list. Any exception during parsing gives code -1 with a message instead of code 200
 * with data.
 */
package com.hm.playsdk.info.impl.channel;

import com.hm.playsdk.define.PlaySource;
import com.hm.playsdk.info.parser.AbstractPlayRequestParser;
import com.hm.playsdk.util.PlayUtil;
import com.lib.trans.event.http.EventResult;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 直播解析类
 */


public class ChannelLiveParser extends AbstractPlayRequestParser {
  @Override
  public EventResult<?> handResponse(JSONObject jsonObj) {
    EventResult object = new EventResult();
    try {
      // A missing ChannelList array or an empty one leaves nothing to read here, so a
      // NullPointerException is thrown and caught below, giving code -1.
      JSONObject obj = jsonObj.optJSONArray("ChannelList").optJSONObject(0);

      ChannelLiveInfo liveInfo = new ChannelLiveInfo();

      liveInfo.setPid(obj.optString("sid"));
      liveInfo.setTitle(obj.optString("station"));
      liveInfo.setSid(obj.optString("sid"));
      // Only the exact string "1" means look-back is supported; "0", "true" or a missing key all
      // give false.
      liveInfo.isLookBack = "1".equals(obj.optString("isLookBack"));
      liveInfo.type = obj.optString("type");
      liveInfo.index = obj.optInt("index");
      liveInfo.positionCode = obj.optString("positionCode");
      liveInfo.station = obj.optString("station");
      liveInfo.stationCode = obj.optString("stationCode");

      JSONArray streamList = obj.optJSONArray("streamings");
      liveInfo.getPlayList().clear();
      // A missing streamings array leaves the play list empty while the result still gets code
      // 200.
      for (int icode = 0; streamList != null && icode < streamList.length(); icode++) {
        PlaySource source = new PlaySource();
        JSONObject actionJson = streamList.optJSONObject(icode);
        source.setUrl(actionJson.optString("url"));
        source.setSource(actionJson.optString("sourceCode"));
        String tempSource = actionJson.optString("source");
        // Only the part before the first "_mtv" is kept, so "abc_mtv2" becomes "abc"; a source
        // without "_mtv" is kept whole.
        if (tempSource.contains("_mtv")) {
          tempSource = tempSource.substring(0, tempSource.indexOf("_mtv"));
          source.setSource(tempSource);
        } else {
          source.setSource(tempSource);
        }
        source.setBackupUrl(actionJson.optString("alias"));
        liveInfo.getPlayList().add(source);
      }

      object.code = 200;
      object.data = liveInfo;
    } catch (Exception e) {
      PlayUtil.errorLog("channellive parseLiveInfo Exception :" + e.toString());
      object.code = -1;
      object.message = "JSON Paraser error " + e.getMessage();
    }

    return object;
  }
}
