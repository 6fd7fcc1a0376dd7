/*
 * Drives a small-window video player placed over the page: dispatch turns page commands into calls
 * on a lazily created PlayerView, and getPayload reports play times and scale mode back. Start
 * passes playRect as it stands, so it is an empty Rect unless a position command came first. A
 * player event listener updates the shared time fields and ThreadTimer, reports exits to the page
 * as event 1007, and sends full-screen changes as event 1003 through the dispatcher, which routes
 * them to WebEventModule on the main thread.
 */
package com.app.web.home.action.scale;

import android.graphics.Rect;
import android.view.View;

import com.app.web.home.action.ActionHandler;
import com.app.web.home.constant.ThreadTimer;
import com.app.web.home.manager.WebViewManager;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.hm.playsdk.PlayerView;
import com.hm.playsdk.base.AbstractPlayerEventListener;
import com.hm.playsdk.base.IPlayerEventListener;
import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.define.msg.MsgPlayEvent;
import com.hm.playsdk.info.base.IPlayInfo;
import com.hm.playsdk.util.PlayUtil;
import com.hm.playsdk.define.PlayDefine;
import com.lib.service.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小窗播放模块
 */
public class ScalePlayModule extends ActionHandler {
    private static final String TAG = "ScalePlayModule";

    // 位置,json
    public static final String LEFT = "left";
    public static final String TOP = "top";
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";

    // 播放的信息,json
    public static final String SID = "sid";
    public static final String TITLE = "title";
    public static final String CONTENT_TYPE = "contentType";
    public static final String LINK_TYPE = "linkType";
    public static final String QR_CODE = "qrcode";

    private WebViewManager webViewManager;
    /**
     * Holds the last rectangle from command 100001 in scaled screen pixels; the start command
     * reads it.
     */
    private Rect playRect = new Rect();
    private PlayerView playerView;
    private ThreadTimer playTimeTracker;

    /**
     * curPlayTime and totalPlayTime are written by onPlayTimeChanged, reset to 0 by
     * onPreparePlayInfo, and returned by getPayload as decimal strings.
     */
    private long curPlayTime;
    private long totalPlayTime;
    /**
     * hasPlayed becomes true once a start or a pre-roll ad begins, and it is sent in the
     * full-screen notice.
     */
    private boolean hasPlayed;
    private boolean playing = false; // 是否播放中

    public ScalePlayModule(WebViewManager webViewManager) {
        this.webViewManager = webViewManager;
        this.playTimeTracker = new ThreadTimer();
    }

