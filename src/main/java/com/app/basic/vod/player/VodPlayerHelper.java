/*
 * Embeds a small-window player for a looping channel entry in a container, and wires up its focus
 * frame, title and events. A caller first binds the focus frame with bindFocusView and then calls
 * show. show creates the PlayerView once, or makes it visible again, and starts playback with the
 * entry's siteCode as pid. hide stops playback but keeps the view; release finishes it and removes
 * it, so the next show builds a new one. Player events switch focusability between window and
 * full-screen modes, put the current looping program in the title, and route to a program's page
 * on request.
 */
package com.app.basic.vod.player;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.app.basic.BasicTrackReporter;
import com.app.basic.R;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.hm.playsdk.PlayerView;
import com.hm.playsdk.base.AbstractPlayerEventListener;
import com.hm.playsdk.base.IPlayerEventListener;
import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.define.msg.MsgPlayEvent;
import com.hm.playsdk.info.base.IPlayInfo;
import com.hm.playsdk.info.impl.cycle.define.CycleItemInfo;
import com.hm.playsdk.statistics.PlayBiTracker;
import com.hm.playsdk.define.PlayDefine;
import com.lib.app.model.AppConstants;
import com.lib.baseView.widget.FocusDrawRelativeLayout;
import com.lib.control.PageManager;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.plugin.res.ResManager;

public class VodPlayerHelper {
    private PlayerView playerView;
    private FrameLayout container;
    private FocusDrawRelativeLayout focusLayout;
    private FocusTextView titleView;
    private View hostView;
    /**
     * Set by show and read by startPlay, so it always refers to the entry most recently passed to
     * show.
     */
    private AppConstants.ChannelRecord.ChannelEntry programData;

    public void show(FrameLayout container, Rect bounds, AppConstants.ChannelRecord.ChannelEntry programData) {
        this.container = container;
        this.programData = programData;
        // Order matters: startPlay returns early while playerView is null, so the player must
        // exist before playback is requested.
        createPlayer(bounds);
        startPlay(bounds);
    }

