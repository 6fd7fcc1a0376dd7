// Stand-in for the closed native p2p download proxy: its library loader. The stand-in proxy
// (LocalPlayManager) lives in-process, so there is nothing to load.
package com.tencent.httpproxy;

public class P2PProxyLoader {
    private static boolean initialized;

    public static boolean isProxyExist() {
        return true;
    }

    public static void loadLibrary() {
    }

    public static void initProxy() {
        initialized = true;
    }
}
