/*
 * Parses HLS playlist text into either a list of variants (M3u8Index) or a list of segments
 * (M3u8Url), and M3u8_type records which one the last parse produced. parserString resolves
 * relative URIs against the playlist URL and records target duration, live state and sequence
 * numbers. ItemCount, IsLive, Clone, Reset, RemoveItem, toString and print each switch on
 * M3u8_type and do nothing list-specific while it is Unknown.
 */
package com.belravex.player.m3u8;

import com.belravex.log.PlayerLog;
import com.belravex.player.utils.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

public class M3u8Info {
	static final String TAG = "M3u8Info";
	public static final String Content_Type = "application/octet-stream";
	public static final String M3u8_PreFix = "#EXTM3U";

	public static final int M3u8_Type_Unknown = -1;
	public static final int M3u8_Type_Index = 1;
	public static final int M3u8_Type_Url = 2;

	public int M3u8_type = M3u8_Type_Unknown;

	public M3u8Index m3u8Index_ = null;
	public M3u8Url m3u8Url_ = null;

	private StringBuffer txtContent_ = new StringBuffer();

	public M3u8Info() {
		M3u8_type = M3u8_Type_Unknown;
		m3u8Index_ = new M3u8Index();
		m3u8Url_ = new M3u8Url();
	}

	/**
	 * textContent must be non-null. Text not starting with #EXTM3U leaves every field as it was,
	 * so the count returned is that of the previous parse, or 0 on a new object.
	 */
	public int parserString(String textContent, String url) throws IOException {
		PlayerLog.i(TAG, "ParserString", "ParserString =======>");
		if (textContent.startsWith(M3u8_PreFix) == true)
		{
			txtContent_.delete(0, txtContent_.length());
			StringReader strReader = new StringReader(textContent);
			BufferedReader reader = new BufferedReader(strReader);

			String tmp = reader.readLine();
			// Stays -1 until a #EXT-X-MEDIA-SEQUENCE line is read; after that each segment takes
			// the current number and bumps it. For example, sequence 100 followed by three
			// segments gives 100, 101, 102, while segments listed before that tag keep -1.
			long sqNo = -1;
			m3u8Index_.Reset();
			m3u8Url_.Reset();
			m3u8Url_.bIsLive_ = true;// 默认为直播
			M3u8_type = M3u8_Type_Unknown;

			while (tmp != null) {
				PlayerLog.i(TAG, " =======>tmp:" + tmp);
				if (tmp.startsWith("#EXT-X-TARGETDURATION")) {
					int duration = Integer.valueOf(StringUtils.StringToInt(tmp
							.substring(tmp.indexOf("#EXT-X-TARGETDURATION"))));
					m3u8Url_.maxDuration = duration;
				} else if (tmp.startsWith("#EXT-X-STREAM-INF")) {
					// The type is set by whichever STREAM-INF or EXTINF line came last, so text
					// holding both ends as the kind met last.
					M3u8_type = M3u8_Type_Index;
					int band = Integer.valueOf(StringUtils.StringToInt(tmp
							.substring(tmp.indexOf("BANDWIDTH="))));

					txtContent_.append(tmp);

					tmp = reader.readLine();
					if (tmp != null && !tmp.equals("") && !tmp.startsWith("#")) {
						if (tmp.startsWith("http://") == false && tmp.startsWith("https://") == false) {
							if (tmp.startsWith("/"))
								tmp = url.substring(0, url.indexOf("/", url.indexOf("//") + 2)) + tmp;
							else
								tmp = url.substring(0, url.lastIndexOf("/") + 1)
										+ tmp;
						}
						m3u8Index_.AddItem(tmp, band);
					}
				} else if (tmp.startsWith("#EXTINF:")) {
					M3u8_type = M3u8_Type_Url;
					// For "#EXTINF:9.5," strs[1] is "9.5,", which StringUtils turns into the
					// duration. A bare "#EXTINF:" splits into one part and is skipped without
					// reading the next line.
					String[] strs = tmp.split(":");
					if (strs.length > 1) {
						double d = StringUtils.StringToDouble(strs[1]);

						txtContent_.append(tmp);

						tmp = reader.readLine();
						if (tmp != null && !tmp.equals("") && !tmp.startsWith("#")) {
							if (tmp.startsWith("http://") == false && tmp.startsWith("https://") == false) {
								if (tmp.startsWith("/"))
									tmp = url.substring(0, url.indexOf("/", url.indexOf("//") + 2))
											+ tmp;
								else
									tmp = url.substring(0,
											url.lastIndexOf("/") + 1) + tmp;
							}

							if (sqNo != -1) {
								m3u8Url_.AddItem(tmp, d, sqNo);
								sqNo++;
							} else
								m3u8Url_.AddItem(tmp, d);
						} else {
							PlayerLog.i(TAG, "============ get err : " + tmp);
						}
					}
				} else if (tmp.indexOf("#EXT-X-ENDLIST") != -1) {
					m3u8Url_.bIsLive_ = false;
				} else if (tmp.indexOf("#EXT-X-MEDIA-SEQUENCE:") != -1) {
					sqNo = 0;
					String[] strs = tmp.split(":");
					if (strs.length > 1) {
						try {
							// If this throws, the sequence stays at 0.
							sqNo = StringUtils.StringToLong(strs[1]);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}

				if (tmp != null)
					txtContent_.append(tmp + "\r\n");

				tmp = reader.readLine();
			}
		}

		PlayerLog.i(TAG, "ParserString end=======>");
		int item_count = 0;
		if (M3u8_type == M3u8_Type_Index)
			item_count = m3u8Index_.list_.size();
		else if (M3u8_type == M3u8_Type_Url) {
			m3u8Url_.ReCalcDuration();// 按各分片时长重新计算总时长
			item_count = m3u8Url_.list_.size();
		}

		return item_count;
	}

	public int ItemCount() {
		int item_count = 0;
		if (M3u8_type == M3u8_Type_Index)
			item_count = m3u8Index_.list_.size();
		else if (M3u8_type == M3u8_Type_Url) {
			item_count = m3u8Url_.list_.size();
		}
		return item_count;
	}

	public boolean IsLive() {
		if (M3u8_type == M3u8_Type_Index) {
			return false;
		} else if (M3u8_type == M3u8_Type_Url) {
			return m3u8Url_.bIsLive_;
		}
		return false;
	}

	/**
	 * The copy gets only the list of the current type; the other list is new and empty, and
	 * txtContent_ is not carried over.
	 */
	public M3u8Info Clone() {
		M3u8Info ret = new M3u8Info();
		ret.M3u8_type = M3u8_type;
		if (M3u8_type == M3u8_Type_Index)
			ret.m3u8Index_ = m3u8Index_.Clone();
		else if (M3u8_type == M3u8_Type_Url)
			ret.m3u8Url_ = m3u8Url_.Clone();

		return ret;
	}

	/**
	 * Only the current type's list is cleared; the other keeps its items until the next parse
	 * resets both.
	 */
	public void Reset() {
		if (M3u8_type == M3u8_Type_Index) {
			m3u8Index_.Reset();
		} else if (M3u8_type == M3u8_Type_Url) {
			m3u8Url_.Reset();
		}
		M3u8_type = M3u8_Type_Unknown;
	}

	public void RemoveItem(String url) {
		if (M3u8_type == M3u8_Type_Index) {
			m3u8Index_.RemoveItem(url);
		} else if (M3u8_type == M3u8_Type_Url) {
			m3u8Url_.RemoveItem(url);
		}
	}

	@Override
	public String toString() {
		String r = "";
		if (M3u8_type == M3u8_Type_Index) {
			r = m3u8Index_.toString();
		} else if (M3u8_type == M3u8_Type_Url) {
			if (m3u8Url_.bIsLive_ == false) {
				r = m3u8Url_.toString();
			} else {
				r = m3u8Url_.toString();
			}
		}
		return r;
	}

	public void print() {
		if (M3u8_type == M3u8_Type_Index) {
			m3u8Index_.print();
		} else if (M3u8_type == M3u8_Type_Url) {
			if (m3u8Url_.bIsLive_ == false) {
				m3u8Url_.print();
			} else {
				m3u8Url_.print();
			}
		}
	}
}
