/*
 * Counts down a viewing allowance read from stored settings and, when it runs out, sends a
 * msgOutPlayControll message and shows a bottom popup reminder. start reads the allowance and
 * registers the shared instance for msgOutClock messages. handle then either feeds playback
 * positions to tickCountdown or opens the popup directly. The popup's two buttons report back
 * through remindListener, which sends another msgOutPlayControll message and then either stops
 * everything and routes away, or only hides the popup. Only stop unregisters the handler; hiding
 * the popup alone leaves it registered.
 */
package com.hm.playsdk.alarmClockRemindView;

import android.widget.LinearLayout;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.hm.playsdk.R;
import com.hm.playsdk.define.msg.IPlayMsg;
import com.hm.playsdk.define.msg.MsgBase;
import com.hm.playsdk.define.msg.MsgDefine;
import com.hm.playsdk.define.msg.MsgHandler;
import com.hm.playsdk.message.MainMsgCenter;
import com.lib.control.PageManager;
import com.lib.core.CoreInitializer;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.view.widget.popup.TopWindowHelper;

import java.util.Map;

/**
 * 闹钟退出提醒控制类
 */
public class AlarmClockRemindController implements MsgHandler {

    /**
     * Lazily created single instance shared by every caller of getInstance; stop does not clear
     * it, so this object lives across start and stop cycles.
     */
    private static AlarmClockRemindController instance;
    private AlarmClockRemindView remindView;
    /**
     * Countdown left, in progress ticks; zero means the countdown is off, and tickCountdown
     * ignores messages while it is zero.
     */
    private int remainingSeconds;
    /**
     * Last position seen by tickCountdown; it starts at -1 so the first real position counts as a
     * change.
     */
    private long lastPosition = -1;

    public static AlarmClockRemindController getInstance() {
        if (instance == null) {
            instance = new AlarmClockRemindController();
        }
        return instance;
    }

    /**
     * 开始计时
     */
    public void start() {
        // A missing setting falls back to -1, which leaves the countdown off.
        remainingSeconds = (int) CoreInitializer.getStorageManager().getSharedPreferenceData("KEY_UC_WATCH_CUMULATIVE_TIME", -1, 2);
        if (remainingSeconds > 0) {
            // The stored value is multiplied by 60, so a stored 5 becomes 300. The handler is
            // registered only after this, so no messages arrive when the value is zero or
            // negative.
            remainingSeconds *= 60;
            MainMsgCenter.getInstance().registerHandler(this, MsgDefine.MsgType.msgOutClock);
        } else {
            // Negative values are normalised to zero so tickCountdown treats the countdown as off.
            remainingSeconds = 0;
        }
    }

    @Override
    public Object handle(IPlayMsg msg) {
        switch (msg.getMsgId()) {
            case 0:
                // handle countdown
                if (msg.getObj() instanceof Map) {
                    Map map = (Map) msg.getObj();
                    if (map.containsKey("current") && map.get("current") instanceof Long) {
                        long currentPosition = (long) map.get("current");
                        tickCountdown(currentPosition);
                    }
                }
                break;
            case 1:
                // show remind view
                showRemindView(true);
                break;
            default:
                break;
        }
        // Always returns null; the result of tickCountdown is not used here.
        return null;
    }

    /**
     * 更新播放进度，递减时间
     *
     * @param currentPosition 当前播放进度
     * @return 计时未运行或刚刚结束时为 true
     */
    private boolean tickCountdown(long currentPosition) {
        boolean isClock = true;
        // Decrements once per call whose position differs from lastPosition, so repeated identical
        // positions consume nothing; 300 left needs 300 changed positions to reach zero.
        if (remainingSeconds != 0) {
            if (lastPosition != currentPosition) {
                remainingSeconds -= 1;
                if (remainingSeconds == 0) {
                    // On reaching zero, sends id 0 and shows the popup without bloom. The early
                    // return skips updating lastPosition, but later calls do nothing because the
                    // count stays zero.
                    MainMsgCenter.getInstance().sendMsg(new MsgBase(MsgDefine.MsgType.msgOutPlayControll, 0));
                    showRemindView(false);
                    return isClock;
                }
            }
            lastPosition = currentPosition;
            isClock = false;
        }

        return isClock;
    }

    /**
     * 显示闹钟退出提醒View
     */
    private void showRemindView(boolean isBloom) {
        // The view is built once against the current top activity and reused until hideRemindView
        // releases it.
        if (remindView == null) {
            remindView = new AlarmClockRemindView(PageManager.getInstance().getTopActivity());
            remindView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    ScaleUtil.scale(1080)
            ));
            remindView.setTag(R.id.pop_cancle_flag, "2");
        }

        // The listener is reattached on every show, so a reused view still reports to this
        // controller.
        remindView.setListener(remindListener);

        TopWindowHelper.showBottom(
                PageManager.getInstance().getTopActivity(),
                remindView,
                0
        );

        // Bloom mode is set after showing; otherwise the view keeps its current mode.
        if (isBloom) {
            remindView.setMode(AlarmClockRemindView.Mode.MODE_FLOWER_BLOOM);
        }
    }

    /**
     * 隐藏闹钟退出提醒View
     */
    private void hideRemindView() {
        // Zeroing the count stops further ticks even though the handler stays registered.
        remainingSeconds = 0;
        if (remindView != null) {
            TopWindowHelper.hideView(
                    PageManager.getInstance().getTopActivity(),
                    remindView
            );
            // The reference is dropped after release so the next show builds a fresh view.
            remindView.release();
            remindView = null;
        }
    }

    /**
     * 取消计时器
     */
    public void stop() {
        hideRemindView();
        // Unregisters by message type, matching the registration made in start.
        MainMsgCenter.getInstance().unregisterHandler(MsgDefine.MsgType.msgOutClock);
    }

    private AlarmClockRemindView.Listener remindListener = new AlarmClockRemindView.Listener() {
        @Override
        public void onNoThanks() {
            // Sends id 1 before stop removes the popup and handler, then routes from the top
            // activity with the "keyBackto" operate mode.
            MainMsgCenter.getInstance().sendMsg(new MsgBase(MsgDefine.MsgType.msgOutPlayControll, 1));
            stop();
            BasicRouterInfo routerInfo = new BasicRouterInfo.RouterInfoBuilder()
                    .setLinkType(100004)
                    .setOperateMode("keyBackto").build();
            AppRouterUtil.routerTo(PageManager.getInstance().getTopActivity(), routerInfo);
        }

        @Override
        public void onExit() {
            // Sends id 2 and hides only the popup; the handler stays registered but idle because
            // the count is zeroed.
            MainMsgCenter.getInstance().sendMsg(new MsgBase(MsgDefine.MsgType.msgOutPlayControll, 2));
            hideRemindView();
        }
    };
}
