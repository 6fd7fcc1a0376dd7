/*
 * Produces accelerating seek steps: each tick raises a tick counter, evaluates a logarithmic
 * curve, and passes the growth since the previous tick to the listener with the current direction.
 * Ticks run as a task on WorkMsgCenter, posted at construction and by stop(), and repost every 100
 * ms only while active and not ready. setState and consumeLastPosition let a caller carry the
 * curve across key presses.
 */
package com.hm.playsdk.viewModule.info.vod.basic;

import com.hm.playsdk.message.WorkMsgCenter;

/**
 * Seek timer 键控器
 */
public class SeekScheduler {
  public interface SeekTickListener {
    void onTick(long unit, int forwardType);
  }

  private static final long STEP_DIVISOR = 100;
  private static final long MIN_DURATION = 100;

  private static final long MIN_STEP = 100;

  private static final long DEFAULT_DELAY = 500;

  private static final double DECAY_RATE = 0.8;

  private long startOffset = 0;

  private long stepSize;

  private double curveFactor;

  private long tickCount;
  private long lastPosition;

  private SeekTickListener callback;

  private volatile int forwardType;

  private TickTask tickTask;
  private boolean active;
  private boolean ready;

  /**
   * @param callback
   *            快进事件的回调
   * @param totalDuration
   *            视频总时间
   */
  public SeekScheduler(SeekTickListener callback, long totalDuration) {
    // Totals under 100 would divide to a zero step, so 1 is used. Example: 7200 gives 72, 50 gives
    // 1.
    stepSize = totalDuration / STEP_DIVISOR;
    if (totalDuration < MIN_DURATION) {

      stepSize = 1;
    }
    curveFactor = 0.04000000000000001;
    tickCount = 0;
    lastPosition = 0;
    this.callback = callback;
    tickTask = new TickTask();
    active = true;
    ready = true;
    WorkMsgCenter.getInstance().postTask(tickTask);
  }

  public void setForwardType(int fwType) {
    forwardType = fwType;
  }

  /**
   * 返回是否快进时间是否调度完成
   *
   * @return true完成形状，false未完成
   */
  public boolean isReady() {
    return ready;
  }

  public void resume() {
    ready = true;
  }

  public void stop() {
    WorkMsgCenter.getInstance().postTask(tickTask);
  }

  // 释放定时器资源
  public void release() {
    active = false;
    WorkMsgCenter.getInstance().removeTask(tickTask);
  }

  private class TickTask implements Runnable {
    @Override
    public void run() {
      WorkMsgCenter.getInstance().removeTask(tickTask);
      callback.onTick(nextPosition(), forwardType);
      if (active && !ready) {
        WorkMsgCenter.getInstance().postTaskDelayed(tickTask, 100);
      }
    }
  }

  // Step for the next tick, following a logarithmic curve over the tick count
  private long nextPosition() {
    tickCount++;
    // With curveFactor near 0.04 and startOffset 0 this is stepSize*(n - 25*ln(0.04n+1)). For
    // stepSize 100 it gives 1 at n=1 and 7 at n=2, so deltas 1 then 6; negative deltas become 0.
    long position = (long) (stepSize * tickCount - Math.log(curveFactor
        * tickCount + 1) * (stepSize - startOffset) / curveFactor);
    long delta = position - lastPosition;
    lastPosition = position;
    return delta >= 0 ? delta : 0;
  }

  public void setState(int seekCount, long seekOffset) {
    tickCount = seekCount;
    lastPosition = seekOffset;
  }

  public long consumeLastPosition() {
    long position = lastPosition;
    tickCount = 0;
    lastPosition = 0;
    return position;
  }
}
