/*
 * Supplies item views for a list of RouterInfo in one of two styles, long video or short video,
 * chosen once by viewType. Each style creates its view on first use and stores a holder of its
 * children in the view tag, so recycled views skip the lookups. Every bind also installs a focus
 * listener. It climbs the parents to the child of MultilineContentView and reports that child's
 * index to the ItemFocusListener. Long items also start and stop their title scroll on focus.
 */
package com.app.sub.rank.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.app.sub.R;
import com.app.sub.content.LayoutDimens;
import com.app.sub.rank.view.MultilineContentView;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.AbsListView;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.telvino.lib.uisdk.widget.ScrollingTextView;
import com.lib.baseView.rowview.visual.PosterLoader;
import com.lib.baseView.score.ScoreTextView;
import com.lib.baseView.widget.FocusDrawRelativeLayout;
import com.lib.baseView.widget.FocusLongVideoView;
import com.lib.baseView.widget.FocusShortVideoView;
import com.lib.app.model.AppConstants.RouterInfo;
import com.lib.share.AppShareManager;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

import java.util.ArrayList;

public class MultilineAdapter extends BaseAdapter {
	
	private static final String TAG = "SubjectMultilineAdapter";
	
	/**
	 * The list is kept by reference, so changes the caller makes appear on the next getView. A
	 * null list counts as empty.
	 */
	private ArrayList<RouterInfo> items;
	
	/**
	 * 0 selects long-video items and 1 selects short-video items. Any other value makes getView
	 * return convertView unchanged, which may be null.
	 */
	private int viewType;
	
	/**
	 * It is called on every focus change with no null check, so a listener must be supplied.
	 */
	private ItemFocusListener listener;
	
	public MultilineAdapter(ArrayList<RouterInfo> items, int viewType, ItemFocusListener listener) {
		this.items = items;
		this.viewType = viewType;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Only the upper bound is checked, so callers must pass a position of 0 or more. A
		// position past the end gives null.
		return items != null && position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids do not stay with an item when the list changes.
		return position;
	}