    @Override
    public void dispatch(int eventId, String info) {
        // Every command, even pause or seek, first creates the player view if none exists, so the
        // first command of any kind adds it to the root layout.
        ensurePlayerView();
        switch (eventId) {
            // Page coordinates are multiplied by 1.5 before screen scaling; for example left 60
            // and width 1200 give left 90 and right 1890 before ScaleUtil.scale. right and bottom
            // are left+width and top+height. On a JSON error the previous rectangle is kept.
            case 100001://设置播放位置和大小，json格式{"left":60, “top”:44, “width":1200, “height":695}
                Logger.getInstance().info(TAG, "location:" + info);
                try {
                    JSONObject json = new JSONObject(info);
                    // Fields are assigned in turn, so if a later key is missing, the fields
                    // already assigned keep their new values.
                    playRect.left = (int) ScaleUtil.scale(json.getInt(LEFT) * 1.5f);
                    playRect.top = (int) ScaleUtil.scale(json.getInt(TOP) * 1.5f);
                    playRect.right = (int) ScaleUtil.scale((json.getInt(WIDTH) + json.getInt(LEFT)) * 1.5f);
                    playRect.bottom = (int) ScaleUtil.scale((json.getInt(HEIGHT) + json.getInt(TOP)) * 1.5f);
                } catch (JSONException e) {
                    Logger.getInstance().info(TAG, "location JSONException:" + e);
                }
                break;
            case 100002: {
                Logger.getInstance().info(TAG, "startPlay:" + info);
                try {
                    JSONObject json = new JSONObject(info);
                    PlayData.Builder builder = new PlayData.Builder();
                    // linkType, contentType, sid and title are required; a missing one throws
                    // before startPlay, so nothing plays and playing stays as it was. qrcode is
                    // read only if present.
                    builder.linkType(json.getInt(LINK_TYPE));
                    builder.contentType(json.getString(CONTENT_TYPE));
                    builder.sid(json.getString(SID));
                    builder.title(json.getString(TITLE));
                    if (json.has(QR_CODE)) {
                        json.getString(QR_CODE);
                    }
                    builder.rect(playRect);
                    playerView.startPlay(builder.create());
                    playerView.setVisibility(View.VISIBLE);

                    // playing is set only after startPlay and setVisibility return without an
                    // exception.
                    playing = true;

                } catch (JSONException e) {
                    Logger.getInstance().info(TAG, "startPlay JSONException:" + e);
                }
                break;
            }
            case 100100: { // 跳转动作

                try {
                    // info is parsed as a play URL; a null result or any exception, including one
                    // thrown by startPlay, is ignored.
                    PlayData playData = PlayData.UrlParser.parse(info);
                    if (playData != null) {
                        playerView.startPlay(playData);
                    }
                } catch (Exception e) {
                    // 解析失败时忽略
                }

                break;
            }
            case 100003://暂停
                Logger.getInstance().info(TAG, "pause");
                // Pause passes false and resume passes true for the same SET_PLAYPAUSE status.
                playerView.setPlayStatus(PlayDefine.PLAY_STATUS.SET_PLAYPAUSE, false);
                break;

            case 100004://恢复
                Logger.getInstance().info(TAG, "resume");
                playerView.setPlayStatus(PlayDefine.PLAY_STATUS.SET_PLAYPAUSE, true);
                break;

            case 100005://seek到播放时间	单位毫秒
                Logger.getInstance().info(TAG, "seek:" + info);
                try {
                    // info must be a decimal integer of milliseconds, so "90000" seeks to 90
                    // seconds; text such as "1.5" or "null" is logged and ignored.
                    int msec = Integer.valueOf(info);
                    playerView.setPlayStatus(PlayDefine.PLAY_STATUS.SET_PLAYTIME, msec);
                } catch (NumberFormatException e) {
                    Logger.getInstance().info(TAG, "seek NumberFormatException:" + e);
                }
                break;

            case 100006: // 放大
                Logger.getInstance().info(TAG, "large");
                playerView.setPlayStatus(PlayDefine.PLAY_STATUS.SET_SCALEMODE, true);
                break;

            case 100007: // 缩小
                Logger.getInstance().info(TAG, "small");
                playerView.setPlayStatus(PlayDefine.PLAY_STATUS.SET_SCALEMODE, false);
                break;

            case 100008: // 停止播放
                Logger.getInstance().info(TAG, "stopPlay");
                playerView.setPlayStatus(PlayDefine.PLAY_STATUS.SET_STOPPLAY, true);
                break;
        }
    }

    @Override
    public String getPayload(int id) {
        String res = "";
        // Before the first dispatch no player view exists, so every id returns ""; ids other than
        // 19 and 100001 to 100003 also return "". These query ids share numbers with dispatch
        // commands but arrive by a separate path.
        if (playerView != null) {
            switch (id) {
                case 19: { // 播放的信息
                    res = buildPlayTimeInfo();
                    PlayUtil.criticalLog(TAG, "get curPlayTime:" + res);
                    break;
                }

                case 100001://获取当前播放时间
                    res = String.valueOf(curPlayTime);
                    PlayUtil.criticalLog(TAG, "get curPlayTime:" + curPlayTime);
                    break;
                case 100002://获取总共播放时间
                    res = String.valueOf(totalPlayTime);
                    PlayUtil.criticalLog(TAG, "get total PlayTime:" + totalPlayTime);
                    break;
                case 100003://获取小窗状态
                    Object object = playerView.getPlayStatus(PlayDefine.PLAY_STATUS.GET_SCALEMODE);
                    PlayUtil.criticalLog(TAG, "get scaleMode:" + object);
                    // A non-Boolean result, including null, leaves res as ""; true gives "1" and
                    // false gives "0".
                    if (object instanceof Boolean) {
                        res = (Boolean) object ? "1" : "0";
                    }
                    break;
            }
        }

        return res;
    }

