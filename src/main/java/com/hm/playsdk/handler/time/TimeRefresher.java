/*
 * Drives periodic playback-time updates and fans out position reports. refreshTime sends a
 * refreshSpeed or refreshTime message, and it reschedules itself every second through a Handler
 * only while the play params are initialized. updateTime stores reported positions and notifies
 * the registered IPlayerTimeListeners, the main message center and CourseTaskManager. Commands
 * arrive through execute by type string, and release stops the loop and drops all listeners.
 */
package com.hm.playsdk.handler.time;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.hm.playsdk.base.IPlayerTimeListener;
import com.hm.playsdk.command.factory.PlayCommand;
import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.define.PlayStateHolder;
import com.hm.playsdk.define.msg.MsgBase;
import com.hm.playsdk.define.msg.MsgController;
import com.hm.playsdk.define.msg.MsgDefine;
import com.hm.playsdk.define.PlayDefine;
import com.hm.playsdk.handler.listener.PlayerControl;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.message.MainMsgCenter;
import com.hm.playsdk.message.WorkMsgCenter;
import com.hm.playsdk.request.CourseTaskManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimeRefresher implements PlayCommand {

    private static final String TAG = "RefreshImpl";

    private static final int MSG_REFRESH_TIME = 0;

    /**
     * Counts refreshTime calls and wraps to 0 at 50000; since 50000 is a multiple of 5, the
     * every-fifth-call check below keeps its rhythm across the wrap.
     */
    private int refreshCount = 0;

    private List<IPlayerTimeListener> listeners = new ArrayList<IPlayerTimeListener>();

    /**
     * The no-argument Handler binds to the Looper of the thread that creates this object, so
     * refreshTime runs on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_TIME:
                    refreshTime();
                    break;
            }
        }
    };

    @Override
    public Object execute(PlayerControl playerControl, String type, Object object) {

        // Unknown types are ignored, and every branch returns null.
        if ("refreshTime".equals(type)) {
            refreshTime();
        } else if ("stopRefreshTime".equals(type)) {
            stopRefresh();
        } else if ("updateTime".equals(type)) {
            updateTime(playerControl, (Map<String, Long>) object);
        } else if ("registTimeListener".equals(type)) {
            addTimeListener((IPlayerTimeListener) object);
        } else if ("unRegistTimeListener".equals(type)) {
            removeTimeListener((IPlayerTimeListener) object);
        }

        return null;
    }

    private void addTimeListener(IPlayerTimeListener listener) {
        // The contains checks keep each listener registered at most once, and removing an
        // unregistered listener is a no-op.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private void removeTimeListener(IPlayerTimeListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    private void stopRefresh() {
        handler.removeMessages(MSG_REFRESH_TIME);
    }

    private void refreshTime() {

        if (PlayInfoCenter.isRelease() || PlayInfoCenter.getRequester() == null || PlayInfoCenter.getRequester().isLive()) {
            return;
        }

        // Pending refresh messages are dropped first, so calling refreshTime from execute and from
        // the Handler never queues two ticks at once.
        handler.removeMessages(MSG_REFRESH_TIME);

        //已初始化时每秒刷新一次
        if (PlayInfoCenter.getPlayParams().isInitialized()) {
            WorkMsgCenter.getInstance().sendMsg(new MsgController(MsgController.refreshSpeed));
            // Rescheduling happens only in the initialized branch; in the other branch the loop
            // ends until refreshTime is called again.
            handler.sendEmptyMessageDelayed(MSG_REFRESH_TIME, 1000);
        } else {
            WorkMsgCenter.getInstance().sendMsg(new MsgController(MsgController.refreshTime));
        }

        refreshCount++;
        // A record is saved on calls where the count modulo 5 equals 3 (the 3rd, 8th, 13th and so
        // on), and only for VOD mode while the params are not initialized.
        if (refreshCount >= 50000) {
            refreshCount = 0;
        }

        //5秒定时存储回看记录
        PlayData playData = PlayInfoCenter.getPlayData();
        PlayStateHolder param = PlayInfoCenter.getPlayParams();

        if (refreshCount % 5 == 3 && playData != null && playData.getPlayMode() == PlayDefine.PlayMode.MODE_VOD && param != null && !param.isInitialized()) {
            PlayInfoCenter.getManager().saveExceptionPlayRecord(false);
        }
    }

    private void updateTime(PlayerControl playerControl, Map<String, Long> map) {

        if (map == null) {
            return;
        }
        // "speed" is unboxed without a containsKey check, so a map without it throws a
        // NullPointerException; the other three values default to 0.
        long speed = map.get("speed");
        long current = map.containsKey("current") ? map.get("current") : 0;
        long currentRint = map.containsKey("currentRint") ? map.get("currentRint") : 0;
        long total = map.containsKey("total") ? map.get("total") : 0;

        // An unusable report (no total yet, or a negative position) only stores speed as the last
        // position and notifies no one.
        if (total <= 0 || current < 0) {
            PlayInfoCenter.getPlayParams().setLastPosition(speed);
            return;
        }

        PlayStateHolder param = PlayInfoCenter.getPlayParams();
        // Positions are stored and broadcast only while the params report pending; otherwise the
        // update is dropped.
        if (param != null && param.isPending()) {

            param.setPositions(current, currentRint, total, speed);

            for (IPlayerTimeListener listener : listeners) {
                if (listener != null) {
                    listener.onPlayTimeChanged(current, currentRint, total);
                }
            }

            //通知UI更新播放时间
            Map<String, Object> param0 = new HashMap<String, Object>();
            param0.put("current", current);
            // Only the current position is sent to the main message center for the on-screen
            // clock; total goes to CourseTaskManager on the next line.
            MainMsgCenter.getInstance().sendMsg(new MsgBase(MsgDefine.MsgType.msgOutClock, 0, param0));
            CourseTaskManager.getInstance().onProgress(current, total);
        }
    }

    @Override
    public void release() {
        // The Handler is cleared first, so no queued tick runs refreshTime after release.
        stopRefresh();
        listeners.clear();
    }
}
