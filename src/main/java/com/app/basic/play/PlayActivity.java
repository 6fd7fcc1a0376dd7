/*
 * Plays the content that the current route's playData parameter describes, in a PlayerView. An
 * anonymous listener reacts to player events by recording the play index and completed sids in
 * memory storage, routing to a recommended item, and answering unsupported-link errors with a
 * dialog. Every exit goes through exitPlayer, which finishes playback and then goes back. A
 * "key_play_activity" memory flag is true from onCreate until onActivityFinish. No page manager is
 * created, so lifecycle work goes through the onActivity hooks and the player view.
 */
package com.app.basic.play;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.app.basic.R;
import com.telvino.lib.uisdk.util.KeyUtils;
import com.hm.playsdk.PlayerView;
import com.hm.playsdk.base.AbstractPlayerEventListener;
import com.hm.playsdk.base.IPlayerEventListener;
import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.define.msg.MsgPlayEvent;
import com.hm.playsdk.info.base.BasePlayInfo;
import com.hm.playsdk.info.base.IPlayInfo;
import com.hm.playsdk.util.PlayUtil;
import com.hm.playsdk.define.PlayDefine;
import com.lib.core.CoreInitializer;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.router.ExtraBackRouter;
import com.lib.service.Logger;
import com.lib.util.StorageUtil;
import com.plugin.res.ResManager;

/**
 * @Description 播放页
 */
public class PlayActivity extends BasePlayActivity {

    /**
     * Creates no page manager; the page is driven only by the player view and its event listener.
     */
    @Override
    public void initPageManager() {

    }

