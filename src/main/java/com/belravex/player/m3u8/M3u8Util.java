/*
 * Reads playlist text from a stream, with or without a deadline, and merges a newly fetched live
 * segment list into an accumulated one. PickSame leaves in its first argument only the segments
 * the second did not hold yet, and appends those to the second.
 */
package com.belravex.player.m3u8;

import com.belravex.log.PlayerLog;

import java.io.IOException;
import java.io.InputStream;

public class M3u8Util {
	static final String TAG = "M3u8Util";

	public static String GetStringFromStream(String textContent,
			InputStream is) {
		// Reads to end of stream in 512 KiB chunks, each decoded on its own with the platform
		// default charset. An IOException stops reading and returns what was gathered so far.
		byte[] bb = new byte[512 * 1024];
		StringBuffer sb = new StringBuffer();
		sb.append("");

        if (textContent != null)
            sb.append(textContent);

		int read_num = 0;
		while (read_num != -1) {
			try {
				read_num = is.read(bb, 0, bb.length);
				if (read_num != -1) {
					String showStr = new String(bb, 0, read_num);
					sb.append(showStr);
				}
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
		}
		return sb.toString();
	}

	public static String GetStringFromStream(InputStream is, long timeoutSeconds) {
		PlayerLog.i(TAG, "getM3u8FromStream ");
		StringBuffer sb = new StringBuffer();
		
		byte[] bb = new byte[512 * 1024];
		long now = System.currentTimeMillis();
		long end = now + timeoutSeconds * 1000;
		int read_num = 0;
		while (read_num != -1) {
			// The deadline is checked only between reads, so a blocking read is not cut short;
			// once it passes, the gathered text is dropped and "" is returned. An IOException is
			// only logged, so the loop goes on.
			if (now > end){
				PlayerLog.i(TAG, "getM3u8FromStream  timeOut! ");				
				sb.delete(0, sb.length());
				break;
			}		

			try {
				read_num = is.read(bb, 0, bb.length);
				if (read_num != -1) {
					if (read_num > 0){
						String showStr = new String(bb, 0, read_num);
						sb.append(showStr);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			now = System.currentTimeMillis();
		}
		PlayerLog.i(TAG, "getM3u8FromStream  end ");
		return sb.toString();
	}

	// m3u8_origin中已在m3u8_live里的分片从m3u8_origin中删除，其余分片加入m3u8_live
	public static void PickSame(M3u8Info m3u8_origin, M3u8Info m3u8_live) {
		
		// Looping over a clone keeps indexes stable while matches are removed from m3u8_origin.
		// Only the m3u8Url_ lists are read, and segments added to m3u8_live carry no sequence.
		M3u8Info old_m3u8 = m3u8_origin.Clone();

		int items_cnt = old_m3u8.m3u8Url_.list_.size();

		for (int i = 0; i < items_cnt; ++i) {
			if (!m3u8_live.m3u8Url_.HasItem(
					old_m3u8.m3u8Url_.list_.get(i).url_,
					old_m3u8.m3u8Url_.list_.get(i).duration_)) {
				m3u8_live.m3u8Url_.AddItem(old_m3u8.m3u8Url_.list_.get(i).url_,
						old_m3u8.m3u8Url_.list_.get(i).duration_);
			} else {

				m3u8_origin.m3u8Url_.RemoveItem(old_m3u8.m3u8Url_.list_.get(i).url_);
			}
		}

		PlayerLog.i(TAG, "PickSame", "PickSame size:" + m3u8_origin.m3u8Url_.list_.size() + "; duration:"
				+ m3u8_origin.m3u8Url_.allDuration_);
	}
}