    /**
     * Looks up the focus frame and title inside root and keeps root as hostView, which
     * findFocusManager later walks upward from. When withAnimation is true, the frame is given
     * focus once the posted runnable runs, through the enclosing FocusManagerLayout.
     */
    public void bindFocusView(View root, boolean withAnimation) {
        hostView = root;
        focusLayout = (FocusDrawRelativeLayout) root.findViewById(R.id.vod_player_view_focus_view);
        focusLayout.setFocusable(true);
        FocusParams params = new FocusParams(1.0f, 1.0f, 0.0f, 1.0f, 0.0f, 0.0f, 12, 200);
        params.setFocusDrawable(new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.video_focused_shadow)));
        focusLayout.setFocusPadding(new Rect(48, 16, 48, 90));
        focusLayout.setFocusParams(params);
        focusLayout.setShadow(ResManager.getInstance().getDrawable(R.drawable.def_video_shadow), new Rect(ScaleUtil.scale(12), ScaleUtil.scale(4), ScaleUtil.scale(12), ScaleUtil.scale(20)));
        titleView = (FocusTextView) root.findViewById(R.id.vod_home_player_title);

        // 点击进入直播
        focusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing after release has cleared playerView; otherwise it lifts the player
                // above its siblings, lets it take focus and asks the player for SET_SCALEMODE.
                if (playerView != null) {
                    playerView.bringToFront();
                    playerView.setFocusable(true);
                    playerView.setPlayStatus(PlayDefine.PLAY_STATUS.SET_SCALEMODE, true);
                }
            }
        });

        if (withAnimation) {
            // Posting defers the lookup until after the current layout pass, when hostView's
            // ancestor chain is in place for findFocusManager.
            hostView.post(new Runnable() {
                @Override
                public void run() {
                    FocusManagerLayout focusManager = findFocusManager();
                    if (focusManager != null) {
                        focusManager.setFocusedViewWithoutAnimation(focusLayout, View.FOCUS_LEFT);
                    }
                }
            });
        }
    }

    /**
     * Climbs from hostView's parent until it reaches a FocusManagerLayout, returning null if the
     * chain ends first or hostView has no parent; hostView must already be set by bindFocusView.
     */
    private FocusManagerLayout findFocusManager() {
        ViewParent parent = hostView.getParent();
        FocusManagerLayout focusManager = null;
        while (!(parent instanceof FocusManagerLayout)) {
            if (parent == null) {
                break;
            }
            parent = parent.getParent();
        }
        if (parent instanceof FocusManagerLayout) {
            focusManager = (FocusManagerLayout) parent;
        }
        return focusManager;
    }

    private void startPlay(Rect bounds) {
        if (programData == null || playerView == null)
            return;
        // These are static tracker fields shared process-wide, set before starting so the
        // statistics for this playback carry this page's channel type and page id.
        PlayBiTracker.channelType = BasicTrackReporter.channelType;
        PlayBiTracker.pageIdentify = programData.pageId;
        PlayData.Builder playData = new PlayData.Builder();
        playData.playMode(2);
        playData.pid(programData.siteCode);
        playData.isYueyueChannel(true);
        playData.contentType("cyclelive");
        // The same bounds were given to setSmallBackground in createPlayer, so the small-window
        // area and the play rect agree.
        playData.rect(bounds);
        playerView.startPlay(playData.create());
    }

    private void createPlayer(Rect bounds) {
        // The first call builds and attaches the view; later calls reuse it after hide. It starts
        // unfocusable so D-pad focus stays on the focus frame until a click makes it focusable.
        if (playerView == null) {
            playerView = new PlayerView(container.getContext());
            playerView.setSmallBackground(bounds);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            playerView.setFocusable(false);
            playerView.setPlayEventListener(eventListener);
            container.addView(playerView, layoutParams);
        } else {
            playerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the instance so a later show only restarts playback, unlike release, which finishes
     * it, detaches it and nulls it so the next show creates a fresh player.
     */
    public void hide() {
        if (playerView != null) {
            playerView.setVisibility(View.INVISIBLE);
            playerView.clearPlay();
        }
    }

    public void release() {
        if (playerView != null) {
            playerView.finishPlay();
            container.removeView(playerView);
            playerView = null;
        }
    }

    /**
     * Last state reported by onPlayInfoReady.
     */
    int playState = 0;

    private IPlayerEventListener eventListener = new AbstractPlayerEventListener() {

        @Override
        public void onPlayInfoReady(IPlayInfo playInfo, IPlayInfo selectPlayInfo, int state) {
            super.onPlayInfoReady(playInfo, selectPlayInfo, state);
            playState = state;
        }

        @Override
        public void onPlayTimeChanged(long position, long duration, long bufPosition) {
            super.onPlayTimeChanged(position, duration, bufPosition);
        }

        @Override
        public Object onPlayEvent(MsgPlayEvent msg) {
            if (msg == null) {
                return super.onPlayEvent(msg);
            }
            if (msg.getMsgId() == MsgPlayEvent.STARTPLAY_SUCCESS) {
                return super.onPlayEvent(msg);
            } else if (msg.getMsgId() == MsgPlayEvent.SCALE_MODE) {
                // 切换到小窗播放
                playerView.setFocusable(false);
                BasicTrackReporter.reportWindowEvent("window");
            } else if (msg.getMsgId() == MsgPlayEvent.FULLSCREEN_MODE) {
                // 切换到全屏播放
                playerView.setFocusable(true);
                BasicTrackReporter.reportWindowEvent("full");
            } else if (msg.getMsgId() == MsgPlayEvent.CYCLE_PROGRAM) {
                // Payloads that are not PROGRAM_ITEM are ignored, and so is the title update when
                // bindFocusView has not supplied a title view.
                if (msg.getObj() instanceof CycleItemInfo.PROGRAM_LIST.PROGRAM_ITEM) {
                    // 展示下一个节目信息
                    if (titleView != null) {
                        CycleItemInfo.PROGRAM_LIST.PROGRAM_ITEM progam = (CycleItemInfo.PROGRAM_LIST.PROGRAM_ITEM) msg.getObj();
                        titleView.setText("正在播放：" + progam.title);
                    }
                }
            } else if (msg.getMsgId() == MsgPlayEvent.SCALE_NEED_ENTERVIEW) {
                return true;
            }else if(msg.getMsgId()== MsgPlayEvent.CYCLE_ITEM_LOOK){
                if (msg.getObj() instanceof CycleItemInfo.PROGRAM_LIST.PROGRAM_ITEM) {
                    CycleItemInfo.PROGRAM_LIST.PROGRAM_ITEM progam = (CycleItemInfo.PROGRAM_LIST.PROGRAM_ITEM) msg.getObj();
                    BasicRouterInfo routerInfo = new BasicRouterInfo.RouterInfoBuilder()
                            .setLinkType(1)
                            .setContentType(progam.contentType)
                            .setSid(progam.linkSid)
                            .build();
                    // Opens the program's page from the current top activity using link type 1
                    // with the item's contentType and linkSid.
                    AppRouterUtil.routerTo(PageManager.getInstance().getTopActivity(), routerInfo);
                }
            }
            return super.onPlayEvent(msg);
        }

        @Override
        public void exit(String reason) {
            super.exit(reason);
        }

        @Override
        public boolean handPlayerError(int nType) {
            return super.handPlayerError(nType);
        }
    };
}
