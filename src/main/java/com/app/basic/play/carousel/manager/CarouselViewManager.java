/*
 * Drives the carousel player. bindView finds the PlayerView and attaches the listener, and setData
 * starts playback as content type cyclelive in play mode 2, using the route's playData parameter
 * when it is present. The listener reacts to player exit by stopping playback and going back, and
 * to two play events by stopping playback and routing to the chosen content. Each path that stops
 * the player sets the field to null, so later callbacks skip finishPlay.
 */
package com.app.basic.play.carousel.manager;

import android.text.TextUtils;
import android.view.View;

import com.app.basic.R;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.hm.playsdk.PlayerView;
import com.hm.playsdk.base.AbstractPlayerEventListener;
import com.hm.playsdk.base.IPlayerEventListener;
import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.define.msg.MsgPlayEvent;
import com.hm.playsdk.info.base.BasePlayInfo;
import com.hm.playsdk.info.base.IPlayInfo;
import com.hm.playsdk.info.impl.cycle.define.CycleItemInfo;
import com.lib.control.PageManager;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.router.ExtraBackRouter;
import com.lib.trans.page.bus.BasePage;

public class CarouselViewManager extends BasePage {
    //整体布局——容器
    private FocusManagerLayout focusManagerLayout;
    //播放时需要用到的播放器
    private PlayerView playerView;
    //播放器回调
    private IPlayerEventListener playEventListener = new AbstractPlayerEventListener() {

        @Override
        public void exit(String reason) {
            super.exit(reason);
            if (playerView != null) {
                playerView.finishPlay();
                playerView = null;
            }
            // Back navigation runs whether or not a player was still present.
            ExtraBackRouter.handleBackPressed();
        }
        //播放器消息事件
        @Override
        public Object onPlayEvent(MsgPlayEvent event) {
            if (event == null) {
                return super.onPlayEvent(event);
            }
            switch (event.getMsgId()) {
                //调用路由，结束播放页面
                case MsgPlayEvent.PEOPLE_ALSOLIKE: {
                    // Events whose object is not an IPlayInfo are passed on without routing.
                    if (event.getObj() instanceof IPlayInfo) {
                        IPlayInfo currPlayInfo = (IPlayInfo) event.getObj();
                        BasicRouterInfo.RouterInfoBuilder builder = new BasicRouterInfo.RouterInfoBuilder();
                        builder.setLinkType(1);
                        builder.setSid(currPlayInfo.getSid()).setContentType(currPlayInfo.getContentType());
                        // Algorithm type and module code are added only when the info is a
                        // BasePlayInfo; other IPlayInfo types route with sid and content type
                        // alone.
                        if (currPlayInfo instanceof BasePlayInfo){
                            builder.setAlg(((BasePlayInfo) currPlayInfo).getAlgorithmType());
                            builder.setBiz(((BasePlayInfo) currPlayInfo).getModuleCode());
                        }
                        if (playerView != null) {
                            playerView.finishPlay();
                            playerView = null;
                        }
                        // Playback is finished before routing, so the target page opens from the
                        // top activity after this player has stopped.
                        AppRouterUtil.routerTo(PageManager.getInstance().getTopActivity(), builder.build());
                    }
                    break;
                }
                //调用路由，结束页面
                case MsgPlayEvent.CYCLE_ITEM_LOOK: {
                    if (event.getObj() instanceof CycleItemInfo.PROGRAM_LIST.PROGRAM_ITEM) {
                        CycleItemInfo.PROGRAM_LIST.PROGRAM_ITEM program_item = (CycleItemInfo.PROGRAM_LIST.PROGRAM_ITEM) event.getObj();
                        // The program's linkSid becomes the route's sid, with link type 1 as in
                        // the other branch.
                        BasicRouterInfo currentRouterInfo = new BasicRouterInfo.RouterInfoBuilder().setLinkType(1).setContentType(program_item.contentType).setSid(program_item.linkSid).build();
                        if (playerView != null) {
                            playerView.finishPlay();
                            playerView = null;
                        }
                        AppRouterUtil.routerTo(PageManager.getInstance().getTopActivity(), currentRouterInfo);
                    }
                    break;
                }
            }
            // Every event, handled or not, still reaches the base listener's onPlayEvent.
            return super.onPlayEvent(event);
        }
    };

    @Override
    public void bindView(View view) {
        focusManagerLayout = (FocusManagerLayout) view;
        playerView = (PlayerView) view.findViewById(R.id.activity_carousel_player_view);
        playerView.setPlayEventListener(playEventListener);
        playerView.setFocusable(true);
    }

    @Override
    public <T> void setData(T model) {
        String streamStr = AppRouterUtil.getCurrPageRouteUri().getQueryParameter("playData");
        if (!TextUtils.isEmpty(streamStr)) {
            // A non-empty playData string is parsed, then its content type and play mode are
            // overwritten, so the route cannot change those two values.
            PlayData currPlayData = PlayData.UrlParser.parse(streamStr);
            currPlayData.changeContentType("cyclelive");
            currPlayData.changePlayMode(2);
            playerView.startPlay(currPlayData);
        } else {
            // With no playData, playback starts from a builder holding only the content type and
            // play mode.
            PlayData.Builder playDataBuilder = new PlayData.Builder();
            playDataBuilder.contentType("cyclelive");
            playDataBuilder.playMode(2);
            playerView.startPlay(playDataBuilder.create());
        }
    }

}
