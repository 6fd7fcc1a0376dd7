/*
 * Parses an album detail response into a ProgramDetailInfo, picks the episode to play, and keeps
 * the result in a process-memory map keyed by album id. doTask runs the steps in a fixed order.
 * parseAlbumMeta runs first because it sets isTimeItem and loads the last watched episode id that
 * parseEpisodes compares against. Next come parseEpisodes and then applyStyleAndOrder, which may
 * reverse the list, and only after that is playSid chosen. The resulting album is returned through
 * outputs().
 */
package com.app.basic.rec.delegate;

import android.text.TextUtils;

import com.app.basic.detail.helper.DetailUtils;
import com.app.basic.detail.model.ProgramDetailInfo;
import com.app.basic.detail.model.EpisodeInfo;
import com.app.cache.KidsDbManager;
import com.app.kids.program.RecordDb.HistoryRecord;
import com.lib.core.CoreInitializer;
import com.lib.request.BaseTask;
import com.lib.service.Logger;
import com.lib.util.CollectionUtils;
import com.lib.util.StorageUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumParser extends BaseTask {
	static final String TAG = "AlbumParser";
	/**
	 * Built only when the response status is 200; otherwise it stays null and outputs() returns
	 * null.
	 */
	ProgramDetailInfo album;
	/**
	 * Episode sid taken from this album's play-history record, or empty when there is none.
	 */
	String  lastEid = "";
	/**
	 * Set by parseEpisodes when an accepted episode's eid equals lastEid.
	 */
	boolean hasHistoryEpisode =  false;
	/**
	 * Memory key of the map from album id to parsed album; AlbumPlayHelper.getAlbumMemory reads
	 * the same key.
	 */
	public static final String albumSidKey = "ALBUM_SID";

	private String albumId;

	public AlbumParser(String albumId) {
		this.albumId = albumId;
	}

	@Override
	public <TResult> TResult outputs() {
		return (TResult) album;
	}

	@Override
	public boolean doTask() {
		try {
			JSONObject json = new JSONObject(requestParams.getMessage());
			int status = json.optInt("status");
			// Any other status skips parsing but still returns true, so callers must handle a null
			// output. A missing data or metadata object throws, and the catch then returns false.
			if (200 == status) {
				album = new ProgramDetailInfo();
				JSONObject data = json.optJSONObject("data");
				JSONObject metadata = data.optJSONObject("metadata");
				parseAlbumMeta(album, metadata);
				JSONArray episodesJson = data.optJSONArray("episodes");
				// Episodes must carry an integer episode number only when isTimeItem is 0; other
				// albums need an 8-character episode string.
				album.episodes = parseEpisodes(episodesJson, 1, album.isTimeItem == 0);
				applyStyleAndOrder(album);
				// playSid is picked after ordering, so without history it is the first entry of
				// the possibly reversed list. For example, a reversed 10-episode album starts at
				// original episode 10.
				if (hasHistoryEpisode) {
					album.playSid = lastEid;
				} else if (!album.episodes.isEmpty()) {
					album.playSid = album.episodes.get(0).eid;
				}
				// Read-modify-write of the stored map: an existing map is extended, so earlier
				// albums stay cached, and a repeated albumId replaces its entry.
				Object objectObj = StorageUtil.getMemory(albumSidKey);
				Map<String, ProgramDetailInfo> albumMap = null;
				if (objectObj == null) {
					albumMap = new HashMap<String, ProgramDetailInfo>();
				} else {
					albumMap = (Map<String, ProgramDetailInfo>) objectObj;
				}
				albumMap.put(albumId, album);
				StorageUtil.putMemory(albumSidKey, albumMap);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.getInstance().error(TAG, e.getMessage());
			return false;
		}
		return true;
	}

	private void parseAlbumMeta(ProgramDetailInfo album, JSONObject metadata) {
		album.sid = metadata.optString("sid");      // sid
		album.contentType = metadata.optString("contentType");  // program还是movie
		album.title = metadata.optString("title");   //影片标题
		album.supplier = metadata.optString("supplier"); //供应商
		album.episodeCount = metadata.optInt("episodeCount"); //一共几集
		album.validEpisode = metadata.optString("validEpisode"); //更新到几集
		album.validEpisodeText = metadata.optString("validEpisode"); //最终的有效的更新到几集
		album.period = metadata.optString("period");
		album.information = metadata.optString("information"); //简介
		if (!TextUtils.isEmpty(album.information)) {
			// The payload carries escapes as literal text, so the two characters backslash and n
			// become a real newline, and likewise for r and t.
			album.information = album.information.replace("\\n", "\n").replace("\\r", "\r").replace("\\t", "\t");
			// 除去头尾空格以及全角空格
			album.information = album.information.trim();
			// trim() only drops characters up to U+0020, so this regex also strips the full-width
			// space U+3000 at either end.
			String regEx = "^[\\s　]*|[\\s　]*$";
			album.information = album.information.replaceAll(regEx, "");
		}
		album.year = metadata.optString("year"); //上映日期
		album.area = metadata.optString("area"); //地区
		album.duration = metadata.optInt("duration"); //影片时长
		album.verticalIcon = metadata.optString("verticalIcon"); //竖图
		album.doubanScore = metadata.optString("doubanScore");  //评分
		album.vipType = metadata.optInt("vipType"); //会员状态
		album.markCode = metadata.optString("markCode");//角标
		album.productCode = metadata.optString("productCode");//付费code
		album.isTimeItem = metadata.optInt("isTimeItem");
		album.sort = metadata.optString("sort"); //返回该专辑剧集列表的顺序性 asc desc
		album.episodeStyle = metadata.optString("episodeStyle"); //返回剧集列表的样式 number, thumbnail, text, thumbnailSimple
		album.copyrightCode = metadata.optString("copyrightCode");
		album.brandCode = metadata.optString("brandCode");
		// The lookup runs only with a non-empty albumId; a stored value that is not a
		// HistoryRecord is ignored and lastEid keeps its current value.
		if (!TextUtils.isEmpty(albumId)) {
			Object obj = KidsDbManager.getInstance().queryValue("historyRecord", albumId, null);
			if (obj != null && obj instanceof HistoryRecord) {
				HistoryRecord historyRecord = (HistoryRecord) obj;
				lastEid = historyRecord.episodeSid;
			}
		}
	}

	/**
	 * The mapper returns null for entries that fail the episode-format check; only entries that
	 * pass can set hasHistoryEpisode.
	 */
	private List<EpisodeInfo> parseEpisodes(JSONArray episodesJson, int episodeStyle, final boolean numericEpisode) {
		return CollectionUtils.parseObjects(episodesJson,
				new CollectionUtils.Mapper<JSONObject, EpisodeInfo>() {
					@Override
					public EpisodeInfo map(JSONObject json) {
						if (numericEpisode) {
							// opt returns the raw JSON value, so a quoted "3" fails this check
							// while a bare 3 passes.
							if (! (json.opt("episode") instanceof Integer)) {
								return null;
							}
						} else{
							String episodeText = json.optString("episode");
							if (TextUtils.isEmpty(episodeText) || episodeText.length() != 8) {
								return null;
							}
						}
						EpisodeInfo episode = new EpisodeInfo();
						episode.eid = json.optString("eid");
						if (episode.eid.equals(lastEid)) {
							hasHistoryEpisode = true;
						}
						episode.title = json.optString("title");      //剧集title
						episode.episode = json.optString("episode");    //剧集索引
						episode.episodeTitle = json.optString("episodeTitle"); //剧集标题
						episode.episodeIndex = json.optString("episodeIndex");
						episode.horizontalIcon = json.optString("horizontalIcon"); //片源的横图
						episode.markCode = json.optString("markCode");  //剧集的角标markcode
						episode.tagIconCode = json.optString("tagIconCode"); //剧集的角标
						episode.brief = json.optString("brief");  //剧集简介
						return episode;
					}
				}
		);
	}

	/**
	 * Settles episode layout and order in place; with no episodes it returns before touching
	 * episodeStyle or reversed.
	 */
	private void applyStyleAndOrder(ProgramDetailInfo album) {
		if(album == null || CollectionUtils.isEmpty(album.episodes)){
			return;
		}
		// Default when the api sends no style: a movie gets thumbnailSimple, an album with
		// isTimeItem 0 gets number, and any other gets thumbnail.
		if (TextUtils.isEmpty(album.episodeStyle)) {
			if ("movie".equals(album.contentType)) {
				album.episodeStyle = "thumbnailSimple";
			} else if (album.isTimeItem == 0) {
				album.episodeStyle = "number";
			} else {
				album.episodeStyle = "thumbnail";
			}
		}
		if ("thumbnail".equals(album.episodeStyle)) {
			// Thumbnail falls back to text when DetailUtils.hasEnoughImages reports too few
			// episode images.
			if (!DetailUtils.hasEnoughImages(album)) {
				album.episodeStyle = "text";
			}
		}
		// A movie with at most one episode shows no episode list at all.
		if ("thumbnailSimple".equals(album.episodeStyle) && ("movie".equals(album.contentType)) && CollectionUtils.size(album.episodes) <= 1) {
			album.episodeStyle = "none";
		}
		DetailUtils.removeDetailInfo(TAG, "The final episode style : " + album.episodeStyle);
		boolean reverse = "desc".equalsIgnoreCase(album.sort);
		Object positive = CoreInitializer.getStorageManager().getMemoryData(album.sid);
		DetailUtils.removeDetailInfo(TAG, "Memory sort is positive : " + positive + ", api sort : " + album.sort
				+ ", isTimeItem : " + album.isTimeItem);
		// a reverse state kept in memory for this album wins over the api sort
		if (positive instanceof Boolean) {
			boolean positiveValue = ((Boolean) positive).booleanValue();
			if (reverse != positiveValue) {
				reverse = positiveValue;
			}
		} else {
			// Without a stored state, a desc sort applies only when isTimeItem is 1. For example,
			// sort desc with isTimeItem 1 reverses the list, while with isTimeItem 0 it keeps api
			// order.
			if (1 != album.isTimeItem) {
				if (reverse) {
					reverse = false;
				}
			}
		}
		album.reversed = reverse;
		// The final state is written back under the album sid, so the next parse of the same album
		// reuses it whatever the api sort says.
		CoreInitializer.getStorageManager().saveMemoryData(album.sid, album.reversed);
		DetailUtils.removeDetailInfo(TAG, "The final data reverse state : " + reverse);
		if (reverse) {
			Collections.reverse(album.episodes);
		}
	}
}
