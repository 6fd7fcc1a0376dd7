/*
 * Lets the host take over the ad SDK's log output: its listener, with one method per level plus an
 * error that carries a throwable, goes straight to AdLog.
 */
package com.tencent.tads.main;

import com.tencent.adcore.utility.AdLog;

public class SLog {
    public interface OnLogListener {
        void v(String tag, String msg);

        void d(String tag, String msg);

        void i(String tag, String msg);

        void w(String tag, String msg);

        void e(String tag, String msg);

        void e(String tag, String msg, Throwable tr);
    }

    public static void setOnLogListener(OnLogListener listener) {
        AdLog.setLogListener(listener);
    }
}
