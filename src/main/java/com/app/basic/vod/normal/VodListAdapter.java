/*
 * Feeds a channel's program grid from the in-memory stores. bindContent reads the total count and
 * page size from "KEY_LIST_INFO" and the page map from "KEY_LIST_PROG", both under siteCode plus
 * contentType, and it picks one layout type through VodTemplateHelper. getItem turns a flat
 * position into a 1-based page and an offset in that page, and returns an ad item instead when
 * AdOperationUtil has one for the position. getView builds or reuses a card view of the chosen
 * layout and fills it, or blanks it when the position has no loaded item. The count is the
 * reported total, not the number of items loaded so far, so positions on pages not yet stored show
 * placeholder cards.
 */
package com.app.basic.vod.normal;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.app.basic.R;
import com.app.basic.vod.VodTemplateHelper;
import com.telvino.lib.uisdk.widget.FocusLinearLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.telvino.lib.uisdk.widget.ScrollingTextView;
import com.lib.ad.define.AdDefine;
import com.lib.ad.util.AdOperationUtil;
import com.lib.app.model.AppConstants;
import com.lib.baseView.score.ScoreTextView;
import com.lib.baseView.widget.BaseKidsShortView;
import com.lib.baseView.widget.FocusLiveView;
import com.lib.baseView.widget.FocusLongVideoView;
import com.lib.baseView.widget.FocusStarView;
import com.lib.baseView.widget.FocusSubjectView;
import com.lib.core.CoreInitializer;
import com.lib.service.Logger;
import com.lib.share.AppShareManager;
import com.lib.util.DateUtil;
import com.lib.util.DefaultValues;
import com.lib.util.TextFitUtil;
import com.lib.view.widget.NetFocusImageView;
import com.nostra13.universalimageloader.core.display.CornerAdapterBitmapDisplayer;
import com.plugin.res.ResManager;

import java.util.ArrayList;
import java.util.Map;

