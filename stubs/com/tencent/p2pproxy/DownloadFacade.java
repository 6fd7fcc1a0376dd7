// Stand-in for the closed native p2p download proxy (libp2pproxy): only its version query.
package com.tencent.p2pproxy;

public class DownloadFacade {
    private static final DownloadFacade INSTANCE = new DownloadFacade();

    public static DownloadFacade instance() {
        return INSTANCE;
    }

    public String getVersion() {
        // Empty here, whereas the native proxy reports its own version string.
        return "";
    }
}
