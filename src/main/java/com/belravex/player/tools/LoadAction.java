/*
 * Runs a polling timeout watchdog. A LoadThread, submitted to the shared mini thread pool in the
 * constructor, checks every 500 ms whether an armed deadline has passed. If it has, it calls the
 * TimeoutCallback once and disarms itself. startLoad arms the watchdog with a deadline relative to
 * now, setActionStop disarms it, and unInit disarms it, ends the polling loop and drops the
 * callback. Arming, disarming and the deadline check all lock the same syncObj, so a stopLoad
 * cannot interleave with a check that is firing.
 */
package com.belravex.player.tools;

import com.belravex.executor.BaseExecutorService;
import com.belravex.log.PlayerLog;

public class LoadAction {
    private final static String TAG = "LoadAction";
    private TimeoutCallback timeoutCallback;

    public static long STARTPLAY_TIMEOUT = 45;
    public static long PLAYING_TIMEOUT = 60;

    private LoadThread loadthread = null;

    public interface TimeoutCallback {
        void loadTimeoutCallback();
    }

    private class LoadThread extends Thread {

        private boolean quiteFlag = false;
        private boolean loadFlag = false;
        private Object syncObj = new Object();
        private long targetTime;

        LoadThread() {
            super.setName("LoadAction_LoadThread");
        }

        public void quiteThread() {
            quiteFlag = true;
        }

        /**
         * target is an absolute System.currentTimeMillis() value; calling again before it expires
         * simply moves the deadline.
         */
        public void startLoad(long target) {
            synchronized (syncObj) {
                loadFlag = true;
                targetTime = target;
            }
        }

        public void stopLoad() {
            synchronized (syncObj) {
                loadFlag = false;
                targetTime = -1;
            }
        }

        @Override
        public void run() {
            while (!quiteFlag) {
                synchronized (syncObj) {
                    if (loadFlag) {
                        // The time must be strictly later than target and is checked only once per
                        // poll, so the callback can run up to about 500 ms late: startLoad(3000)
                        // at 10,000 ms fires on the first poll after 13,000.
                        if (System.currentTimeMillis() > targetTime) {
                            PlayerLog.i(TAG, "LoadThread  --------------- timeOut");

                            if (timeoutCallback != null) {
                                timeoutCallback.loadTimeoutCallback();
                            }
                            // The flag is cleared after the callback returns on this same thread,
                            // so a startLoad made from inside the callback is undone here.
                            loadFlag = false;
                        }
                    }
                }

                // The sleep is outside the lock, so callers of startLoad and stopLoad wait at most
                // for one check, not for the whole interval.
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public int PERCENTAGE = 0;

    public LoadAction(TimeoutCallback timeoutCallback) {
        this.timeoutCallback = timeoutCallback;
        loadthread = new LoadThread();
        BaseExecutorService.getMiniThreadPoolExecutor().execute(loadthread);
    }

    public void setActionStop() {
        loadthread.stopLoad();
    }

    /**
     * After this the loop exits within about one sleep interval and nothing restarts the thread,
     * so a later startLoad sets the flag but no poll ever fires it.
     */
    public void unInit() {
        loadthread.stopLoad();
        loadthread.quiteThread();
        timeoutCallback = null;
    }

    /**
     * time is a delay in milliseconds, added to the current time to form the deadline.
     */
    public void startLoad(long time) {
        PlayerLog.i(TAG, "startLoad time:" + time);
        loadthread.startLoad(System.currentTimeMillis() + time);
    }

}
