// Stand-in for the closed native ckey library (libckeygenerator): init, version and key calls.
package com.tencent.qqlive.ck;

import android.content.Context;

public class CKeyFacade {
    private static final CKeyFacade INSTANCE = new CKeyFacade();

    public static CKeyFacade instance() {
        return INSTANCE;
    }

    public void init(Context context, String config) {
    }

    public static String getVersion() {
        // Empty here, whereas the native key library reports its own version string.
        return "";
    }

    /** The native key generator is absent here; requests go out without a ckey. */
    public static String getCKey(int ver, long time, String vid, int platform, String playerVersion, String stampKey,
                                 String magic, String extra, String guid, int[] type, int typeLen) {
        return "";
    }
}
