/*
 * Holds one playable entry. MediaList.addItem(MediaItem) treats duration as seconds and adds it to
 * its total multiplied by 1000.
 */
package com.belravex.player.core;

public class MediaItem {
	public String url = "";
	public String urlExt = "";
	public int duration = 0;
	public boolean isAd = false;
	public boolean bUseAgent = false;
	public long seekTime = 0;
}