public class VodListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Returned by getCount and taken from list info, so it can exceed the number of items actually
	 * stored.
	 */
	private int totalCount = 0;
	private AppConstants.ChannelRecord.ChannelEntry contentInfo;
	/**
	 * Whole page store: listKey, then page number, then that page's items.
	 */
	Map<String, Map<Integer, ArrayList<AppConstants.RouterInfo>>> programMap;
	/**
	 * Pages for the current listKey; getItem looks them up again if they were missing at bind
	 * time.
	 */
	Map<Integer, ArrayList<AppConstants.RouterInfo>> pageMap;
	private String listKey;
	/**
	 * Returned for every position and used as the switch value in bindItemView; defaults to 1, the
	 * long-video card.
	 */
	private int layoutType = 1;// 节目类型
	/**
	 * Divisor in getItem's position split, set only when list info exists for listKey, together
	 * with programMap.
	 */
	private int pageSize;
	private int displayMode;// 展示模式

	public VodListAdapter(Context context, AppConstants.ChannelRecord.ChannelEntry contentInfo, int displayMode) {
		this.context = context;
		this.displayMode = displayMode;
		bindContent(contentInfo);
	}

	/**
	 * A null entry clears the maps and sets the count to 0. A non-null entry updates the count,
	 * page size, maps and layout only when list info exists for its key; otherwise those fields
	 * keep their previous values.
	 */
	public void bindContent(AppConstants.ChannelRecord.ChannelEntry contentInfo) {
		if (contentInfo == null) {
			programMap = null;
			pageMap = null;
			totalCount = 0;
		} else {
			this.contentInfo = contentInfo;
			Map<String, AppConstants.ExtraInfo> mapExtra = (Map<String, AppConstants.ExtraInfo>) CoreInitializer.getStorageManager().getMemoryData("KEY_LIST_INFO");
			listKey = this.contentInfo.siteCode + this.contentInfo.contentType;
			if (mapExtra != null && mapExtra.get(listKey) != null) {
				totalCount = mapExtra.get(listKey).totalCount;
				pageSize = mapExtra.get(listKey).pageSize;
				programMap = (Map<String, Map<Integer, ArrayList<AppConstants.RouterInfo>>>) CoreInitializer.getStorageManager().getMemoryData("KEY_LIST_PROG");
				// May be null when no page of this list has been stored yet; getItem retries the
				// lookup.
				pageMap = programMap.get(listKey);
				// All positions share this one template, so only one card type is ever built per
				// adapter.
				layoutType = VodTemplateHelper.getTemplateSpan(this.contentInfo);
			}
		}
	}

	@Override
	public int getCount() {
		return totalCount;
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		if (programMap == null) {
			return null;
		}
		if (pageMap == null) {
			pageMap = programMap.get(listKey);
		}
		// Pages are numbered from 1: with pageSize 20, position 45 gives group 45 / 20 + 1 = 3 and
		// section 45 % 20 = 5, the sixth item of page 3.
		int group = position / pageSize + 1;
		int section = position % pageSize;
		if (pageMap != null) {
			ArrayList<AppConstants.RouterInfo> list = pageMap.get(group);
			if (list != null && !list.isEmpty()) {
				// A position past the end of a short page yields null, which bindItemView draws as
				// a blank card.
				if (section > list.size() - 1) {
					return null;
				}
				// 查看是否有广告数据
				AppConstants.RouterInfo adPageInfo = AdOperationUtil.getListPageAdItem(contentInfo, position);
				// An ad item replaces the program item at its position, and ads are only looked up
				// once the position's page is loaded.
				obj = (adPageInfo == null) ? list.get(section) : adPageInfo;
			}
		}
		// Null when the page is not in memory yet, so the card renders as a placeholder.
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		// Every position reports the same type, so a recycled view always carries the holder class
		// that matches the current layout.
		return this.layoutType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindItemView(convertView, position);
	}

	/**
	 * Ad items are RouterInfo too, so the cast covers both kinds. Each case builds its view and
	 * holder once, stores the holder as the view's tag and reads it back on reuse. A null item
	 * resets the fields, so a recycled card does not keep the previous item's content.
	 */
	private View bindItemView(View convertView, int position) {
		View view = convertView;
		AppConstants.RouterInfo drawerData = (AppConstants.RouterInfo) getItem(position);
		// drawerData有可能是模板，也可能是广告，需要区分
		AdOperationUtil.checkIfNeedNofityAdEvent(drawerData, AdDefine.AdInteractEvent.SHOW, contentInfo, position);
		switch (getItemViewType(position)) {
			case 1: { // 长视频显示
				LongVideoViewHolder holder;
				if (view == null) {
					holder = new LongVideoViewHolder();
					view = new FocusLongVideoView(context);
					holder.posterView = ((FocusLongVideoView) view).findViewById(R.id.focus_long_video_view_poster);
					holder.scoreView = ((FocusLongVideoView) view).findViewById(R.id.focus_long_video_view_score_text);
					holder.cornerView = ((FocusLongVideoView) view).findViewById(R.id.focus_long_video_view_corner_image);
					holder.vipView = ((FocusLongVideoView) view).findViewById(R.id.focus_long_video_view_vip);
					holder.titleView = ((FocusLongVideoView) view).findViewById(R.id.focus_long_video_view_title);
					holder.statusView = ((FocusLongVideoView) view).findViewById(R.id.focus_long_video_view_title_status);
					view.setTag(holder);
				} else {
					holder = (LongVideoViewHolder) view.getTag();
				}
				// Placeholder card: empty title and images, the default background, and no status
				// or score.
				if (drawerData == null) {
					holder.titleView.setText("");
					Drawable drawable = VodTemplateHelper.createDefaultBackground();
					holder.posterView.loadImage("", DefaultValues.CORNER_RADIUS, drawable, drawable, drawable);
					holder.statusView.setVisibility(View.INVISIBLE);
					holder.cornerView.setImageUrl("");
					holder.vipView.setImageUrl("");
					holder.scoreView.setVisibility(View.INVISIBLE);
				} else {
					holder.titleView.setText(TextUtils.isEmpty(drawerData.title) ? "" : drawerData.title);
					Drawable drawable = VodTemplateHelper.createDefaultBackground();
					holder.posterView.loadImage(drawerData.imgUrl, DefaultValues.CORNER_RADIUS, drawable, drawable, drawable);
					if (!TextUtils.isEmpty(drawerData.statusText)) {
						holder.statusView.setVisibility(View.VISIBLE);
						SpannableString spannableString = TextFitUtil.highlightDigits(drawerData.statusText, -1);
						holder.statusView.setText(spannableString);
					} else {
						holder.statusView.setVisibility(View.INVISIBLE);
					}
					// Corner and VIP images are resolved through the shared config, using the
					// item's tagIconCode and markCode as keys.
					holder.cornerView.setImageUrl(AppShareManager.getInstance().getConfigValue(drawerData.tagIconCode));
					holder.vipView.setImageUrl(AppShareManager.getInstance().getConfigValue(drawerData.markCode));
					if (!TextUtils.isEmpty(drawerData.score)) {
						String scoreFormat = drawerData.score;
						// Keeps one decimal digit and writes any score starting with "10" as "10".
						// For example "8.75" becomes "8.7" and "10.0" becomes "10". A non-numeric
						// score counts as zero.
						String[] split = drawerData.score.split("\\.");
						// A score whose integer part is "10" is shown as "10" with no decimals.
						if ("10".equals(split[0])) {
							scoreFormat = "10";
						} else if (split.length > 1 && split[1].length() > 1) {
							scoreFormat = split[0] + "." + split[1].substring(0, 1);
						}
						float scoreValue = 0f;
						try {
							scoreValue = Float.valueOf(scoreFormat);
						} catch (NumberFormatException e) {
						}
						// A zero score hides the score view.
						if (0f != scoreValue) {
							holder.scoreView.setVisibility(View.VISIBLE);
							holder.scoreView.setText(scoreFormat);
						} else {
							holder.scoreView.setVisibility(View.INVISIBLE);
						}
					} else {
						holder.scoreView.setVisibility(View.INVISIBLE);
					}
				}
				break;
			}
			case 2:// 有时间短节目显示
			// Layouts 2 and 7 share the short-video card.
			case 7: {
				ShortViewHolder holder;
				if (view == null) {
					holder = new ShortViewHolder();
					BaseKidsShortView baseKidsShortView = new BaseKidsShortView(context);
					baseKidsShortView.initPosition(null);
					holder.posterView = baseKidsShortView.backgroundImage;
					holder.titleView = baseKidsShortView.titleText;
					holder.timeView = baseKidsShortView.cornerText;
					// The time label's background is set once, when the view is created, and reuse
					// keeps it.
					holder.timeView.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.mask_detail_variety_time_bg));
					holder.cornerView = baseKidsShortView.cornerIcon;
					holder.vipView = baseKidsShortView.badgeImage;
					holder.logoMaskView = baseKidsShortView.leftImage;
					baseKidsShortView.setTag(holder);
					view = baseKidsShortView;
				} else {
					holder = (ShortViewHolder) view.getTag();
				}
				if (drawerData == null) {
					holder.titleView.setText("");
					if (holder.subtitleView != null) {
						holder.subtitleView.setText("");
					}
					holder.timeView.setText("");
					Drawable drawable = VodTemplateHelper.createDefaultBackground();
					holder.posterView.loadImage("", DefaultValues.CORNER_RADIUS, drawable, drawable, drawable);
					holder.cornerView.setImageUrl("");
					holder.vipView.setImageUrl("");
					holder.logoMaskView.setImageDrawable(null);
				} else {
					holder.titleView.setText(drawerData.title);
					if (TextUtils.isEmpty(drawerData.timeText)) {
						holder.timeView.setVisibility(View.INVISIBLE);
					} else {
						holder.timeView.setVisibility(View.VISIBLE);
						holder.timeView.setText(drawerData.timeText);
					}
					Drawable drawable = VodTemplateHelper.createDefaultBackground();
					// The same radius is applied to all four poster corners.
					CornerAdapterBitmapDisplayer cornerAdapterBitmapDisplayer = new CornerAdapterBitmapDisplayer(DefaultValues.CORNER_RADIUS, DefaultValues.CORNER_RADIUS, DefaultValues.CORNER_RADIUS, DefaultValues.CORNER_RADIUS);
					// altImgUrl wins when it is present, and imgUrl is used only when it is empty.
					String url = TextUtils.isEmpty(drawerData.altImgUrl) ? drawerData.imgUrl : drawerData.altImgUrl;
					holder.posterView.loadImageWithDisplayer(url, drawable, drawable, drawable, cornerAdapterBitmapDisplayer);
					holder.cornerView.setImageUrl(AppShareManager.getInstance().getConfigValue(drawerData.tagIconCode));
					holder.vipView.setImageUrl(AppShareManager.getInstance().getConfigValue(drawerData.markCode));
					// The logo mask is shown only when logoFlag is 1 and the risk area's levelCity
					// is "a", sized 100 by 42. Every other case clears the drawable, so a recycled
					// card loses an earlier mask.
					if (drawerData.logoFlag == 1) {
						if ("a".equals(AppShareManager.getInstance().getRiskArea().levelCity)) {
							holder.logoMaskView.setImageDrawable(ResManager.getInstance().getDrawable(com.lib.common.R.drawable.video_logo_mask));
							RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) holder.logoMaskView.getLayoutParams();
							rl.width = 100;
							rl.height = 42;
							holder.logoMaskView.setLayoutParams(rl);
						} else {
							holder.logoMaskView.setImageDrawable(null);
						}
					} else {
						holder.logoMaskView.setImageDrawable(null);
					}
				}
				break;
			}
			case 3: { // 创建主题
				SubjectWithTimeViewHolder holder;
				if (view == null) {
					holder = new SubjectWithTimeViewHolder();
					view = new FocusSubjectView(context);
					holder.posterView = ((FocusSubjectView) view).findViewById(R.id.focus_subject_item_view_poster);
					holder.titleView = ((FocusSubjectView) view).findViewById(R.id.focus_subject_item_view_title);
					holder.cornerView = ((FocusSubjectView) view).findViewById(R.id.focus_subject_item_view_corner_image);
					holder.vipView = ((FocusSubjectView) view).findViewById(R.id.focus_subject_item_view_vip);
					holder.updateTimeView = ((FocusSubjectView) view).findViewById(R.id.focus_subject_item_view_update_time_view);
					view.setTag(holder);
				} else {
					holder = (SubjectWithTimeViewHolder) view.getTag();
				}
				if (drawerData == null) {
					holder.titleView.setText("");
					Drawable drawable = VodTemplateHelper.createDefaultBackground();
					holder.posterView.loadImage("", DefaultValues.CORNER_RADIUS, drawable, drawable, drawable);
					holder.cornerView.setImageUrl("");
					holder.vipView.setImageUrl("");
					holder.updateTimeView.setVisibility(View.INVISIBLE);
					holder.updateTimeView.setText("");
				} else {
					holder.titleView.setText(drawerData.title);
					Drawable drawable = VodTemplateHelper.createDefaultBackground();
					String url = TextUtils.isEmpty(drawerData.altImgUrl) ? drawerData.imgUrl : drawerData.altImgUrl;
					holder.posterView.loadImage(url, DefaultValues.CORNER_RADIUS, drawable, drawable, drawable);
					holder.cornerView.setImageUrl(AppShareManager.getInstance().getConfigValue(drawerData.tagIconCode));
					holder.vipView.setImageUrl(AppShareManager.getInstance().getConfigValue(drawerData.markCode));
					// The relative update time is shown only for the "hot", "interest", "game" and
					// "sports" content types.
					if ("hot".equals(contentInfo.contentType) || "interest".equals(contentInfo.contentType) || "game".equals(contentInfo.contentType) || "sports".equals(contentInfo.contentType)) {
						if (!TextUtils.isEmpty(drawerData.updateTime)) {
							// updateTime is parsed as a long; when formatTimeAgo returns an empty
							// string the label is hidden and cleared.
							String format = DateUtil.formatTimeAgo(Long.valueOf(drawerData.updateTime));
							if (!TextUtils.isEmpty(format)) {
								holder.updateTimeView.setVisibility(View.VISIBLE);
								holder.updateTimeView.setText(format);
							} else {
								holder.updateTimeView.setVisibility(View.INVISIBLE);
								holder.updateTimeView.setText("");
							}
						} else {
							holder.updateTimeView.setVisibility(View.INVISIBLE);
							holder.updateTimeView.setText("");
						}
					} else {
						holder.updateTimeView.setVisibility(View.INVISIBLE);
					}
				}
				break;
			}
			case 4: { // 明星
				StarViewHolder holder;
				if (view == null) {
					holder = new StarViewHolder();
					view = new FocusStarView(context);
					holder.imageView = ((FocusStarView) view).findViewById(R.id.focus_star_image_view);
					holder.titleView = ((FocusStarView) view).findViewById(R.id.focus_star_title_view);
					holder.cornerView = ((FocusStarView) view).findViewById(R.id.focus_star_image_view_corner_image);
					view.setTag(holder);
				} else {
					holder = (StarViewHolder) view.getTag();
				}
				if (drawerData == null) {
					holder.titleView.setText("");
					Drawable drawable = VodTemplateHelper.createWhiteBackground();
					// Star cards load their image with Integer.MAX_VALUE as the corner radius and
					// use the white background, not the default one.
					holder.imageView.loadImage("", Integer.MAX_VALUE, drawable, drawable, drawable);
					holder.cornerView.setImageUrl("");
				} else {
					holder.titleView.setText(drawerData.title);
					Drawable drawable = VodTemplateHelper.createWhiteBackground();
					holder.imageView.loadImage(drawerData.imgUrl, Integer.MAX_VALUE, drawable, drawable, drawable);
					// A fallback of "default_circular" is passed along with the tagIconCode
					// lookup.
					holder.cornerView.setImageUrl(AppShareManager.getInstance().getConfigValueOr(drawerData.tagIconCode, "default_circular"));
				}
				break;
			}
			// The plain subject card only binds a title and a poster.
			case 5: { // 简单专题
				SubjectViewHolder holder;
				if (view == null) {
					holder = new SubjectViewHolder();
					view = new FocusSubjectView(context);
					holder.posterView = ((FocusSubjectView) view).findViewById(R.id.focus_subject_item_view_poster);
					holder.titleView = ((FocusSubjectView) view).findViewById(R.id.focus_subject_item_view_title);
					view.setTag(holder);
				} else {
					holder = (SubjectViewHolder) view.getTag();
				}
				if (drawerData == null) {
				} else {
					holder.titleView.setText(drawerData.title);
					Drawable drawable = VodTemplateHelper.createDefaultBackground();
					holder.posterView.loadImage(drawerData.imgUrl, DefaultValues.CORNER_RADIUS, drawable, drawable, drawable);
				}
				break;
			}
			case 8: { // 直播节目
				LiveViewHolder holder;
				if (view == null) {
					holder = new LiveViewHolder();
					view = new FocusLiveView(context);
					holder.posterView = ((FocusLiveView) view).findViewById(R.id.focus_live_item_view_poster);
					holder.titleView = ((FocusLiveView) view).findViewById(R.id.focus_live_item_view_title);
					holder.cornerView = ((FocusLiveView) view).findViewById(R.id.focus_live_item_view_corner_image);
					holder.vipView = ((FocusLiveView) view).findViewById(R.id.focus_live_item_view_vip);
					holder.updateTimeView = ((FocusLiveView) view).findViewById(R.id.focus_live_item_view_update_time_view);
					holder.bottomMarkView = ((FocusLiveView) view).findViewById(R.id.focus_live_item_bottom_mark_bg);
					// The bottom mark background and the host avatar drawable are set once, when
					// the view is created.
					holder.bottomMarkView.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.long_video_mark_bg));
					holder.headNameView = ((FocusLiveView) view).findViewById(R.id.focus_live_item_head_name_view);
					holder.headView = ((FocusLiveView) view).findViewById(R.id.focus_live_item_head_view);
					holder.headView.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.live_host_normal));
					view.setTag(holder);
				} else {
					holder = (LiveViewHolder) view.getTag();
				}
				if (drawerData == null) {
					holder.titleView.setText("");
					Drawable drawable = VodTemplateHelper.createDefaultBackground();
					holder.posterView.loadImage("", DefaultValues.CORNER_RADIUS, drawable, drawable, drawable);
					holder.cornerView.setImageDrawable(null);
					holder.bottomMarkView.setVisibility(View.INVISIBLE);
				} else {
					holder.titleView.setText(drawerData.title);
					Drawable drawable = VodTemplateHelper.createDefaultBackground();
					holder.posterView.loadImage(drawerData.imgUrl, DefaultValues.CORNER_RADIUS, drawable, drawable, drawable);
					// Link type 1 always shows the corner badge. Type 27 shows it only before
					// startTime, and swaps in the reserved drawable when reserved is set. The
					// drawable is cleared first, so a recycled view does not keep the reserved
					// badge.
					holder.cornerView.setImageDrawable(null);
					if (drawerData.linkType == 1) {
						holder.cornerView.setVisibility(View.VISIBLE);
					} else if (drawerData.linkType == 27) {
						// Compared in the same units as startTime. A zero difference still counts
						// as upcoming and shows the badge.
						long timeDifference = drawerData.startTime - Logger.getInstance().getCurrentTime();
						if (timeDifference >= 0) {
							boolean reserved = drawerData.reserved;
							holder.cornerView.setVisibility(View.VISIBLE);
							if (reserved) {
								holder.cornerView.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.live_tag_reserved));
							}
						} else {
							holder.cornerView.setVisibility(View.INVISIBLE);
						}
					} else {
						holder.cornerView.setVisibility(View.INVISIBLE);
					}
					if (TextUtils.isEmpty(drawerData.programCompere)) {
						holder.headNameView.setText("");
						holder.bottomMarkView.setVisibility(View.INVISIBLE);
					} else {
						String liveHost = drawerData.programCompere;
						// A host name of any length other than 10 gets one full-width space
						// appended; for example, a 4-character name becomes 5 characters, while a
						// 10-character name is left as is.
						if (liveHost.length() != 10) {
							liveHost += "　";
						}
						holder.headNameView.setText(liveHost);
						// The bottom mark is visible only while a host name is shown.
						holder.bottomMarkView.setVisibility(View.VISIBLE);
					}
				}
				break;
			}
			// For any other layout type the view is neither built nor bound, and convertView comes
			// back as given, null when nothing was recycled.
			default: {
				break;
			}
		}

		return view;
	}

	/**
	 * Each holder caches the child views of one card, found once when the card is created and
	 * reached again through the view's tag.
	 */
	static class LongVideoViewHolder {
		NetFocusImageView vipView;//vip
		NetFocusImageView posterView;//图片
		ScoreTextView scoreView;//评分
		ScrollingTextView titleView;//标题
		NetFocusImageView cornerView;//角标
		FocusTextView statusView;
	}

	static class SubjectWithTimeViewHolder {
		NetFocusImageView posterView;
		FocusTextView titleView;
		NetFocusImageView cornerView;
		NetFocusImageView vipView;
		FocusTextView updateTimeView;
	}

	static class SubjectViewHolder {
		NetFocusImageView posterView;
		FocusTextView titleView;
	}

	static class LiveViewHolder {
		NetFocusImageView posterView;
		FocusTextView titleView;
		NetFocusImageView cornerView;
		NetFocusImageView vipView;
		FocusTextView updateTimeView;
		FocusLinearLayout bottomMarkView;
		NetFocusImageView headView;
		FocusTextView headNameView;
	}

	static class StarViewHolder {
		NetFocusImageView imageView;
		FocusTextView titleView;
		NetFocusImageView cornerView;
	}

	static class ShortViewHolder {
		NetFocusImageView posterView;
		FocusTextView titleView;
		FocusTextView subtitleView;
		FocusTextView timeView;//时间
		NetFocusImageView cornerView;
		NetFocusImageView vipView;
		NetFocusImageView logoMaskView;
	}

	static class SpareShortViewHolder {
		NetFocusImageView posterView;
		FocusTextView titleView;
		FocusTextView subtitleView;
		FocusTextView timeView;
		NetFocusImageView cornerView;
		NetFocusImageView vipView;
		NetFocusImageView logoMaskView;
	}

	final static int spareCount = 5;
}
