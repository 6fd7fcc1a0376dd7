/*
 * Runs one video player session. The constructor adds a black focus container to the parent view,
 * attaches the playback core to it, and stores the container, rectangle and context in the shared
 * play-state holder. Controller messages from the work message center come into handle().
 * Presenter requests go to the presenter manager, command messages go to the command dispatcher
 * together with the core, play events go to the registered listener, and other ids run progress
 * updates, error dialogs, exits or listener callbacks. pause() tears the session down and sets the
 * released flag, and handle() ignores every message until init() clears that flag.
 */
package com.hm.playsdk.controller.impl;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.widget.FocusFrameLayout;
import com.hm.playsdk.PlayerView;
import com.hm.playsdk.base.IPlayerEventListener;
import com.hm.playsdk.command.factory.CommandDispatcher;
import com.hm.playsdk.command.factory.PlayCommand;
import com.hm.playsdk.config.PlayPrefs;
import com.hm.playsdk.control.player.PlayerController;
import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.define.PlaySource;
import com.hm.playsdk.define.PlayStateHolder;
import com.hm.playsdk.define.msg.IPlayMsg;
import com.hm.playsdk.define.msg.MsgController;
import com.hm.playsdk.define.msg.MsgControllerData;
import com.hm.playsdk.define.msg.MsgControllerWithObj;
import com.hm.playsdk.command.factory.PlayerConstants.CommandIds;
import com.hm.playsdk.define.msg.MsgDefine;
import com.hm.playsdk.define.msg.MsgHandler;
import com.hm.playsdk.define.msg.MsgPlayEvent;
import com.hm.playsdk.define.PlayDefine;
import com.hm.playsdk.handler.listener.PlayEventListener;
import com.hm.playsdk.handler.listener.PlayerControl;
import com.hm.playsdk.player.MoreTvPlayerController;
import com.hm.playsdk.helper.TimeLimitHelper;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.base.IPlayInfo;
import com.hm.playsdk.info.base.IPlayInfoManager;
import com.hm.playsdk.message.MainMsgCenter;
import com.hm.playsdk.message.WorkMsgCenter;
import com.hm.playsdk.resource.DrawableUtil;
import com.hm.playsdk.statistics.PlayBiTracker;
import com.hm.playsdk.stats.BIActionManager;
import com.hm.playsdk.util.PlayUtil;
import com.hm.playsdk.viewModule.PresenterManager;
import com.hm.playsdk.viewModule.ViewMessageSender;
import com.hm.playsdk.viewModule.base.PlayView;
import com.hm.playsdk.viewModule.preload.vod.VodPreloadController;
import com.lib.control.PageManager;
import com.lib.core.CoreInitializer;
import com.lib.mid.speech.SpeechDefine;
import com.lib.ota.OtaUpdateManager;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.storage.StorageManager;
import com.lib.view.widget.dialog.PopupDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The constructor registers this instance for msgController messages, so it can receive them
 * before init() runs.
 */
public class PlayController implements PlayerController, MsgHandler<MsgController> {

    /**
     * Registered on the main message center for msgOutPlayControll in the constructor and
     * unregistered at the end of pause(). Id 1 runs the full teardown through pause(). Id 0 calls
     * setPlayState(false, false). Id 2 calls setPlayState(true, true) and sets jump type 2 on the
     * shared play data. Other ids are ignored, and every call returns null.
     */
    private MsgHandler controlHandler = new MsgHandler() {
        @Override
        public Object handle(IPlayMsg msg) {
            switch (msg.getMsgId()) {
                case 1:
                    pause();
                    break;
                case 0:
                    playerCore.setPlayState(false, false);
                    break;
                case 2:
                    playerCore.setPlayState(true, true);
                    PlayInfoCenter.getPlayData().changeJumpType(2);
                    break;

            }
            return null;
        }
    };

    protected Context context;

    protected PresenterManager viewModule;

    protected PlayerControl playerCore;

    protected IPlayerEventListener playerListener;

    protected CommandDispatcher eventHelper;

    /**
     * Set by pause() before teardown and cleared by init(). While it is true, handle() drops every
     * controller message, and both pause() and release() return early.
     */
    private boolean released;

    private PlayerView playerView;

