// Stand-in for the closed MMA ad-measurement library bundled with the ad SDK: keeps its config url.
package com.tencent.adcore.mma.api;

import android.content.Context;

public class MmaTracker {
    private static final MmaTracker INSTANCE = new MmaTracker();
    private volatile String configUrl;

    public static MmaTracker getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String configUrl) {
        this.configUrl = configUrl;
    }
}
