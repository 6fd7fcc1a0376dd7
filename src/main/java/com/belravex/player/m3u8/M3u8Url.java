/*
 * Holds the segments of a media playlist with their URL, duration and optional sequence number,
 * plus the total duration, the live flag and the target duration. AddItem adds each duration to
 * allDuration_, but RemoveItem does not subtract it, so ReCalcDuration rebuilds the sum from the
 * current list. HasItem and HasLiveItem test membership loosely, by URL or by sequence, and
 * toString writes the list back out as playlist text.
 */
package com.belravex.player.m3u8;

import com.belravex.log.PlayerLog;

import java.net.URLEncoder;
import java.util.ArrayList;

public class M3u8Url {
	static final String TAG = "M3u8Url";

	public class Item {
		public String url_;

		public double duration_;

		public long sequence_ = -1;// 序列号，未设置时为-1

		Item(String url, double duration) {
			url_ = url;
			duration_ = duration;
			sequence_ = -1;
		}

		Item(String url, double duration, long sequence) {
			url_ = url;
			duration_ = duration;
			sequence_ = sequence;
		}
	}

	public boolean bIsLive_ = false;
	public double allDuration_;

	public ArrayList<Item> list_ = null;
	public int maxDuration = -1;// 单位秒

	M3u8Url() {
		list_ = new ArrayList<Item>();
		Reset();
	}

	/**
	 * Items and the live flag are copied, and allDuration_ is rebuilt through AddItem; maxDuration
	 * stays -1 in the copy.
	 */
	public M3u8Url Clone() {
		M3u8Url ret = new M3u8Url();

		Item item = null;
		int items = list_.size();
		for (int i = 0; i < items; ++i) {
			item = list_.get(i);
			ret.AddItem(item.url_, item.duration_, item.sequence_);
		}
		ret.bIsLive_ = bIsLive_;

		return ret;
	}

	public void Reset() {
		list_.clear();
		allDuration_ = 0;
		bIsLive_ = false;
		maxDuration = -1;
	}

	public void AddItem(String url, double duration) {
		Item item = new Item(url, duration);
		allDuration_ += duration;
		list_.add(item);
	}

	public void AddItem(String url, double duration, long sequence) {
		Item item = new Item(url, duration, sequence);
		allDuration_ += duration;
		list_.add(item);
	}

	public void RemoveItem(String url) {
		int items = list_.size();
		for (int i = 0; i < items; ++i) {
			if (url.equals(list_.get(i).url_)) {
				list_.remove(i);
				break;
			}
		}
	}

	public void ReCalcDuration() {
		allDuration_ = 0;
		Item item = null;
		int items = list_.size();
		for (int i = 0; i < items; ++i) {
			item = list_.get(i);
			allDuration_ += item.duration_;
		}
	}

	/**
	 * Matches on sequence alone, so two items without a sequence (-1) count as equal.
	 */
	public boolean HasLiveItem(Item oneItem) {
		Item item = null;
		int items = list_.size();
		for (int i = 0; i < items; ++i) {
			item = list_.get(i);
			if (oneItem.sequence_ == item.sequence_)
				return true;
		}

		return false;

	}

	/**
	 * Duration is checked only for an exact URL match. When both URLs carry a query, equal parts
	 * before "?" or equal last path names also match whatever the durations, e.g. "x/seg1.ts?t=1"
	 * and "y/seg1.ts?t=2" match on "seg1.ts".
	 */
	public boolean HasItem(String url, double duration) {
		Item item = null;
		int items = list_.size();
		for (int i = 0; i < items; ++i) {
			item = list_.get(i);
			String item_url_ = item.url_;
			double item_duration_ = item.duration_;
			if (item_url_.equals(url) && (item_duration_ == duration)) {
				return true;
			}

			if (url.indexOf("?") != -1 && item_url_.indexOf("?") != -1) {
				// 忽略?后的参数，比较基础地址，再比较文件名
				String base = M3u8Url.GetBasesUrl(url);
				String item_base = M3u8Url.GetBasesUrl(item_url_);
				if (base.equals(item_base)) {
					return true;
				}

				try {
					String short_file_name = base.substring(
							base.lastIndexOf("/") + 1, base.length());
					String item_short_file_name = item_base.substring(
							item_base.lastIndexOf("/") + 1, item_base.length());
					if (short_file_name.equals(item_short_file_name)) {
						return true;
					}
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
			}

		}
		return false;
	}

	/**
	 * Prefixes the same way as M3u8Index.AddAgent and stops at the first URL that already starts
	 * with agent.
	 */
	public void AddAgent(String agent) {
		Item it = null;
		int items_cnt = list_.size();
		if (items_cnt == 0)
			return;

		for (int i = 0; i < items_cnt; ++i) {
			it = list_.get(i);
			if (it.url_.startsWith(agent) == true)
				return;
			
			it.url_ = agent + URLEncoder.encode(it.url_);
		}

	}

	@Override
	public String toString() {
		StringBuffer r = new StringBuffer();

		r.append(M3u8Info.M3u8_PreFix + "\r\n");

		if (maxDuration != -1) {
			r.append("#EXT-X-TARGETDURATION:" + maxDuration + "\r\n");
		}
		Item item = null;
		int items = list_.size();
		for (int i = 0; i < items; ++i) {
			item = list_.get(i);
			// Each item with a sequence gets its own #EXT-X-MEDIA-SEQUENCE line ahead of its
			// #EXTINF; items holding -1 get none.
			if (item.sequence_ != -1) {
				r.append("#EXT-X-MEDIA-SEQUENCE:" + item.sequence_ + "\r\n");
			}
			r.append("#EXTINF:" + list_.get(i).duration_ + ",\r\n");
			r.append(item.url_ + "\r\n");
		}

		if (bIsLive_ == false) {
			r.append("#EXT-X-ENDLIST");
		}

		return r.toString();
	}

	public void print() {
		PlayerLog.i(TAG,  "==" + M3u8Info.M3u8_PreFix);
		Item item = null;
		int items = list_.size();
		for (int i = 0; i < items; ++i) {
			item = list_.get(i);

			if (item.sequence_ != -1) {
				PlayerLog.i(TAG,  "#EXT-X-MEDIA-SEQUENCE:"
						+ item.sequence_);
			}

			PlayerLog.i(TAG, "==#EXTINF:" + item.duration_ + ",");

			PlayerLog.i(TAG, item.url_);
		}
		if (bIsLive_ == false)
			PlayerLog.i(TAG, "==" + "#EXT-X-ENDLIST");
	}

	/**
	 * Null or empty input gives ""; otherwise the result is the text before the first "?", e.g.
	 * "a/b.ts?k=1" gives "a/b.ts", or the whole URL when there is no "?".
	 */
	public static String GetBasesUrl(String url) {
		if (url == null || url.equals(""))
			return "";

		int index = url.indexOf("?");
		String ret = url;
		if (index != -1) {
			ret = url.substring(0, index);
		}
		return ret;
	}
}