    /**
     * Assigned in onCreate; exitPlayer and the lifecycle hooks check it for null before use.
     */
    private PlayerView playerView;
    private IPlayerEventListener playerEventListener = new AbstractPlayerEventListener() {
        @Override
        public Object onPlayEvent(MsgPlayEvent eventMsg) {
            // A null message skips the switch and goes straight to the default handling.
            if (eventMsg == null) return super.onPlayEvent(eventMsg);
            switch (eventMsg.getMsgId()) {
                // Message 7 stores the play index in memory only when the payload is an Integer.
                case MsgPlayEvent.PLAY_PROGRAM: {
                    if (eventMsg.getObj() instanceof Integer) {
                        PlayUtil.criticalLog("onPlayEvent play_program params:" + eventMsg.getObj());
                        CoreInitializer.getStorageManager().saveMemoryData("key_play_index", eventMsg.getObj());
                    }
                    break;
                }
                // Message 9 routes to the next content with the "keyFinishAndStart" operate mode;
                // algorithm and module code are added only when the info is a BasePlayInfo.
                case MsgPlayEvent.PEOPLE_ALSOLIKE: {
                    if (eventMsg.getObj() instanceof IPlayInfo) {
                        IPlayInfo iPlayInfo = (IPlayInfo) eventMsg.getObj();
                        BasicRouterInfo.RouterInfoBuilder builder = new BasicRouterInfo.RouterInfoBuilder();
                        builder.setLinkType(1);
                        builder.setSid(iPlayInfo.getSid())
                                .setContentType(iPlayInfo.getContentType());
                        builder.setOperateMode("keyFinishAndStart");
                        if (iPlayInfo instanceof BasePlayInfo) {
                            builder.setAlg(((BasePlayInfo) iPlayInfo).getAlgorithmType());
                            builder.setBiz(((BasePlayInfo) iPlayInfo).getModuleCode());
                        }
                        AppRouterUtil.routerTo(getSingleActivity(), builder.build());
                    }
                    break;
                }
                case MsgPlayEvent.DO_NOCOPYRIGHT: {
                    // Message 12 returns true right away and skips the default handling.
                    return true;
                }
                case MsgPlayEvent.PROGRAM_PLAY_COMPLETE: {
                    //播放完成消息
                    String currSid = PlayUtil.getCurrentVid();
                    // With no current vid nothing is recorded, and the default handling still
                    // runs.
                    if (TextUtils.isEmpty(currSid)) break;
                    // Completed sids are kept as one comma-joined string in memory, with no limit
                    // on its length.
                    String sids = (String) StorageUtil.getMemory("key_complete_play_sid");
                    StringBuffer stringBuffer = new StringBuffer();
                    if (TextUtils.isEmpty(sids)) {
                        // The first completed sid is stored alone, with no separator.
                        stringBuffer.append(currSid);
                    } else if (sids.contains(currSid)) {
                        // A sid already in the string stops here without rewriting storage, so
                        // duplicates are not appended.
                        break;
                    } else {
                        // Example: stored "a1" and current "b2" give "a1,b2", which is then
                        // written back under the same key.
                        stringBuffer.append(sids).append(",").append(currSid);
                    }
                    sids = stringBuffer.toString();
                    PlayUtil.criticalLog("onPlayEvent complete_play_sids:" + sids);
                    StorageUtil.putMemory("key_complete_play_sid", sids);
                    break;
                }
            }
            return super.onPlayEvent(eventMsg);
        }


        @Override
        public void exit(String errorType) {
            // The base exit handling runs first, then the player is finished and the page is left.
            super.exit(errorType);
            exitPlayer(errorType);
        }

        @Override
        public boolean handPlayerError(int error) {
            //不支持的播放链接类型
            if (error == 6) {

                // Cancel and back both leave with the reason "notsupportexit", while update does
                // nothing. Returning true below keeps this error from the base handler.
                AppRouterUtil.showRouterNotSupportDialog(getSingleActivity(),true,new AppRouterUtil.RouterDialogListener() {
                                                             @Override
                                                             public void onUpdate() {

                                                             }

                                                             @Override
                                                             public void onCancel() {
                                                                 exitPlayer("notsupportexit");
                                                             }

                                                             @Override
                                                             public void onBack() {
                                                                 exitPlayer("notsupportexit");
                                                             }
                                                         }
                );
                return true;

            }
            // Every other error code is left to the base listener.
            return super.handPlayerError(error);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This flag stays true from create until onActivityFinish sets it back to false.
        CoreInitializer.getStorageManager().saveMemoryData("key_play_activity", true);
        View rootView = ResManager.getInstance().inflate(R.layout.activity_play, null, false);
        setContentView(rootView);

        playerView = (PlayerView) rootView.findViewById(R.id.player_view);
        playerView.setPlayEventListener(playerEventListener);
        playerView.setFocusable(true);
        // Focus is given straight to the player view so key input reaches the player.
        KeyUtils.findFocusManagerLayout(playerView).setFocusedView(playerView, View.FOCUS_DOWN);

        //参数解析
        Uri uri = AppRouterUtil.getCurrPageRouteUri();
        // The full play request is parsed from this one query value; no other route parameter is
        // read here.
        String playDataString = uri.getQueryParameter("playData");
        // The whole play request comes from the "playData" query parameter of the current route.
        playerView.startPlay(PlayData.UrlParser.parse(playDataString));
    }


    /**
     * Shared exit path for the listener's exit and for both dismiss choices of the
     * unsupported-link dialog; the reason is only logged.
     */
    private void exitPlayer(String errorType) {
        Logger.getInstance().log("PlayActivity","doExit : " + errorType);
        // The player is finished before the back router leaves the page.
        if (playerView != null) playerView.finishPlay();
        ExtraBackRouter.handleBackPressed();
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        // Play status is set to 2 on resume and to 1 on destroy, but only while the "exit" view is
        // showing.
        if (playerView != null && PlayUtil.viewIsShow("exit")) {
            // This restart request runs on each resume while the exit view is showing, not only
            // the first one.
            playerView.setPlayStatus(PlayDefine.PLAY_STATUS.SET_RESTARTPLAYER, null);
        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        if (playerView != null && PlayUtil.viewIsShow("exit")) {
            playerView.setPlayStatus(PlayDefine.PLAY_STATUS.SET_RELEASEPLAYER, null);
        }
    }

    @Override
    protected void onActivityFinish() {
        super.onActivityFinish();
        // Resets the flag that onCreate set, so it is true only while this activity is between
        // create and finish.
        CoreInitializer.getStorageManager().saveMemoryData("key_play_activity", false);
    }
}
