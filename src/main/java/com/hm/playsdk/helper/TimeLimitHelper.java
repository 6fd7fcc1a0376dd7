/*
 * Singleton that raises a time tip on a half-hour cycle of the Logger clock. startCountdown aligns
 * the first tick to the current cycle. Each tick shows the tip and reschedules a full-cycle
 * countdown on a BaseTimer, until stopCountdown cancels the timer and hides the tip. firstRound
 * chooses between the aligned delay and the full delay.
 */
package com.hm.playsdk.helper;

import com.hm.playsdk.viewModule.ViewMessageSender;
import com.lib.service.Logger;

/**
 * 观看时长限制
 *
 */
public class TimeLimitHelper {


    /**
     * 时长限制单位：30分钟(秒)
     *
     */
    private int limitSeconds = 1800;


    /**
     * 定时器
     *
     */
    private BaseTimer timer; // for time detect

    private boolean firstRound = true;
    private long timeoutMillis;

    // 当前30分钟周期内剩余的秒数
    private static long remainingSeconds;

    private static volatile TimeLimitHelper instance;

    private TimeLimitHelper() {
        this.timer = new BaseTimer();
    }

    public static TimeLimitHelper getInstance() {
        if (instance == null) {
            synchronized (TimeLimitHelper.class) {
                if (instance == null) {
                    instance = new TimeLimitHelper();
                }
            }
        }
        return instance;
    }


    /**
     * 开始计时
     *
     */
    public void startCountdown() {
        firstRound = true;
        // Example: at 3700 s, 3700 % 1800 = 100, so remainingSeconds = 1800 - 100 - 30 = 1670,
        // firing 30 s before the cycle ends. More than 1770 s into a cycle the value turns
        // negative, and postDelayed then fires at once.
        long currTimeSeconds = Logger.getInstance().getCurrentTime() / 1000;
        // 剩下的秒数(30分钟内)
        remainingSeconds = limitSeconds - currTimeSeconds % limitSeconds - 30;

        // 首次倒计时
        scheduleNextTick(true);
    }

    /**
     * When scheduleTimer is false this only cancels. The timer is rebuilt here if stopCountdown
     * has set it to null.
     */
    private void scheduleNextTick(boolean scheduleTimer) {

        if (timer != null) {
            timer.cancel();
        }

        // 开启计时器
        if (scheduleTimer) {

            if(firstRound){
                // 取余计算
                timeoutMillis = remainingSeconds * 1000;
            }else{
                // 30分钟
                timeoutMillis = limitSeconds * 1000;
            }

            if (timer == null) {
                timer = new BaseTimer();
            }

            timer.schedule((int)timeoutMillis, new BaseTimer.TimerCallback() {
                @Override
                public void onTick() {
                    // 首次倒计时完成之后全部按照30分钟处理
                    firstRound = false;
                    // 显示时长限制UI
                    ViewMessageSender.showTimeTip(true,8);
                    // 继续新的倒计时
                    scheduleNextTick(true);
                }
            });
        }
    }

    /**
     * 停止计时
     *
     */
    public void stopCountdown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // 隐藏时长限制提示
        ViewMessageSender.showTimeTip(false,8);
    }
}
