/*
 * Turns router entries into a play list for the player SDK, mapping each entry's link value,
 * content type, title and image onto a new BasePlayInfo. SongListKeys holds a storage key and a
 * plain song record with empty-string defaults and type 0.
 */
package com.app.basic.goodnight.playlist;

import com.hm.playsdk.info.base.BasePlayInfo;
import com.hm.playsdk.info.base.IPlayInfo;
import com.lib.app.model.AppConstants.RouterInfo;

import java.util.ArrayList;
import java.util.List;

public class PlayInfoConverter {

	public static class SongListKeys {

		public static final String SONG_LIST_KEY = "kids_good_night_song_list";

		public static class SongItem {

			public String name = "";
			public String url = "";
			public String picUrl = "";
			public String desc = "";
			public int duration;
			public int type = 0;

		}

	}

	/**
	 * The order of the input is kept. A null input gives null rather than an empty list, and an
	 * empty input gives an empty list.
	 */
	public static List<IPlayInfo> toPlayInfoList(List<RouterInfo> infoList) {
		List<IPlayInfo> playlist = null;

		if (infoList != null) {
			playlist = new ArrayList<IPlayInfo>();
			for (RouterInfo info : infoList) {
				BasePlayInfo playInfo = new BasePlayInfo();
				// The link value becomes the player's video id.
				playInfo.setVid(info.linkValue);
				playInfo.setContentType(info.contentType);
				playInfo.setTitle(info.title);
				playInfo.setImgUrl(info.imgUrl);
				playlist.add(playInfo);
			}
		}

		return playlist;
	}

}
