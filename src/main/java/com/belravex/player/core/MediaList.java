package com.belravex.player.core;

import com.belravex.log.PlayerLog;

import java.util.ArrayList;

/**
 * An ordered list of segments. totalDuration is kept in milliseconds.
 */
public class MediaList {
	private static final String TAG = "MediaList";
	private ArrayList<MediaItem> list = new ArrayList<MediaItem>();

	/**
	 * total duration
	 */
	private long totalDuration = 0;

	public int size() {
		return list != null ? list.size() : 0;
	}

	/**
	 * An index outside the list is logged, and null is returned instead of an exception.
	 */
	public MediaItem get(int position) {
		MediaItem item = null;
		try {
			item = list != null ? list.get(position) : null;
		} catch (Exception e) {
			PlayerLog.e(TAG, "MediaItem get list :"+list + "---index:"+position + "**********************");
			e.printStackTrace();
		}
		return item;
	}

	public void setDuation(long duration) {
		totalDuration = duration;
	}

	public long getDuration() {
		return totalDuration;
	}

	/**
	 * This overload leaves totalDuration as it is, unlike addItem(MediaItem).
	 */
	public void addItem(String url, int duration) {
		MediaItem item = new MediaItem();
		item.url = url;
		item.duration = duration;
		list.add(item);
	}

	/**
	 * The duration is in seconds, so 90 adds 90000 ms to the total. The multiplication is done in
	 * int and overflows above about 2147483 seconds.
	 */
	public void addItem(MediaItem item) {
		list.add(item);
		// item duration is in seconds, total in milliseconds
		totalDuration += item.duration * 1000;
	}

	// not a play list. it is a single clip(mp4 with multi url)
	public boolean treateAsSingleFile = true;

}
