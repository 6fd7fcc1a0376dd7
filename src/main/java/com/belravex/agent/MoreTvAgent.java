/*
 * The contract of the local agent: wrap a remote url, or publish ad segments as one in-memory
 * playlist, and get back a url the player can open. OnDownloadListener reports the outcome and
 * path of a saved file.
 */
package com.belravex.agent;

import com.belravex.player.utils.M3u8TsItem;

import java.util.List;

/**
 * The local HTTP agent that the player fetches streams through.
 */
public interface MoreTvAgent {
    /** Told when a file asked for by playAndDownload is saved (or failed). */
    interface OnDownloadListener {
        void onDownload(boolean success, String filePath);
    }

    /** Keeps the segments as one m3u8 in memory and gives the agent url that serves it. */
    String saveAdInfoToMemoryM3u8(List<M3u8TsItem> items);

    /** The agent url through which a remote url is fetched. */
    String getAgentUrl(String url);
}
