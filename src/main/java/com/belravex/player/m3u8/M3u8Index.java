/*
 * Holds the variants of a master playlist as URL and bandwidth pairs in insertion order; AddItem
 * fills the list and toString writes it back out as master-playlist text. Clone rebuilds each
 * entry as a new Item, so AddAgent or RemoveItem on one copy leaves the other as it was.
 */
package com.belravex.player.m3u8;

import com.belravex.log.PlayerLog;

import java.net.URLEncoder;
import java.util.ArrayList;

public class M3u8Index {
	static final String TAG = "M3u8Index";
	// 保存着地址和对应的码率
	public class Item {
		public String url_;
		public int band_;

		Item(String url, int band) {
			url_ = url;
			band_ = band;
		}
	}

	public ArrayList<Item> list_ = null;

	M3u8Index() {
		list_ = new ArrayList<Item>();
		Reset();
	}

	public M3u8Index Clone() {
		M3u8Index ret = new M3u8Index();

		Item item = null;
		int items = list_.size();
		for (int i = 0; i < items; ++i) {
			item = list_.get(i);
			ret.AddItem(item.url_, item.band_);
		}

		return ret;
	}

	public void Reset() {
		list_.clear();
	}

	public void AddItem(String url, int band) {
		Item item = new Item(url, band);
		list_.add(item);
	}

	/**
	 * Removes only the first entry whose URL equals url; url must be non-null.
	 */
	public void RemoveItem(String url) {
		int items = list_.size();
		for (int i = 0; i < items; ++i) {
			if (url.equals(list_.get(i).url_)) {
				list_.remove(i);
				break;
			}
		}
	}

	/**
	 * Replaces each URL with agent followed by the URL-encoded original, e.g. "a b" becomes agent
	 * + "a+b". The loop stops at the first URL that already starts with agent, so a second call
	 * changes nothing.
	 */
	public void AddAgent(String agent) {
		Item it = null;
		int size = list_.size();
		if (size == 0)
			return;
		for (int i = 0; i < size; ++i) {
			it = list_.get(i);
			if (it.url_.startsWith(agent))
				return;
			it.url_ = agent + URLEncoder.encode(it.url_);
		}
	}

	@Override
	public String toString() {
		StringBuffer r = new StringBuffer();

		r.append(M3u8Info.M3u8_PreFix + "\r\n");
		Item item = null;
		int items = list_.size();
		for (int i = 0; i < items; ++i) {
			item = list_.get(i);
			r.append("#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=" + item.band_
					+ ",\r\n");
			r.append(item.url_ + "\r\n");
		}

		return r.toString();
	}

	public void print() {
		PlayerLog.i(TAG, "print", "==" + M3u8Info.M3u8_PreFix);
		Item item = null;
		int items = list_.size();
		for (int i = 0; i < items; ++i) {
			item = list_.get(i);

			PlayerLog.i(TAG, "print", "==" + "#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=" + item.band_);
			PlayerLog.i(TAG, "print",  item.url_);
		}
	}

}
