/*
 * Holds one episode: ids, titles, icon, brief, product and mark codes, and whether it is the one
 * playing.
 */
package com.app.basic.detail.model;

/**
 * 剧集信息
 */
public class EpisodeInfo {
    public String eid;
    public String title;
    public String episode;
    public String episodeTitle;
    public String episodeIndex;
    public String horizontalIcon;
    public String tagIconCode;
    public String brief;
    public String productCode;
    public String markCode;
    public boolean playing;
}