    /**
     * Builds the default presenter manager, core and dispatcher. init() only recreates those that
     * pause() has set to null. panelRegion must be non-null here because its rect is read without
     * a check, unlike in init().
     */
    public PlayController(Context context, PlayerView playerParentView, PlayData panelRegion) {
        WorkMsgCenter.getInstance().registerHandler(this, MsgDefine.MsgType.msgController);
        this.context = context;
        this.playerView = playerParentView;
        viewModule = new PresenterManager(context, playerParentView);
        playerCore = new MoreTvPlayerController();
        eventHelper = new CommandDispatcher();

        FocusFrameLayout focusFrameLayout = new FocusFrameLayout(playerParentView.getContext());//添加一个FrameLayout用来装载视频ui
        focusFrameLayout.setBackgroundColor(Color.BLACK);
        // Index 0 puts the video container first among the parent's children, so views already in
        // the parent are drawn above it.
        playerParentView.addView(focusFrameLayout, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        playerCore.attachToView(context, focusFrameLayout, panelRegion.getRect());//将frameLayout传给view

        // pause() later reads this same container back from the holder to empty it and make it
        // transparent.
        PlayInfoCenter.getPlayParams().setFrameLayout(focusFrameLayout);
        PlayInfoCenter.getPlayParams().setRect(panelRegion.getRect());
        PlayInfoCenter.getPlayParams().setShowControls(panelRegion.getRect() == null); // a player given a rect starts in it
        PlayInfoCenter.getPlayParams().setContext(this.context);
        MainMsgCenter.getInstance().registerHandler(controlHandler, MsgDefine.MsgType.msgOutPlayControll);
        // The current BI action, when there is one, is marked as the start of initialisation.
        // pause() later clears the common parameters and resets the manager.
        BIActionManager biActionManager = BIActionManager.getInstance();
        if (biActionManager.getCurrentBIAction() != null) {
            BIActionManager.getInstance().getCurrentBIAction().markInitStart();
        }
    }

    @Override
    public void init(Context context, PlayerView playerParentView, PlayData panelRegion) {
        if (viewModule == null) {
            viewModule = new PresenterManager(context, playerParentView);
        }
        if (playerCore == null) {
            playerCore = new MoreTvPlayerController();
        }
        if (eventHelper == null) {
            eventHelper = new CommandDispatcher();
        }
        released = false;
        viewModule.setCombination(panelRegion);
        TimeLimitHelper.getInstance().startCountdown();
        if (panelRegion != null && panelRegion.getPlayMode() == PlayDefine.PlayMode.MODE_VOD) {
            playerCore.setMuted(PlayPrefs.isSkipTitleTrailer());
        }
        // Goes to the dispatcher directly rather than through the message center, so the wake-lock
        // command runs during this call.
        handleCommonMsg(new MsgControllerWithObj(CommandIds.WAKE_LOCK_ID, "acquireWakeLock"));
        WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.USER_EXIT_ID, panelRegion));
    }

    @Override
    public void resume() {
        PlayUtil.criticalLog("startInfo PlayerView " + (playerView != null ? playerView.getVisibility() : " is null"));
        if (playerView == null || playerView.getVisibility() == View.VISIBLE) {
            PlayInfoCenter.getPlayParams().setInitialized(true);
            PlayInfoCenter.getManager().startInfo();
            Object iPreviewState = WorkMsgCenter.getInstance().dispatchMsg(new MsgPlayEvent(25));
            boolean isPlaying = playerCore != null && playerCore.isPlaying();
            boolean isUserChecked = iPreviewState instanceof Boolean && (boolean) iPreviewState;
            if (!isPlaying || isUserChecked) {
                viewModule.showPresenter("preload", null, null);
            }
        }
    }

    @Override
    public Object handle(MsgController message) {
        Object result = null;
        if (message != null && !released) {

            if (message instanceof MsgControllerData) {
                result = handleDataMsg((MsgControllerData) message);
            } else if (message instanceof MsgPlayEvent) {
                result = dispatchPlayEvent((MsgPlayEvent) message);
            } else if (message instanceof MsgControllerWithObj) {
                result = handleCommonMsg((MsgControllerWithObj) message);
            } else {
                switch (message.getMsgId()) {
                    case MsgController.onInfoReady:
                        // stop() refreshes the vodpreload presenter and dispatches doStartPlay on
                        // the core.
                        stop();
                        break;
                    case MsgController.onError:
                        // these error types skip the completion handler and are handled directly
                        if (message.getObj() instanceof Integer
                                && ((Integer) message.getObj() == 9
                                || (Integer) message.getObj() == 11
                                || (Integer) message.getObj() == 12)) {
                            // The item-end event is sent before the error is handled. The break
                            // keeps the completion dispatch below from also running for these
                            // types.
                            WorkMsgCenter.getInstance().sendMsg(new MsgPlayEvent(MsgPlayEvent.ITEM_END_PLAY));
                            handlePlayerError(message.getObj());
                            break;
                        }
                        // For other errors the complete-play command decides. Only an explicit
                        // Boolean false falls through to handlePlayerError, so a null or
                        // non-Boolean result leaves the error unhandled here.
                        Object errorHandle = eventHelper.dispatch(playerCore, CommandIds.COMPLETE_PLAY_ID, "completePlayError", message.getObj());
                        if (errorHandle instanceof Boolean && !(boolean) errorHandle) {
                            handlePlayerError(message.getObj());
                        }
                        break;
                    case MsgController.requestPlayData:
                        // Returns true whether or not resume() actually does anything for the
                        // current view visibility.
                        result = true;
                        resume();
                        break;
                    case MsgController.refreshTime:
                        sendProgressUpdate();
                        break;
                    case MsgController.refreshSpeed:
                        sendSpeedUpdate();
                        break;
                    case MsgController.exit:
                        // arg1 carries the exit reason string that is reported and passed to the
                        // listener.
                        exitWith(message.getArg1());
                        break;
                    case MsgController.onStartPlay:
                        result = true;
                        // The info manager is told first, then the listener gets the play info,
                        // the list item at the current index (null when there is no list helper)
                        // and that index.
                        PlayInfoCenter.getManager().onStartPlay();
                        if (playerListener != null) {
                            IPlayInfo info = PlayInfoCenter.getPlayInfo();
                            int index = PlayInfoCenter.getPlayData().getPlayIndex();
                            IPlayInfo itemData = PlayInfoCenter.getPlayListHelper() != null
                                    ? PlayInfoCenter.getPlayListHelper().getItemData(index) : null;
                            playerListener.onStartPlay(info, itemData, index);
                        }
                        break;
                    case MsgController.hideView:
                        result = true;
                        if (viewModule != null) {
                            viewModule.showActiveOnly(message.getArg1());
                        }
                        break;
                    case MsgController.requestPlayInfoSuccess:
                        result = true;
                        if (playerListener != null) {
                            IPlayInfo info = PlayInfoCenter.getPlayInfo();
                            int index = PlayInfoCenter.getPlayData().getPlayIndex();
                            IPlayInfo itemData = PlayInfoCenter.getPlayListHelper() != null
                                    ? PlayInfoCenter.getPlayListHelper().getItemData(index) : null;
                            playerListener.onPlayInfoReady(info, itemData, index);
                        }
                        break;
                    case MsgController.preparePlayInfo:
                        result = true;
                        if (playerListener != null) {
                            int index = PlayInfoCenter.getPlayData().getPlayIndex();
                            IPlayInfo itemData = PlayInfoCenter.getPlayListHelper() != null
                                    ? PlayInfoCenter.getPlayListHelper().getItemData(index) : null;
                            // Unlike the neighbouring cases, this passes the play data's sid
                            // instead of the play info object.
                            playerListener.onPreparePlayInfo(PlayInfoCenter.getPlayData().getSid(), itemData, index);
                        }
                        break;
                    case MsgController.onTipClick:
                        result = true;
                        if (playerListener != null) {
                            IPlayInfo info = PlayInfoCenter.getPlayInfo();
                            int index = PlayInfoCenter.getPlayData().getPlayIndex();
                            IPlayInfo itemData = PlayInfoCenter.getPlayListHelper() != null
                                    ? PlayInfoCenter.getPlayListHelper().getItemData(index) : null;
                            playerListener.onTipClick(info, itemData, index);
                        }
                        break;
                }
            }
        }
        return result;
    }

    /**
     * Sends a TIME_ID updateTime command whose map holds only the speed entry, filled from the
     * core's current position.
     */
    private void sendSpeedUpdate() {
        Map<String, Object> data = new HashMap<>();
        data.put("speed", playerCore.getCurrentPosition());
        handleCommonMsg(new MsgControllerWithObj(CommandIds.TIME_ID, "updateTime", data));
    }

    /**
     * Reports the reason to BI first. A play record is saved with true only for backexit and only
     * when a requester exists; pause() saves with false instead. The reason then goes to the
     * listener if one is registered.
     */
    private void exitWith(String message) {
        PlayBiTracker.reportExit(message);
        if ("backexit".equals(message) && PlayInfoCenter.getRequester() != null) {
            PlayInfoCenter.getRequester().savePlayRecord(true);
        }
        if (playerListener != null) {
            playerListener.exit(message);
        }
    }

    /**
     * Packs floor position, buffer percent (as long), total duration and core position into one
     * updateTime map. It reads playerCore without a null check; its only caller is handle(), which
     * runs it only while not released, and the core is non-null in that state.
     */
    private void sendProgressUpdate() {
        Map<String, Object> data = new HashMap<>();
        data.put("current", PlayInfoCenter.getPlayParams().getFloorPosition());
        data.put("currentRint", (long) playerCore.getBufferPercent());
        data.put("total", PlayInfoCenter.getPlayParams().getTotalDuration());
        data.put("speed", playerCore.getCurrentPosition());
        handleCommonMsg(new MsgControllerWithObj(CommandIds.TIME_ID, "updateTime", data));
    }

    /**
     * Returns the listener's answer, or null when no listener is registered.
     */
    private Object dispatchPlayEvent(MsgPlayEvent message) {
        Object result = null;
        if (playerListener != null) {
            result = playerListener.onPlayEvent(message);
        }
        return result;
    }

    /**
     * The error passes through three layers in order: the requester, then the listener, then the
     * built-in dialogs. If the requester claims the error, nothing else happens. Built-in handling
     * runs when there is no listener, when the listener declines, or for type 12, which shows the
     * upgrade dialog even after the listener handled it. Example: type 2 declined by the listener
     * shows the network dialog. Type 2 accepted by the listener only logs and, in live mode, shows
     * the loading tip.
     */
    protected void handlePlayerError(Object error) {
        // error must be a non-null Integer for this unboxing cast to succeed.
        int errorType = (int) error;
        if (!PlayInfoCenter.getRequester().handPlayerError(errorType)) {
            if (playerListener == null
                    || !playerListener.handPlayerError(errorType)
                    || errorType == 12) {
                if (errorType == 9) {
                    showCopyrightDialog();
                } else if (errorType == 4) {
                    showDeletedDialog();
                } else if (errorType == 5
                        || errorType == 12) {
                    showUpgradeDialog();
                } else if (errorType == 2) {
                    showNetErrorDialog();
                } else if (errorType == 11) {
                    exitWith("kidsawardquestionfaildexit");
                } else {
                    // context must be an Activity for this cast, as in every dialog method here.
                    PopupDialog.Builder builder = new PopupDialog.Builder((Activity) context);
                    // Only a non-empty String code changes the default text. Several codes can be
                    // joined with underscores. Example: "1300080_500" splits into two codes, the
                    // first matches, and the region message is shown with an empty title. "500_7"
                    // appends the whole string "500_7" after 错误码.
                    Object errorCode = CoreInitializer.getStorageManager().getMemoryData("key_error_code");
                    String title = "无法播放";
                    String content = "视频播放失败，请重新尝试。";
                    if (errorCode instanceof String) {
                        PlayUtil.criticalLog("Show error dialog, errorCode=" + errorCode);
                        if (!TextUtils.isEmpty((String) errorCode)) {
                            String[] errorCodeArr = ((String) errorCode).split("_");
                            boolean showLocalContent = false;
                            // these codes mean the content is region-restricted
                            for (String code : errorCodeArr) {
                                if ("1300080".equalsIgnoreCase(code)
                                        || "130005".equalsIgnoreCase(code)) {
                                    showLocalContent = true;
                                    break;
                                }
                            }
                            if (showLocalContent) {
                                title = "";
                                content = "无法播放，该节目仅支持中国大陆地区观看。";
                            } else if (!"null".equalsIgnoreCase((String) errorCode)) {
                                content = "视频播放失败，请重新尝试。错误码" + errorCode;
                            }
                        }
                    }
                    builder.setTitle(title);
                    builder.setMessage(content);
                    // The button and cancelling both end in exitWith("errorexit"), so however the
                    // dialog is closed, the exit path runs.
                    builder.setNeutralButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            exitWith("errorexit");
                        }
                    });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            exitWith("errorexit");
                        }
                    });
                    PopupDialog dialog = builder.create();
                    dialog.setCancelable(true);
                    dialog.show();
                }
            } else {
                PlayUtil.releaseLog("errorType:" + errorType + " has hand by Page,return");
                PlayData playData = PlayInfoCenter.getPlayData();
                if (playData != null && playData.getPlayMode() == PlayDefine.PlayMode.MODE_LIVE) {
                    ViewMessageSender.showLoadingTip(true);
                }
            }
        }
    }

    /**
     * Skipped when the play info center reports release, so this dialog is not shown after the
     * user stopped playback. The button and cancelling both exit with neterrorexit.
     */
    private void showNetErrorDialog() {
        if (PlayInfoCenter.isRelease()) {
            PlayUtil.criticalLog("--user has called stop,dont show error dialog----");
            return;
        }
        PopupDialog.Builder builder = new PopupDialog.Builder((Activity) context);
        builder.setTitle("获取内容失败，请稍后再试");
        builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitWith("neterrorexit");
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                exitWith("neterrorexit");
            }
        });
        PopupDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();
    }

    private void showCopyrightDialog() {
        // Same guard as the network dialog. Both the return button and cancelling report
        // nocopyrightexit.
        if (PlayInfoCenter.isRelease()) {
            PlayUtil.criticalLog("--user has called stop, dont show nocopyright dialog----");
            return;
        }
        PopupDialog.Builder builder = new PopupDialog.Builder((Activity) context);
        builder.setTitle("播放失败");
        builder.setMessage("抱歉，由于版权限制，您所在的地区无法观看该视频");
        builder.setNeutralButton("返回", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitWith("nocopyrightexit");
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                exitWith("nocopyrightexit");
            }
        });
        PopupDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();

    }

    private void showDeletedDialog() {
        // Same guard as the network dialog. Both ways of closing report expiredexit.
        if (PlayInfoCenter.isRelease()) {
            PlayUtil.criticalLog("--user has called stop,dont show error dialog----");
            return;
        }
        PopupDialog.Builder builder = new PopupDialog.Builder((Activity) context);
        builder.setTitle("该视频已被删除");
        builder.setNeutralButton("返回", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitWith("expiredexit");
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                exitWith("expiredexit");
            }
        });
        PopupDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();
    }

    private void showUpgradeDialog() {
        // Both dialog variants share this dismiss listener, so closing either one resumes or exits
        // based on position. Example: floor position 120 of total 3600 resumes through
        // TOGGLE_PLAY_ID with "1". Position 3600 of 3600 sends message 5 with checkvipbackexit. A
        // null state holder also takes the exit branch.
        DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                PlayStateHolder playStateHolder = PlayInfoCenter.getPlayParams();
                // not yet at the end: continue; otherwise leave the player
                if (playStateHolder != null && playStateHolder.getFloorPosition() < playStateHolder.getTotalDuration()) {
                    ViewMessageSender.showWaitingLoading(false);
                    WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.TOGGLE_PLAY_ID, "1", true));
                } else {
                    WorkMsgCenter.getInstance().sendMsg(new MsgController(
                            5, "checkvipbackexit"));
                }
            }
        };
        // The upgrade button is offered only when OTA reports a newer version. Otherwise a
        // single-button dialog shows with just the dismiss handling.
        if (OtaUpdateManager.getInstance().hasNewVersion()) {
            com.lib.member.util.MemberDialogs.showTwoButtonDialog("", "播放失败，数据获取异常或当前版本不支持", "取消", null,
                    "去升级", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Dismissing here also fires the shared dismiss listener, so the
                            // resume-or-exit decision runs as well as the routing to the upgrade
                            // page.
                            if (dialog != null) {
                                dialog.dismiss();
                            }

                            BasicRouterInfo.RouterInfoBuilder builder = new BasicRouterInfo.RouterInfoBuilder();
                            builder.setLinkType(76);
                            builder.setLinkValue("upgrade");

                            // When the in-memory key_play_activity flag is Boolean true, the route
                            // adds the keyFinishAndStart operate mode. Any other value leaves the
                            // mode unset.
                            Object obj = CoreInitializer.getStorageManager().getMemoryData("key_play_activity");
                            if (obj instanceof Boolean && ((boolean) obj)) {
                                builder.setOperateMode("keyFinishAndStart");
                            }

                            AppRouterUtil.routerTo(PageManager.getInstance().getTopActivity(), builder.build());
                        }
                    }, dismissListener);
        } else {
            com.lib.member.util.MemberDialogs.showSimpleDialog("", "播放失败，数据获取异常或当前版本不支持", "取消", dismissListener);
        }
    }

    /**
     * Maps data ids 0 to 7 onto presenter-manager operations, passing arg1, arg2 and obj straight
     * through. Each returns true except id 6, which returns whether the presenter is showing.
     * Unknown ids return null. stop() uses id 3 to update the vodpreload presenter.
     */
    protected Object handleDataMsg(MsgControllerData message) {
        Boolean result = null;
        switch (message.getMsgId()) {
            case 0:
                viewModule.showPresenter(message.getArg1(), message.getArg2(), message.getObj());
                result = true;
                break;
            case 1:
                viewModule.hidePresenter(message.getArg1(), message.getArg2(), message.getObj());
                result = true;
                break;
            case 2:
                viewModule.attachExisting(message.getArg1(), message.getArg2(), message.getObj());
                result = true;
                break;
            case 3:
                viewModule.updatePresenter(message.getArg1(), message.getArg2(), message.getObj());
                result = true;
                break;
            case 4:
                viewModule.resetPresenter(message.getArg1(), message.getArg2(), message.getObj());
                result = true;
                break;
            case 5:
                viewModule.resizePresenter(message.getArg1(), message.getArg2(), message.getObj());
                result = true;
                break;
            case 6:
                result = viewModule.isPresenterShowing(message.getArg1(), message.getArg2());
                break;
            case 7:
                viewModule.removePresenter(message.getArg1(), message.getArg2(), message.getObj());
                result = true;
                break;
        }

        return result;
    }

    /**
     * Runs a command on the dispatcher during this call: the message id selects the command, arg1
     * is its action string, and obj is the argument. A null message returns false without
     * dispatching.
     */
    protected Object handleCommonMsg(MsgControllerWithObj message) {
        if (message == null) {
            return false;
        }
        return eventHelper.dispatch(playerCore, message.getMsgId(), message.getArg1(), message.getObj());
    }

    @Override
    public void stop() {
        IPlayInfo info = PlayInfoCenter.getPlayInfo();
        if (info == null) {
            PlayUtil.debugLog("info has release,is starting a new task,ignore");
            return;
        }
        VodPreloadController.PreloadData data = new VodPreloadController.PreloadData();
        data.text = info.getTitle();
        PlaySource playSource = PlayInfoCenter.getPlayParams().getCurrentItem();
        if (playSource != null) {
            data.url = playSource.getSource();
        }
        data.definition = "";

        Map<Integer, Object> params = new HashMap<>();
        // The preload data travels in the presenter parameter map under key 2.
        params.put(2, data);
        WorkMsgCenter.getInstance().sendMsg(new MsgControllerData(3,
                "preload", "vodpreload", params));
        eventHelper.dispatch(playerCore, CommandIds.START_PLAY_ID, "doStartPlay", null);
    }

    @Override
    public PlayCommand getPlayerEngine() {
        return null;
    }

    @Override
    public PresenterManager getViewModule() {
        return viewModule;
    }

    @Override
    public void addEventListener(IPlayerEventListener listener) {
        if (playerListener != null) {
            handleCommonMsg(new MsgControllerWithObj(CommandIds.TIME_ID, "unRegistTimeListener", playerListener));
        }
        playerListener = listener;
        handleCommonMsg(new MsgControllerWithObj(CommandIds.TIME_ID, "registTimeListener", playerListener));
    }

    @Override
    public void pause() {
        if (released || PlayInfoCenter.isRelease()) {
            return;
        }
        // Set before the teardown steps so handle() drops messages that arrive while they run.
        released = true;
        if (playerCore != null) {
            playerCore.reset();
        }
        PlayBiTracker.reportPlayEvent("userexit");
        // Must run before eventHelper is released and set to null below, because handleCommonMsg
        // goes through it.
        handleCommonMsg(new MsgControllerWithObj(CommandIds.AD_STATUS_ID, "clearADData"));
        if (PlayInfoCenter.getPlayParams() != null
                && PlayInfoCenter.getPlayParams().isStarted()) {
            PlayInfoCenter.getPlayParams().setStarted(false);
        }
        IPlayInfoManager manager = PlayInfoCenter.getManager();
        if (manager != null) {
            // false here, whereas exitWith saves with true for backexit.
            manager.savePlayRecord(false);
        }
        if (viewModule != null) {
            viewModule.releaseAll();
            viewModule = null;
        }

        if (eventHelper != null) {
            eventHelper.releaseAll();
            eventHelper = null;
        }

        PlayStateHolder helper = PlayInfoCenter.getPlayParams();
        if (helper != null && helper.getFrameLayout() != null) {
            // The container stays in the parent view, but its children are removed and the black
            // background set in the constructor becomes transparent.
            helper.getFrameLayout().removeAllViews();
            helper.getFrameLayout().setBackgroundColor(Color.TRANSPARENT);
        }

        if (playerCore != null) {
            playerCore.addEventListener((PlayEventListener) null);
            playerCore.release();
            // After this line playerCore is null; isPlaying, onKeyEvent and the teardown itself
            // check for null.
            playerCore = null;
        }
        // Shared singletons are reset after every step that reads PlayInfoCenter. Unregistering
        // the outside-control handler stops later msgOutPlayControll messages from reaching
        // controlHandler.
        TimeLimitHelper.getInstance().stopCountdown();
        PlayInfoCenter.reset();
        DrawableUtil.clearCache();
        StorageManager.getInstance().deleteSharedPreferenceData("key_play_record", 2);
        BIActionManager.getInstance().clearCommonParams();
        BIActionManager.reset();
        MainMsgCenter.getInstance().unregisterHandler(MsgDefine.MsgType.msgOutPlayControll);
    }

    @Override
    public boolean isPlaying() {
        // Playing is read as the core being in full screen; after pause() there is no core and
        // this reports false.
        return playerCore != null && playerCore.isFullScreen();
    }


    @Override
    public Object getPlayInfoValue(int key) {
        return WorkMsgCenter.getInstance().dispatchMsg(new MsgControllerWithObj(CommandIds.PLAY_STATUS_ID
                , "getPlayStatus", key));
    }

    @Override
    public void setParam(int key, Object obj) {
        Map<String, Object> param = new HashMap<>();
        param.put("playStatusKey", key);
        param.put("playStatusParam", obj);
        handleCommonMsg(new MsgControllerWithObj(CommandIds.PLAY_STATUS_ID
                , "setPlayStatus", param));
    }

    @Override
    public ArrayList<String> getTrackList() {
        return new ArrayList<String>();
    }

    @Override
    public void setUrl(String playUrl) {
        //ignore
    }

    @Override
    public String getVoiceResult(SpeechDefine.KEY_SPEECHEVENT event, Object paramsValue) {
        HashMap paramsVoice = new HashMap();
        paramsVoice.put("voiceEvent", event);
        paramsVoice.put("voiceParams", paramsValue);
        return "";
    }

    @Override
    public PlayView getViewHelper() {
        return viewModule != null ? viewModule.getTopPresenter() : null;
    }

    @Override
    public boolean onKeyEvent(KeyEvent event) {
        return playerCore != null && playerCore.onKeyEvent(event);
    }

    @Override
    public void release() {
        if (!released) {
            pause();
        }
    }

    @Override
    public void reset() {
        if(viewModule != null){
            viewModule.clearPresenters();
        }
        if(eventHelper != null){
            eventHelper.releaseAll();
        }
    }
}
