/*
 * Binds a list of RouterInfo entries to VTimeLineListItemView rows, recycling each row with a view
 * holder kept in the view's tag. Each bound row gets a poster rounded on one side, a title, a time
 * line chosen from content type, live state, time description and start time, and an ad or live
 * badge. The row at the stored playing index is marked as playing. That index starts at zero and
 * is reapplied on every bind, so a change made through setPlayingIndex shows as rows are rebound.
 */
package com.app.sub.vtime.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.app.sub.R;
import com.app.sub.base.BaseSubAdapter;
import com.app.sub.content.SubjectHelper;
import com.app.sub.vtime.view.VTimeLineListItemView;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.app.model.AppConstants;
import com.lib.baseView.rowview.visual.PosterLoader;
import com.lib.baseView.widget.PlayingImageView;
import com.lib.util.DateUtil;
import com.lib.view.widget.NetFocusImageView;
import com.nostra13.universalimageloader.core.display.CornerAdapterBitmapDisplayer;
import com.plugin.res.ResManager;

import java.util.List;

public class VTimeLineListAdapter extends BaseSubAdapter {
	
	private Context context;
	private List<AppConstants.RouterInfo> items;
	/**
	 * Compared with the position in getView on every bind; it only takes effect then.
	 */
	private int playingPosition = 0;

	/**
	 * Values of routerInfo.liveState that pick the time text in getView.
	 */
	private static final int STATE_UPCOMING = 1;
	private static final int STATE_LIVE = 2;
	private static final int STATE_FINISHED = 3;

	public VTimeLineListAdapter(Context context, List<AppConstants.RouterInfo> list) {
		this.context = context;
		this.items = list;
	}

	@Override
	public void setPlayingIndex(int playingIndex) {
		playingPosition = playingIndex;
	}

	@Override
	public void setFocusChangeListener(View.OnFocusChangeListener focuschange) {

	}
	
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppConstants.RouterInfo routerInfo = (AppConstants.RouterInfo) getItem(position);
		
		View view = convertView;
		VTimeViewHolder vh;
		// A new row does its child lookups once and stores the holder; a recycled row reads the
		// holder back from its tag.
		if (view == null) {
			view = new VTimeLineListItemView(context);
			vh = new VTimeViewHolder();
			vh.poster = (NetFocusImageView) view.findViewById(R.id.verticaltime_list_item_poster);
			vh.topTitle = (FocusTextView) view.findViewById(R.id.verticaltime_listitem_top_title);
			vh.playIcon = (PlayingImageView) view.findViewById(R.id.verticaltime_listitem_play_icon);
			vh.timeText = (FocusTextView) view.findViewById(R.id.verticaltime_listitem_time);
			vh.adTag = (NetFocusImageView) view.findViewById(R.id.sub_ad_tag);
			view.setTag(vh);
		} else {
			vh = (VTimeViewHolder) view.getTag();
		}
		if (routerInfo != null) {
			// The placeholder and the bitmap displayer use the same scaled radius and corner
			// pattern, so both match in shape. One placeholder drawable fills all three
			// placeholder slots.
			int posterRadius = ScaleUtil.scale(8);
			Drawable drawable = PosterLoader.createPlaceholder(new int[] { posterRadius, 0, 0, posterRadius });
			vh.poster.displayImageWithPlaceholdersAndDisplayer(routerInfo.imgUrl, drawable,drawable,drawable,
					new CornerAdapterBitmapDisplayer(posterRadius, 0, 0, posterRadius));
			vh.topTitle.setText(routerInfo.title);
			
			String playTime = DateUtil.formatRelativeDay(routerInfo.startTime);
			String normalizesTime = DateUtil.formatChineseHourMinute(routerInfo.startTime);
			// For live types, an upcoming item with startTime above zero shows the relative day
			// followed by the normalized hour and minute. The other states use timeDesc when it is
			// present and string resources when it is empty. For example, liveState 1 with
			// startTime 0 and an empty timeDesc shows the not-begun string.
			if(SubjectHelper.isLiveContentType(routerInfo.contentType)){
				if(!TextUtils.isEmpty(routerInfo.timeDesc)){
					if (STATE_UPCOMING == routerInfo.liveState) {
						if(routerInfo.startTime > 0){
							vh.timeText.setText(playTime + SubjectHelper.normalizeTimeText(normalizesTime));
						}else{
							vh.timeText.setText(routerInfo.timeDesc);
						}
					} else if ((STATE_LIVE == routerInfo.liveState)) {
						vh.timeText.setText(routerInfo.timeDesc);
					} else if ((STATE_FINISHED == routerInfo.liveState)) {
						vh.timeText.setText(ResManager.getInstance().getString(R.string.game_live_item_finish));
					}
				}else{
					if (STATE_UPCOMING == routerInfo.liveState) {
						if(routerInfo.startTime > 0){
							vh.timeText.setText(playTime + SubjectHelper.normalizeTimeText(normalizesTime));
						}else{
							vh.timeText.setText(ResManager.getInstance().getString(R.string.sport_home_main_notbegin));
						}
					} else if ((STATE_LIVE == routerInfo.liveState)) {
						vh.timeText.setText(ResManager.getInstance().getString(R.string.sport_home_main_living));
					} else if ((STATE_FINISHED == routerInfo.liveState)) {
						vh.timeText.setText(ResManager.getInstance().getString(R.string.game_live_item_finish));
					}
				}
			}else{
				// Non-live content shows timeDesc exactly as given.
				vh.timeText.setText(routerInfo.timeDesc);
			}
			
			// Both the image and the visibility are set on every bind, because a recycled row
			// still carries the previous item's badge.
			if ("ad_video".equals(routerInfo.contentType)){
				vh.adTag.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.ad_common_bg));
				vh.adTag.setVisibility(View.VISIBLE);
			} else {
				if (SubjectHelper.isLiveContentType(routerInfo.contentType)){
					vh.adTag.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.tag_def_live));
					vh.adTag.setVisibility(View.VISIBLE);
				}else {
					vh.adTag.setVisibility(View.INVISIBLE);
				}
			}
			
			VTimeLineListItemView tliv = (VTimeLineListItemView) view;
			// Pressing left from any bound row moves focus to the view with id
			// view_subject_playview_bg.
			tliv.setNextFocusViewLeftId(R.id.view_subject_playview_bg);
		}
		
		// This runs outside the null check, so every returned row has its playing state set.
		// Recycled rows that were playing are therefore cleared.
		if (playingPosition == position){
			((VTimeLineListItemView)view).setPlayingStatus(true);
		} else {
			((VTimeLineListItemView)view).setPlayingStatus(false);
		}
		return view;
	}

	class VTimeViewHolder {
		public NetFocusImageView poster;
		public FocusTextView topTitle;
		public PlayingImageView playIcon;
		public FocusTextView timeText;
		public NetFocusImageView adTag;
	}
}
