/*
 * Supplies poster cells for one tag's programs. The adapter holds no items: getItem looks each one
 * up in the shared memory store, under the tag and a 1-based page number derived from the
 * position. getView reuses or builds a FocusLongVideoView whose child views are cached in a
 * ViewHolder, which binds one RouterInfo or blanks the cell on null. count comes from the caller
 * and may exceed the stored items, and positions without data render as blank placeholders.
 */
package com.app.basic.tag.home.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.app.basic.R;
import com.app.basic.search.format.ScoreFormatter;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.ScrollingTextView;
import com.lib.app.model.AppConstants.RouterInfo;
import com.lib.baseView.score.ScoreTextView;
import com.lib.baseView.widget.FocusDrawRelativeLayout;
import com.lib.baseView.widget.FocusLongVideoView;
import com.lib.core.CoreInitializer;
import com.lib.share.AppShareManager;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

import java.util.ArrayList;
import java.util.Map;

/**
 * Subscribed Program Adapter
 */
public class TagProgramAdapter extends BaseAdapter {
	/**
	 * Number of cells reported to the list; cells past the stored items bind null.
	 */
	private int count;
	private String tag;
	/**
	 * "quarter" (any case) reads the single-page quarter store; any other value reads the paged
	 * tag program store.
	 */
	private String mode;
	/**
	 * Used for the division in getItem before the mode is checked, so it must be non-zero in every
	 * mode.
	 */
	private int pageSize;
	public int scrollDelay = 500;

	public TagProgramAdapter(int count, int pageSize, String tag, String mode) {
		this.count = count;
		this.pageSize = pageSize;
		this.tag = tag;
		this.mode = mode;
	}

	@Override
	public int getCount() {
		return count;
	}

	/**
	 * Does not call notifyDataSetChanged; the caller has to refresh the list.
	 */
	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public Object getItem(int position) {
		// Example with pageSize 20: position 45 gives page 3 (45 / 20 + 1) and offset 5 (45 % 20).
		int positionOnPage = position % pageSize;
		int page = (position / pageSize) + 1;
		Map<String, Map<Integer, ArrayList<RouterInfo>>> tagPrograms;

		// Quarter mode keeps everything on page 1, so positions index that list directly and those
		// past its end return null.
		if ("quarter".equalsIgnoreCase(mode)) {
			page = 1;
			positionOnPage = position;
			tagPrograms = (Map<String, Map<Integer, ArrayList<RouterInfo>>>) CoreInitializer.getStorageManager()
					.getMemoryData("KEY_DETAIL_PROGQUARTER");
		} else {
			tagPrograms = (Map<String, Map<Integer, ArrayList<RouterInfo>>>) CoreInitializer.getStorageManager()
					.getMemoryData("KEY_TAGPROG_LIST");
		}

		// A missing store, tag or page, an empty page or an offset past the end gives null, which
		// bindData turns into a blank cell.
		if (tagPrograms != null) {
			Map<Integer, ArrayList<RouterInfo>> pages = tagPrograms.get(tag);
			if (pages != null) {
				ArrayList<RouterInfo> programs = pages.get(page);
				if (programs != null) {
					if (programs.size() > 0) {
						if (positionOnPage > programs.size() - 1) {
							return null;
						} else {
							return programs.get(positionOnPage);
						}
					}
				}
			}
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createView(position, convertView, parent);
	}

	public View createView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A cell is built only when there is no recycled view; recycled views carry their
		// ViewHolder in the view tag.
		if (convertView == null) {
			convertView = new FocusLongVideoView(parent.getContext());
			holder = new ViewHolder();
			holder.vipIcon = (NetFocusImageView) convertView.findViewById(R.id.focus_long_video_view_vip);
			holder.posterImage = (NetFocusImageView) convertView.findViewById(R.id.focus_long_video_view_poster);
			holder.titleView = (ScrollingTextView) convertView.findViewById(R.id.focus_long_video_view_title);
			holder.cornerImage = (NetFocusImageView) convertView.findViewById(R.id.focus_long_video_view_corner_image);
			holder.scoreView = (ScoreTextView) convertView.findViewById(R.id.focus_long_video_view_score_text);
			holder.focusLayout = (FocusDrawRelativeLayout) convertView.findViewById(R.id.focus_long_video_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.bindData((RouterInfo) this.getItem(position));
		return convertView;
	}

	public static class ViewHolder {
		public NetFocusImageView vipIcon;
		public ScrollingTextView titleView;
		public NetFocusImageView posterImage;
		public NetFocusImageView cornerImage;
		public ScoreTextView scoreView;
		public FocusDrawRelativeLayout focusLayout;
		/**
		 * Passed for all three placeholder slots of the poster; loaded once per holder.
		 */
		Drawable placeholder = ResManager.getInstance().getDrawable(
				R.drawable.detail_common_poster_img);

		/**
		 * Fills the cell from info, or clears the title, shows the placeholder and hides every
		 * badge and the score when info is null. The focus listener is replaced on every bind; it
		 * starts the title marquee 500 ms after focus arrives and stops it on focus loss.
		 */
		public void bindData(RouterInfo info) {
			if (info == null) {
				if (titleView != null)
					titleView.setText("");
				if (posterImage != null)
					posterImage.displayImageWithPlaceholders(null, ScaleUtil.scale(8),
							placeholder, placeholder,
							placeholder);
				if (vipIcon != null)
					vipIcon.setVisibility(View.GONE);
				if (cornerImage != null)
					cornerImage.setVisibility(View.GONE);
				if (scoreView != null)
					scoreView.setVisibility(View.GONE);
			} else {
				if (titleView != null)
					titleView.setText(TextUtils.isEmpty(info.title) ? "" : info.title);
				if (posterImage != null)
					posterImage.displayImageWithPlaceholders(info.imgUrl,
							ScaleUtil.scale(8), placeholder, placeholder,
							placeholder);
				// Badge image URLs come from app config keyed by the item's code; an empty value
				// hides the badge.
				String vipIconUrl = AppShareManager.getInstance().getConfigValue(info.markCode);
				if (!TextUtils.isEmpty(vipIconUrl)) {
					vipIcon.setVisibility(View.VISIBLE);
					vipIcon.displayImageOrClear(vipIconUrl);
				} else {
					vipIcon.setVisibility(View.GONE);
				}

				String cornerImageUrl = AppShareManager.getInstance().getConfigValue(info.subscriptCode);
				if (!TextUtils.isEmpty(cornerImageUrl)) {
					cornerImage.setVisibility(View.VISIBLE);
					cornerImage.displayImageOrClear(cornerImageUrl);
				} else {
					cornerImage.setVisibility(View.GONE);
				}

				// A score that is not numeric is treated as no score. The score is shown only
				// when it is greater than 0.
				if (!TextUtils.isEmpty(ScoreFormatter.formatScore(info.score))) {
					scoreView.setText(info.score);
					scoreView.setVisibility(View.VISIBLE);
				} else {
					scoreView.setVisibility(View.GONE);
				}
			}
			if (focusLayout != null) {
				focusLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View view, boolean hasFocus) {
						if (titleView != null) {
							if (hasFocus) {
								titleView.startScrollDelayed(500);
							} else {
								titleView.stopScroll();
							}
						}
					}
				});
			}
		}

	}
}