    private IPlayerEventListener playerListener = new AbstractPlayerEventListener() {

        @Override
        public void onPreparePlayInfo(String sid, IPlayInfo playinfo, int rate) {
            // A new play item resets the counters and the tracker so that times from the previous
            // item are not reported.
            super.onPreparePlayInfo(sid, playinfo, rate);
            hasPlayed = false;
            curPlayTime = 0;
            totalPlayTime = 0;
            playTimeTracker.reset();
            Logger.getInstance().debug(TAG, "Player, onPreparePlayInfo");
        }

        @Override
        public void onPlayTimeChanged(long curTime, long adTime, long totaltime) {
            // adTime is not stored; only the current and total times are kept.
            super.onPlayTimeChanged(curTime, adTime, totaltime);
            curPlayTime = curTime;
            totalPlayTime = totaltime;
        }

        @Override
        public void exit(String reason) {
            super.exit(reason);

            String type;
            // Reason mapping: "playendexit" gives normalExit, "userexit" or "backexit" gives
            // userExit, and any other reason, including null, gives errorExit; the result goes to
            // the page as event 1007.
            if ("playendexit".equals(reason)) {
                type = "normalExit";
            } else if ("userexit".equals(reason) || "backexit".equals(reason)) {
                type = "userExit";
            } else {
                type = "errorExit";
            }

            webViewManager.pushExitInfo(1007, type);
        }

        @Override
        public Object onPlayEvent(MsgPlayEvent m) {
            if (m == null) {
                return super.onPlayEvent(m);
            }

            switch (m.getMsgId()) {
                // A successful start starts the tracker and a pre-roll ad pauses it; both count as
                // having played.
                case MsgPlayEvent.STARTPLAY_SUCCESS:
                    hasPlayed = true;
                    playTimeTracker.start();

                    break;
                case MsgPlayEvent.PRE_AD_START:
                    hasPlayed = true;
                    playTimeTracker.pause();
                    break;
                case MsgPlayEvent.FULLSCREEN_MODE:
                    notifyFullScreen(true);
                    break;
                case MsgPlayEvent.SCALE_MODE:
                    notifyFullScreen(false);
                    break;
                default:
                    break;
            }

            Logger.getInstance().debug(TAG, "Player, PLAYEVENT=" + m.getMsgId());
            return super.onPlayEvent(m);
        }

        /** 通知当前的显示模式 */
        public void notifyFullScreen(boolean isFull) {
            Logger.getInstance().debug(TAG, "Player, onPlayFullScreen isFull=" + isFull);
            // The notice goes through sendEvent as 1003, so it reaches the page on the main thread
            // through WebEventModule as an object such as
            // {"status":"200","hasPlayed":true,"isFull":false}.
            JSONObject json = new JSONObject();

            try {
                json.put("status", "200");
                json.put("hasPlayed", hasPlayed);
                json.put("isFull", isFull);
                webViewManager.getDispatcher().sendEvent(1003, json.toString()); // 获取是否全屏信息
                Logger.getInstance().debug(TAG, "send Window info: " + json.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    private void ensurePlayerView() {
        if (playerView == null) {
            // The view is built on the manager's activity and added at full size to the root
            // layout, since -1 is MATCH_PARENT for both width and height; the listener is attached
            // once, here.
            playerView = new PlayerView(webViewManager.getActivity());
            webViewManager.getRootLayout().addView(playerView, -1, -1);
            playerView.setPlayEventListener(playerListener); // 添加监听
        }
    }


    private String buildPlayTimeInfo() {
        // times[0] goes under adPlayTime and times[1] under programPlayTime, so getTimes must
        // return at least two values.
        long[] times = playTimeTracker.getTimes();
        JSONObject json = new JSONObject();
        try {
            json.put("status", "200");
            json.put("adPlayTime", times[0]);
            json.put("programPlayTime", times[1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
