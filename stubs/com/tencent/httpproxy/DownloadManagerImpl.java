// Stand-in for the closed native p2p download proxy: its offline download manager.
package com.tencent.httpproxy;

import com.tencent.httpproxy.api.DownloadManager;

public class DownloadManagerImpl implements DownloadManager {
}
