/*
 * Plays one live channel. setData finds the player in the bound root view, gives it focus and the
 * exit listener, and starts playback of the model as a webcast sid in play mode 5. On player exit
 * the listener only logs the reason and navigates back.
 */
package com.app.basic.play.liveChannel;

import android.view.View;

import com.app.basic.R;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.hm.playsdk.PlayerView;
import com.hm.playsdk.base.AbstractPlayerEventListener;
import com.hm.playsdk.base.IPlayerEventListener;
import com.hm.playsdk.define.PlayData;
import com.lib.router.ExtraBackRouter;
import com.lib.service.Logger;
import com.lib.trans.page.bus.BasePage;

/**
 * 直播频道内当前频道视图管理类
 *
 */
public class LiveChannelSingleProgramViewManager extends BasePage {

    private PlayerView playerView;
    private View rootView;
    private IPlayerEventListener playEventListener = new AbstractPlayerEventListener() {

        @Override
        public void exit(String reason) {
            Logger.getLogService().log("LiveChannelSingleProgramViewManager","playExit : " + reason);
            ExtraBackRouter.handleBackPressed();
        }
    };

    @Override
    public void bindView(View view) {
        super.bindView(view);
        this.rootView = view;
    }

    @Override
    public <T> void setData(T model) {
        Logger.getLogService().log("LiveChannelSingleProgramViewManager","singleModel : " + model);
        // bindView must run first, and the root view must be a FocusManagerLayout for the focus
        // cast below.
        playerView = (PlayerView) rootView.findViewById(R.id.live_channel_playerview);
        playerView.setVisibility(View.VISIBLE);
        playerView.setFocusable(true);
        playerView.setPlayEventListener(playEventListener);
        //单频道沉浸式时，设置视图的焦点
        ((FocusManagerLayout)rootView).setFocusedView(playerView,0);
        //单频道播放
        PlayData.Builder playDataBuilder = new PlayData.Builder();
        // String.valueOf turns a null model into the text "null", which is then used as the sid.
        playDataBuilder.sid(String.valueOf(model));
        playDataBuilder.playMode(5);
        playDataBuilder.contentType("webcast");
        playerView.startPlay(playDataBuilder.create());
    }
}
