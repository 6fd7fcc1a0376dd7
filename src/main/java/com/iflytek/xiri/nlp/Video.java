/*
 * Handles a natural-language result document for the video domain. onbegin picks the first result
 * whose focus is "video" and reads its action into VideoAction and its object into VideoObject. It
 * then builds a summary sentence in info and starts one service with it. Results whose categories
 * name live broadcast go to direct play, lookback or the live EPG service in TV.getAppPackage().
 * Dated requests spanning at most 30 days go to the EPG search service, and everything else goes
 * to on-demand search, both in this app's own package; mContext is static, so every instance uses
 * the context given to the most recently constructed Video.
 */
package com.iflytek.xiri.nlp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.iflytek.xiri.NLPHandler;
import com.iflytek.xiri.inside.tv.TV;
import com.iflytek.xiri.utility.MyLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Video extends NLPHandler {
	public static Context mContext;
	public static final String TAG = Video.class.getSimpleName();
	/**
	 * Summary text for the current call; onbegin clears it first, so nothing carries over from an
	 * earlier result.
	 */
	String info = "";

	public Video(Context context) {
		mContext = context;
	}

	/**
	 * Returns true as soon as a video-focus result has been handled, even if no service was
	 * started, and false when no result matches or any exception is thrown on the way.
	 */
	public boolean onbegin(Document black) {
		String domain = "";
		Element domain_elem = null;
		Log.d(TAG, "--->video");
		info = "";
		try {
			NodeList nl = black.getElementsByTagName("result");

			// Only the first focus inside each result is compared; if no result matches, domain
			// stays "" and control reaches the final return false.
			for (int i = 0, len = nl.getLength(); i < len; ++i) {
				domain_elem = (Element) nl.item(i);
				if ((domain_elem.getElementsByTagName("focus").getLength() > 0)
						&& ("video".equals(domain_elem
								.getElementsByTagName("focus").item(0)
								.getTextContent().toString()))) {
					domain = domain_elem.getElementsByTagName("focus").item(0)
							.getTextContent().toString();
					break;
				}
			}
			if (domain.equals("video")) {
				VideoObject VideoObjectItem = null;
				VideoAction VideoActionItem = null;
				String modifier = "";
				String videoCategory = "";
				// getElementsByTagName searches all descendants, so the first action at any depth
				// inside the chosen result is used.
				if (domain_elem.getElementsByTagName("action").getLength() > 0) {
					Element action = (Element) domain_elem
							.getElementsByTagName("action").item(0);
					VideoActionItem = new VideoAction(this, action);
					MyLog.logD(TAG,
							"action=" + VideoActionItem.toString());
				}
				if (domain_elem.getElementsByTagName("object").getLength() > 0) {
					Element object = (Element) domain_elem
							.getElementsByTagName("object").item(0);
					VideoObjectItem = new VideoObject(this, object);
					if ((VideoObjectItem.categoryList != null)
							&& (VideoObjectItem.categoryList.size() > 0)) {
						// the first programme type becomes the category, the first other word the modifier
						for (Iterator titr = VideoObjectItem.categoryList
								.iterator(); titr.hasNext();) {
							String category = (String) titr.next();
							if (category.equals("电影")
									|| category.equals("电视剧")
									|| category.equals("节目")
									|| category.equals("综艺")
									|| category.equals("动漫")
									|| category.equals("比赛")) {
								if ("".equals(videoCategory)) {
									// "综艺" is stored as "节目", so a category list of "综艺" then "电影"
									// yields videoCategory "节目".
									if ("综艺".equals(category)) {
										videoCategory += "节目";
									} else {
										videoCategory += category;
									}
								}
							} else if (category.equals("电视")
									|| category.equals("转播")
									|| category.equals("直播")
									|| category.equals("点播")
									|| "影视".equals(category)) {
								// broadcast words are neither category nor modifier
							} else {
								if ("".equals(modifier)) {
									modifier += category;
								}
							}
						}
					}
				}

				// This first summary is what the live and EPG search services receive; the
				// on-demand branch further down discards it and builds its own.
				if (VideoObjectItem != null) {
					if ((VideoObjectItem.categoryList != null)
							&& (VideoObjectItem.categoryList.size() > 0)
							&& (info.length() > 0)) {
						info += "的";
					}
					if ((VideoObjectItem.personList != null)
							&& (VideoObjectItem.personList.size() > 0)) {
						// Persons are joined with "、" and the last one with "和": ["A","B","C"]
						// gives "A、B和C", ["A","B"] gives "A和B" and ["A"] gives "A".
						for (int i = 0; i < VideoObjectItem.personList.size(); ++i) {
							if ((VideoObjectItem.personList.size() > 1)
									&& (i == VideoObjectItem.personList.size() - 1)) {
								info = info + "和" + (String) VideoObjectItem.personList
										.get(i);
							} else if (i > 0)
								info = info + "、" + (String) VideoObjectItem.personList
										.get(i);
							else {
								info = info + (String) VideoObjectItem.personList
										.get(i);
							}
						}
					}

					info += ("".equals(VideoObjectItem.location) ? ""
							: VideoObjectItem.location
									+ "");
					// With a name the order is modifier, category, date tip, time tip, channel,
					// then "的" and the name; category "电影" and name "X" with nothing else give
					// "电影的X".
					if (!"".equals(VideoObjectItem.name)) {
						info += modifier.replaceAll(",", "");
						info += videoCategory.replaceAll(",", "");
                        info += VideoObjectItem.getStartDateTip();
						info += VideoObjectItem.getStartTimeTip();
						if (!VideoObjectItem.getTvChannelTip().isEmpty()){
							info += VideoObjectItem.getTvChannelTip();
						}
						if (!VideoObjectItem.getNameTip().isEmpty()){
							info += (info.length() > 0 ? "的" : "")+VideoObjectItem.getNameTip();
						}
					} else {
						info += VideoObjectItem.getStartDateTip();
						info += VideoObjectItem.getStartTimeTip();
						if (!VideoObjectItem.getTvChannelTip().isEmpty()){
							info += VideoObjectItem.getTvChannelTip();
						}
						if ((!"".equals(modifier) || !"".equals(videoCategory)) && (info.length() > 0))
							info += "的";
						info += modifier.replaceAll(",", "");
						info += videoCategory.replaceAll(",", "");
					}

					// When only persons, location or date and time text were found, "的节目" is
					// appended, so a single person "A" gives "A的节目".
					if (("".equals(videoCategory)) && ("".equals(modifier)) && ("".equals(VideoObjectItem.name)) && !"".equals(info))
						info += "的节目";
					// Merges each "的的" produced by the joins above into a single "的".
					info = info.replace("的的", "的");
				} else
					info = "节目";
				// Falls back to "节目" so the services never receive an empty info.
				if ("".equals(info)) {
					info = "节目";
				}
				// A live word ("电视", "转播" or "直播") among the categories sends the request to live
				// playback or the live EPG instead of a programme search.
				if ((VideoObjectItem != null)
						&& (VideoObjectItem.categoryList != null)
						&& ((VideoObjectItem.categoryList.contains("电视"))
								|| (VideoObjectItem.categoryList.contains("转播")) || (VideoObjectItem.categoryList
									.contains("直播")))) {
					List channeltmp = new ArrayList();
					// channeltmp refers to the same list as categoryList, so these removals also
					// drop the live words from the object's categories.
					channeltmp = VideoObjectItem.categoryList;
					channeltmp.remove("直播");
					channeltmp.remove("电视");
					channeltmp.remove("转播");
					// Only a bare live request, with no other category, name, person list or
					// location, plays or looks back directly; personList is null exactly when no
					// person tag was parsed.
					if ((channeltmp.size() == 0)
							&& ("".equals(VideoObjectItem.name))
							&& (VideoObjectItem.personList == null)
							&& ("".equals(VideoObjectItem.location))) {
						if ((VideoActionItem != null)
								&& (VideoActionItem.operation.equals("look_back"))) {
							Intent intent_live = new Intent(
									"com.iflytek.xiri.inside.video.lookback");

							intent_live.putExtra("_token", getTalkid());
							intent_live.setPackage(TV.getAppPackage());
							mContext.startService(intent_live);
						} else {
							Intent intent_live = new Intent(
									"com.iflytek.xiri.inside.video.play");

							intent_live.putExtra("_token", getTalkid());
							intent_live.setPackage(TV.getAppPackage());
							mContext.startService(intent_live);
						}
					} else {
						// A live request with details goes to the live EPG service with every
						// parsed field as extras.
						Intent intent_live = new Intent(
								"com.iflytek.xiri.inside.epg.live");
						intent_live.putExtra("info", info);
						if (VideoObjectItem != null) {
							intent_live.putExtra("name",
									VideoObjectItem.name);
						}
						intent_live.putExtra("category", videoCategory);
						// When the category is "比赛" and the modifier is "体育", no modifier extra is
						// added at all; in every other case it is sent, even when empty.
						if (("比赛".equals(videoCategory)) && ("体育".equals(modifier)));
						else
							intent_live.putExtra("modifier", modifier);

						if (VideoObjectItem != null) {
							intent_live.putExtra("tvchannel",
									VideoObjectItem.tvchannel);
							if ((VideoObjectItem.personList != null)
									&& (VideoObjectItem.personList.size() > 0)) {
								intent_live.putStringArrayListExtra(
										"personlist",
										VideoObjectItem.personList);
							}
							intent_live.putExtra("date",
									VideoObjectItem.getStartDate());
							intent_live.putExtra("starttime",
									VideoObjectItem.getStartTime());
							intent_live.putExtra("endtime",
									VideoObjectItem.getEndTime());
							intent_live.putExtra("area",
                                    VideoObjectItem.location);
						}
						intent_live.putExtra("_token", getTalkid());
						intent_live.setPackage(TV.getAppPackage());

						mContext.startService(intent_live);
					}
				} else {
					// datetimeList is non-null only when the object had at least one datetime
					// element.
					if ((VideoObjectItem != null)
							&& (VideoObjectItem.datetimeList != null)) {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						Date startD = null;
						Date endD = null;
						try {
							// With a single datetime getEndDate returns "", parse throws, the
							// catch below swallows it and the request falls through to on-demand
							// search; EPG search therefore needs two parseable dates.
							startD = sdf.parse(VideoObjectItem.getStartDate());
							endD = sdf.parse(VideoObjectItem.getEndDate());
							// Whole days between start and end minus 30: a span of 30 days gives 0
							// and goes to EPG search, a span of 31 gives 1 and falls through to
							// on-demand search.
							if (((endD.getTime() - startD.getTime()) / (1000 * 60 * 60 * 24L))
									- 30L <= 0L) {
								Intent intent = new Intent(
										"com.iflytek.xiri.inside.epg.search");
								intent.putExtra("info", info);
								if (VideoObjectItem != null) {
									intent.putExtra("name",
											VideoObjectItem.name);
								}
								intent.putExtra("category", videoCategory);
								if (("比赛".equals(videoCategory)) && ("体育".equals(modifier)));
								else
									intent.putExtra("modifier", modifier);

								if (VideoObjectItem != null) {
									intent.putExtra("tvchannel",
											VideoObjectItem.tvchannel);
									if ((VideoObjectItem.personList != null)
											&& (VideoObjectItem.personList.size() > 0)) {
										// EPG search gets the first person alone as person, plus
										// the full list as personlist.
										intent.putExtra(
												"person",
												(String) VideoObjectItem.personList
														.get(0));
										intent.putStringArrayListExtra(
												"personlist",
												VideoObjectItem.personList);
									}
									intent.putExtra("date",
											VideoObjectItem.getStartDate());
									intent.putExtra("starttime",
											VideoObjectItem.getStartTime());
									intent.putExtra("endtime",
											VideoObjectItem.getEndTime());
									intent.putExtra("area",
	                                        VideoObjectItem.location);
								}
								intent.putExtra("Videotitle", info);
								intent.putExtra("_token", getTalkid());
								intent.setPackage(mContext.getPackageName());
								mContext.startService(intent);
								// Returning here keeps the on-demand search below from also being
								// started.
								return true;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					// The on-demand summary is rebuilt from scratch in this order: date tip,
					// persons, popularity, location, modifier, category or "影视", name and episode.
					info = "";
					if ((VideoObjectItem != null)
							&& (VideoObjectItem.datetimeList != null)) {
						info += ("".equals(((VideoObjectDatetime) VideoObjectItem.datetimeList
								.get(0)).date_orig) ? ""
								: ((VideoObjectDatetime) VideoObjectItem.datetimeList
										.get(0)).date_orig);
					}
					// A result without an object is searched with the empty summary parts, so
					// its info becomes "影视".
					if ((VideoObjectItem != null) && (VideoObjectItem.personList != null)
							&& (VideoObjectItem.personList.size() > 0)) {
						for (int i = 0; i < VideoObjectItem.personList.size(); ++i) {
							if ((VideoObjectItem.personList.size() > 1)
									&& (i == VideoObjectItem.personList.size() - 1)) {
								info = info + "和" + (String) VideoObjectItem.personList
										.get(i);
							} else if (i > 0)
								info = info + "、" + (String) VideoObjectItem.personList
										.get(i);
							else {
								info = info + (String) VideoObjectItem.personList
										.get(i);
							}
						}
					}

					// A non-empty popularity is followed by "的", so popularity "P" contributes
					// "P的".
					info += (VideoObjectItem == null || "".equals(VideoObjectItem.popularity) ? ""
							: VideoObjectItem.popularity + "的");

					info += (VideoObjectItem == null || "".equals(VideoObjectItem.location) ? ""
							: VideoObjectItem.location
									+ "");

					// The modifier gets a leading "的" only when something precedes it; a doubled
					// "的" produced here is merged a few lines below.
					if ("".equals(info)) {
						info += ("".equals(modifier) ? ""
								: "" + modifier.replaceAll("", ""));
					}
					else {
						info += ("".equals(modifier) ? "的"
								: "的" + modifier.replaceAll("", ""));
					}

					// "影视" is used only when both category and name are empty; otherwise the
					// category, with commas removed, is appended, followed by the name.
					info += ("".equals(videoCategory)) && (VideoObjectItem == null || "".equals(VideoObjectItem.name)) ? "影视"
							: videoCategory.replaceAll(",", "");

					info += (VideoObjectItem == null || "".equals(VideoObjectItem.name) ? ""
							: VideoObjectItem.name);

					info = info.replace("的的", "的");
					// An episode of "" or "-1" counts as none; episode "3" appends "第3集" and is
					// also sent as the episode extra below.
					if ((VideoObjectItem != null) && !"".equals(VideoObjectItem.episode)
							&& !"-1".equals(VideoObjectItem.episode)) {
						info += "第" + VideoObjectItem.episode + "集";
					}
					MyLog.logD(TAG, "INFO " + info);
					if (!info.isEmpty()) {
						Intent intent = new Intent(
								"com.iflytek.xiri.inside.video.ondemandsearch");
						intent.putExtra("type", "ondemandsearch");

						if ((VideoObjectItem != null) && (VideoObjectItem.personList != null)
								&& (VideoObjectItem.personList.size() > 0)) {
							intent.putStringArrayListExtra("personlist",
									VideoObjectItem.personList);
							intent.putExtra("person", (String) VideoObjectItem.personList.get(0));
						}
						intent.putExtra("category", videoCategory);
						if (("比赛".equals(videoCategory)) && ("体育".equals(modifier)));
						else
							intent.putExtra("modifier", modifier);

						if (VideoObjectItem != null) {
							intent.putExtra("area", VideoObjectItem.location);

							intent.putExtra("name", VideoObjectItem.name);

							intent.putExtra("season", VideoObjectItem.season);

							intent.putExtra("popularity",
									VideoObjectItem.popularity);
						}

						if ((VideoObjectItem != null) && !"".equals(VideoObjectItem.episode)
								&& !"-1".equals(VideoObjectItem.episode)) {
							intent.putExtra("episode",
									VideoObjectItem.episode);
						}
						intent.putExtra("info", info);

						if ((VideoObjectItem != null)
								&& (VideoObjectItem.datetimeList != null)) {
							MyLog.logD("YEAR",
									"The object.datetimelist is "
											+ VideoObjectItem.datetimeList.toString());
							// The first datetime's full date is sent as startyear only when it is
							// longer than four characters; the second entry, when present and long
							// enough, becomes endyear.
							if (((VideoObjectDatetime) VideoObjectItem.datetimeList
									.get(0)).date.length() > 4) {
								intent.putExtra("startyear",
										((VideoObjectDatetime) VideoObjectItem.datetimeList
												.get(0)).date);
							}

							if ((VideoObjectItem.datetimeList.size() > 1)
									&& (((VideoObjectDatetime) VideoObjectItem.datetimeList
									.get(1)).date.length() > 4)) {
								intent.putExtra("endyear", (""
										+ ((VideoObjectDatetime) VideoObjectItem.datetimeList
												.get(1)).date));
							}
						}

						// The parsed operation is forwarded so the on-demand service can act on
						// it.
						if ((VideoActionItem != null)
								&& (VideoActionItem.operation != null)) {
							intent.putExtra("operation", VideoActionItem.operation);
						}
						intent.putExtra("_token", getTalkid());
						intent.setPackage(mContext.getPackageName());
						// Logs the intent as a decoded URI string so its extras are readable in
						// the log.
						MyLog.logD(TAG, "dianbo " + Uri.decode(intent.toURI()));
						MyLog.logD(TAG, "goto 点播内容查询");
						mContext.startService(intent);
					}
				}
				return true;
			}
		} catch (Exception ex) {
			MyLog.logD(TAG,
					"video error: " + (ex.getMessage() != null ? ex.getMessage()
							: "null"));
			ex.printStackTrace();
			return false;
		}

		// Reached only when no result had a "video" focus.
		Log.d(TAG, "<---video");
		return false;
	}

	public void onend() {
	}
}