	//0：长视频，1：短视频
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// viewType never changes after construction, so a recycled convertView always carries the
		// holder type that the casts below expect.
		if(viewType == 0) {
			convertView = createLongVideoItem(position, convertView, parent);
		} else if(viewType == 1) {
			convertView = createShortVideoItem(position, convertView, parent);
		}
		return convertView;
	}

	//像上层view容器查找，直到找到itemview
	private View findItemRoot(View view) {
		// The search stops at null or at the first view whose direct parent is a
		// MultilineContentView, and returns that view. For a poster nested inside an item row, it
		// returns the row.
		if(view == null || view.getParent() instanceof MultilineContentView) {
			return view;
		} else {
			return findItemRoot((View)view.getParent());
		}
	}
	
	//构建长视频的ItemView
	private View createLongVideoItem(int position, View convertView, ViewGroup parent) {
		final LongVideoHolder finalHolder;
		if(convertView == null) {
			convertView = new FocusLongVideoView(parent.getContext());
			// The width is fixed to the poster width while the height wraps its content.
			convertView.setLayoutParams(new AbsListView.LayoutParams(LayoutDimens.POSTER_WIDTH, ViewGroup.LayoutParams.WRAP_CONTENT));
			convertView.setClickable(false);
			
			LongVideoHolder holder = new LongVideoHolder();
			holder.vipView = (NetFocusImageView) convertView.findViewById(R.id.focus_long_video_view_vip);
			holder.posterView = (NetFocusImageView) convertView.findViewById(R.id.focus_long_video_view_poster);
			holder.titleView = (ScrollingTextView) convertView.findViewById(R.id.focus_long_video_view_title);
			holder.cornerView = (NetFocusImageView) convertView.findViewById(R.id.focus_long_video_view_corner_image);
			holder.scoreView = (ScoreTextView) convertView.findViewById(R.id.focus_long_video_view_score_text);
			holder.focusLayout = (FocusDrawRelativeLayout) convertView.findViewById(R.id.focus_long_video_view);
			// The holder rides on the view's tag so later binds of a recycled view skip
			// findViewById.
			convertView.setTag(holder);
			
			finalHolder = holder;
		} else {
			finalHolder = (LongVideoHolder)convertView.getTag();
		}
		
		RouterInfo info = (RouterInfo)getItem(position);
		int radius = ScaleUtil.scale(20);
		Drawable placeholderDrawable = PosterLoader.createPlaceholder(new int[] {radius, radius, radius, radius});
		if(info != null) {
			//标题
			finalHolder.titleView.setText(info.title);
			//图片
			finalHolder.posterView.displayImageWithPlaceholders(info.imgUrl, radius, placeholderDrawable, placeholderDrawable, placeholderDrawable);
			
			// markCode is a key into the shared config. A missing or empty value hides the badge
			// with INVISIBLE, which keeps its space.
			String vipImg = AppShareManager.getInstance().getConfigValue(info.markCode);
			if(!TextUtils.isEmpty(vipImg)) {
				finalHolder.vipView.setVisibility(View.VISIBLE);
				finalHolder.vipView.displayImageOrClear(vipImg);
			} else {
				finalHolder.vipView.setVisibility(View.INVISIBLE);
			}
			
			//角标
			String cornerImg = AppShareManager.getInstance().getConfigValue(info.tagIconCode);
			if(!TextUtils.isEmpty(cornerImg)) {
				finalHolder.cornerView.setVisibility(View.VISIBLE);
				finalHolder.cornerView.displayImageOrClear(cornerImg);
			} else {
				finalHolder.cornerView.setVisibility(View.INVISIBLE);
			}
			
			//评分
			if(!TextUtils.isEmpty(info.score) && !info.score.startsWith("0")) {
				finalHolder.scoreView.setText(info.score);
				finalHolder.scoreView.setVisibility(View.VISIBLE);
			} else {
				finalHolder.scoreView.setVisibility(View.GONE);
			}
		} else {
			// With no item, every child is reset, so a recycled view shows no stale title, image
			// or badges.
			finalHolder.titleView.setText("");
			finalHolder.posterView.displayImageWithPlaceholders(null, radius, placeholderDrawable, placeholderDrawable, placeholderDrawable);
			finalHolder.vipView.setVisibility(View.INVISIBLE);
			finalHolder.cornerView.setVisibility(View.INVISIBLE);
			
			finalHolder.scoreView.setVisibility(View.INVISIBLE);
		}
		
		// The listener is replaced on each bind. It captures this view's holder, so the scroll
		// always acts on the title bound here.
		finalHolder.focusLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				View itemRoot = findItemRoot(v);
				if(hasFocus) {
					finalHolder.titleView.startScroll();
				} else {
					finalHolder.titleView.stopScroll();
				}
				if(itemRoot != null) {
					// The reported index is the row's position among the MultilineContentView's
					// children, which is not necessarily the adapter position.
					int index = ((MultilineContentView)itemRoot.getParent()).indexOfChild(itemRoot);
					listener.onItemFocused(index);
				}
			}
			
		});
		return convertView;
	}
	
	//构建短视频ItemView
	private View createShortVideoItem(int position, View convertView, ViewGroup parent) {
		final View finalView;
		final ShortVideoHolder finalHolder;
		if(convertView == null) {
			convertView = new FocusShortVideoView(parent.getContext());
			convertView.setLayoutParams(new AbsListView.LayoutParams(LayoutDimens.PANEL_WIDTH, ViewGroup.LayoutParams.WRAP_CONTENT));
			convertView.setClickable(false);
			
			ShortVideoHolder holder = new ShortVideoHolder();
			holder.vipView = (NetFocusImageView) convertView.findViewById(R.id.focus_short_video_view_vip);
			holder.posterView = (NetFocusImageView) convertView.findViewById(R.id.focus_short_video_view_poster);
			holder.flagView = (NetFocusImageView) convertView.findViewById(R.id.focus_short_video_view_flag);
			
			holder.timeView = (FocusTextView) convertView.findViewById(R.id.focus_short_video_view_time);
			holder.titleView = (FocusTextView) convertView.findViewById(R.id.focus_short_video_view_title);
			holder.titleSubView = (FocusTextView) convertView.findViewById(R.id.focus_short_video_view_title_sub);
			convertView.setTag(holder);
			
			finalView = convertView;
			finalHolder = holder;
		} else {
			finalHolder = (ShortVideoHolder)convertView.getTag();
			finalView = convertView;
		}
		RouterInfo info = (RouterInfo)getItem(position);
		// With no item, the recycled short view keeps its earlier content.
		if(info != null) {
			((FocusShortVideoView)finalView).layoutTitleSub(info.title);
			
			finalHolder.titleView.setText(info.title);
			finalHolder.titleSubView.setText(info.title);// 填充
			
			//图片
			int radius = ScaleUtil.scale(20);
			Drawable placeholderDrawable = PosterLoader.createPlaceholder(new int[] {radius, radius, radius, radius});
			finalHolder.posterView.displayImageWithPlaceholders(info.imgUrl, radius, placeholderDrawable, placeholderDrawable, placeholderDrawable);
			
			// Only when the risk area's levelCity equals "a" is the mask logo shown, sized to a
			// raw, unscaled 100 by 42. Otherwise the image is cleared so a recycled view does not
			// keep it. getRiskArea must return non-null.
			if("a".equals(AppShareManager.getInstance().getRiskArea().levelCity)) {
				finalHolder.flagView.setImageDrawable(ResManager.getInstance().getDrawable(com.lib.common.R.drawable.video_logo_mask));
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)finalHolder.flagView.getLayoutParams();
				params.width = 100;
				params.height = 42;
				finalHolder.flagView.setLayoutParams(params);
			} else {
				finalHolder.flagView.setImageDrawable(null);
			}
			String vipImg = AppShareManager.getInstance().getConfigValue(info.markCode);
			if(!TextUtils.isEmpty(vipImg)) {
				finalHolder.vipView.setVisibility(View.VISIBLE);
				finalHolder.vipView.displayImageOrClear(vipImg);
			} else {
				finalHolder.vipView.setVisibility(View.INVISIBLE);
			}
		}
		// Unlike long items, the listener goes on the item root itself and there is no title
		// scroll; it only reports the index.
		finalView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				View itemRoot = findItemRoot(v);
				if(itemRoot != null) {
					int index = ((MultilineContentView)itemRoot.getParent()).indexOfChild(itemRoot);
					listener.onItemFocused(index);
				}
			}
			
		});
		return convertView;
	}

	//长视频
	class LongVideoHolder {
		NetFocusImageView vipView;
		NetFocusImageView cornerView;
		NetFocusImageView posterView;
		ScrollingTextView titleView;
		ScoreTextView scoreView;
		FocusDrawRelativeLayout focusLayout;
	}
	
	//短视频
	class ShortVideoHolder {
		NetFocusImageView vipView;
		NetFocusImageView posterView;
		FocusTextView titleView;
		FocusTextView titleSubView;
		FocusTextView timeView;
		NetFocusImageView flagView;
	}
	
	//焦点事件
	public interface ItemFocusListener {
		public void onItemFocused(int position);
	}
	
}
