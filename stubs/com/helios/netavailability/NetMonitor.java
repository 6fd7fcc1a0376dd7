// Stand-in for the outside network-availability monitor: keeps the context and the log mode that the domain library sets.
package com.helios.netavailability;

import android.content.Context;

public class NetMonitor {
    public enum LogMode {
        All,
        RELEASE
    }

    private static final NetMonitor instance = new NetMonitor();
    private Context context;
    private LogMode logMode = LogMode.RELEASE;

    public static NetMonitor getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLogMode(LogMode logMode) {
        this.logMode = logMode;
    }
}
