package com.app.web.home.constant;

import android.os.SystemClock;

/**
 * Calculate the time consuming of thread by {@link #getTimes}
 */
public class ThreadTimer {

  // The total time-consuming and paused time consuming
  private long totalTime = 0;
  /**
   * pausedTime stays 0 when pause was never called, so no paused time is subtracted.
   */
  private long pausedTime = 0;

  private boolean finished = false;
  
  private boolean notPaused = true;

  /**
   * Result array, reused and returned on every getTimes call.
   */
  private long[] times = new long[2];

  /** Empty the timer */
  public void reset() {
    totalTime = 0;
    pausedTime = 0;
    times[0] = 0;
    times[1] = 0;
    notPaused = true;
    finished = false;
  }

  /** Start recording time */
  public void start() {
    // This uses thread CPU time, not wall time.
    totalTime = SystemClock.currentThreadTimeMillis();
  }

  /** Pause time recording */
  public void pause() {
    if (notPaused) {
      notPaused = false;
      pausedTime = SystemClock.currentThreadTimeMillis();
    }
  }

  /** @return long[]{thread totalTime, thread paused time} */
  public long[] getTimes() {
    // The values are computed once. Later calls return the same array until reset.
    if (!finished) {
      finished = true;
      if (pausedTime != 0) {
        pausedTime = SystemClock.currentThreadTimeMillis() - pausedTime;
      }

      if (totalTime != 0) {
        // A timer that was never started reports 0 total.
        totalTime = SystemClock.currentThreadTimeMillis() - totalTime - pausedTime;
      }
      times[0] = totalTime;
      times[1] = pausedTime;
    }
    return times;
  }

}
