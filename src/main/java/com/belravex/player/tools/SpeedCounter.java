/*
 * Measures download speed from the device-wide received byte counter. A Timer task samples
 * TrafficStats.getTotalRxBytes once a second and derives three values: the last-second KB/s, a
 * running average over all ticks, and jitter. Jitter is the square root of the summed squared
 * deviations divided by the tick count. Start resets the sampling counters and schedules the task,
 * Stop cancels the Timer, and the getters return the latest values.
 */
package com.belravex.player.tools;

import android.net.TrafficStats;

import java.util.Timer;
import java.util.TimerTask;

public class SpeedCounter {
    public static final String TAG = "SpeedCounter";
    private long receive_total_byte_system = 0;  // 上次统计时系统接收的字节总数

    private long kbytes_last_second = 0;     // 最近的一秒速度

    private long average_speed_kb = 0;          // 平均速度kb/s

    private long time_seconds = 0;              // 统计时长

    private long total_kbyte = 0;            // 总共下载的千字节数

    private double variance = 0;

    private double jitter;//抖动值


    private Timer timer = new Timer();

    private class speedTask extends TimerTask {
        @Override
        public void run() {
            calculateSpeed();
        }
    }

    /**
     * Resets the per-run totals but not the average, variance or jitter, which only clear()
     * resets. Calling this on a Timer that Stop has cancelled throws IllegalStateException.
     */
    public void Start() {

        total_kbyte = 0;

        time_seconds = 0;

        kbytes_last_second = 0;

        receive_total_byte_system = 0;

        time_seconds = 0;

        timer.schedule(new speedTask(), 1000, 1000);
    }

    public void Stop() {
        timer.cancel();
    }

    public void clear() {
        synchronized (this) {
            time_seconds = 0;
            total_kbyte = 0;
            average_speed_kb = 0;
            variance = 0.0;
            jitter = 0.0;
        }
    }

    public void summary() {


    }

    public long getSpeed() {
        return kbytes_last_second;
    }

    public long getAverygeSpeed() {
        return average_speed_kb;
    }

    public double getJitter() {
        return jitter;
    }

    private void calculateSpeed() {
        long totalBytes = 0;
        totalBytes = TrafficStats.getTotalRxBytes();

        synchronized (this) {
            ++time_seconds;
            // The first tick only records a baseline but still counts a second: if 2,048,000 new
            // bytes arrive by the second tick, the average is 2000 / 2 = 1000 KB/s.
            if (receive_total_byte_system != 0) {
                kbytes_last_second = (totalBytes - receive_total_byte_system) / 1024;
                total_kbyte += kbytes_last_second;
                average_speed_kb = total_kbyte / time_seconds;

                variance += Math.pow(kbytes_last_second - average_speed_kb, 2);//方差
                jitter = Math.pow(variance / time_seconds, 0.5);//抖动值，方差开根号
            }
            receive_total_byte_system = totalBytes;
        }
    }
}
