/*
 * Drives the play-info stages for a live channel, with each stage reporting its status to the
 * IPlayInfoManager. Most stages report status 0 at once. requestInfo is the only stage that waits
 * on the network: it fetches by the sid from PlayInfoCenter and keeps the response in mPlayInfo.
 * buildPlayList then needs mPlayInfo to hold a non-empty play list.
 */
package com.hm.playsdk.info.impl.channel;

import com.hm.playsdk.PlaySDK;
import com.hm.playsdk.define.msg.MsgController;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.base.IPlayInfoManager;
import com.hm.playsdk.info.impl.AbstractPlayRequester;
import com.hm.playsdk.message.WorkMsgCenter;
import com.hm.playsdk.util.PlayUtil;
import com.hm.playsdk.viewModule.ViewMessageSender;
import com.lib.trans.event.EventParams;

/**
 * @Description: 直播请求
 */


public class ChannelLiveRequester extends AbstractPlayRequester<ChannelLiveInfo> {

  @Override
  public void prePareInfo(final IPlayInfoManager manager) {
    manager.hasPrePareInfo(0);
  }

  @Override
  public void requestInfo(final IPlayInfoManager manager) {
    // Cleared first so that a failed request cannot leave the previous channel's info for
    // buildPlayList to use.
    mPlayInfo = null;
    ViewMessageSender.showLoadingTip(true);
    String sid = PlayInfoCenter.getPlayData().getSid();

    EventParams.Feedback listener = new EventParams.Feedback() {

      @SuppressWarnings("unchecked")
      @Override
      public <T> void processFeedback(int enumCode, String tag, boolean success, T rspObject) {
        // Success only counts when the response really is a ChannelLiveInfo; any other case
        // reports status 2 and leaves mPlayInfo null.
        if (success && rspObject instanceof ChannelLiveInfo) {
          mPlayInfo = (ChannelLiveInfo) rspObject;
          manager.hasRequestInfo(0);
        } else {
          manager.hasRequestInfo(2);
        }
      }
    };

    PlaySDK.getHttpRequest().requestAlbum(sid, listener);
  }

  @Override
  public void processInfo(final IPlayInfoManager manager) {
    manager.hasProcessInfo(0);
  }

  @Override
  public void requestDB(final IPlayInfoManager manager) {
    manager.hasReqruestDB();
  }

  @Override
  public void buildPlayList(final IPlayInfoManager manager) {
    // A null info or an empty play list, for example from a response with no streamings, never
    // reaches the manager; an onError message with code 3 goes to WorkMsgCenter instead.
    if (mPlayInfo != null && mPlayInfo.getPlayList() != null && mPlayInfo.getPlayList().size() > 0) {
      manager.hasbuildPlayList(mPlayInfo.getPlayList());
    } else {
      PlayUtil.errorLog("ChannelLiveRequester ChannelInfo invalidate!");
      WorkMsgCenter.getInstance().sendMsg(new MsgController(MsgController.onError, 3));
    }
  }

  @Override
  public void savePlayRecord(boolean isFromFullScreen) {

  }

  @Override
  public boolean isLive() {
    return true;
  }

  @Override
  public boolean isWebCast() {
    return false;
  }

  @Override
  public void onStartPlay() {
    // Hides the loading tip that requestInfo turned on.
    ViewMessageSender.showLoadingTip(false);
  }

  @Override
  public String getContentType() {
    return "live";
  }

  @Override
  public String getSubTitle() {
    return "";
  }
}
