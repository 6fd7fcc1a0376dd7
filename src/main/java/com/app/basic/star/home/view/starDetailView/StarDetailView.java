/*
 * Hosts a star detail screen: a six-column poster grid whose header is a StarDetailIntroduceView,
 * plus a background image, a mask, a stills arrow and a full-screen summary overlay. Callers
 * register listeners through the setters, then call setData, which attaches those listeners, fills
 * the header and adapter, and moves initial focus. setFullScreen swaps focus between the summary
 * overlay and the header text. The FocusManagerLayout it receives is kept so the overlay's dismiss
 * callback can restore focus later. Background methods decide which image shows and tell the
 * header whether a big poster narrows its text column.
 */
package com.app.basic.star.home.view.starDetailView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.app.basic.R;
import com.app.basic.star.home.adapter.StarVideoAdapter;
import com.app.basic.star.home.analytics.StarDetailInfo;
import com.app.basic.star.home.manager.StarInfoViewManager;
import com.app.basic.star.home.view.starDetailIntroduceView.StarDetailIntroduceView;
import com.app.basic.star.home.view.starSummaryInfoView.StarSummaryInfoView;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusGridView;
import com.telvino.lib.uisdk.widget.FocusLinearLayout;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.lib.app.model.AppConstants.RouterInfo;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

import java.util.List;

public class StarDetailView extends FocusRelativeLayout {
	private FocusGridView gridView;
	public StarDetailIntroduceView introduceView;
	private StarSummaryInfoView summaryInfoView;
	/**
	 * Large poster shown by setDefaultBackground; it is hidden once a real background drawable
	 * arrives.
	 */
	private NetFocusImageView bgmImage;
	/**
	 * Last non-null drawable from setBackgroundImg. It is passed to the summary overlay and stays
	 * null until that setter runs.
	 */
	private Drawable background;
	/**
	 * Assigned only in setFullScreen; the summary dismiss callback relies on it.
	 */
	private FocusManagerLayout focusManager;
	private StarVideoAdapter adapter;
	private StarDetailInfo.Detail detailInfo;
	private FocusLinearLayout leftGuideArrow;
	private View rootView;
	private NetFocusImageView summaryBgImage;
	private NetFocusImageView maskImage;
	private List<RouterInfo> items;
	private Context context;

	private StarInfoViewManager.ItemClickListener itemClickListener;
	private StarInfoViewManager.ItemSelectListener itemSelectListener;
	private StarInfoViewManager.GridScrollListener scrollListener;
	private StarInfoViewManager.ClickHandler clickListener;
	/**
	 * Poster URL kept so the full-screen overlay can show the same image.
	 */
	private String bgmUrl;

	public StarDetailView(Context context) {
		super(context);
		initView(context);
	}

	public StarDetailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public StarDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * Returns early if either argument is null. Listeners must be set beforehand, because they are
	 * copied into the grid and the header only here.
	 */
	public void setData(final FocusManagerLayout focusManager, StarDetailInfo.Detail info, final List<RouterInfo> items) {
		if (info == null || items == null) {
			return;
		}
		detailInfo = info;
		this.items = items;
		gridView.setOnItemClickListener(itemClickListener);
		gridView.setOnItemSelectedListener(itemSelectListener);
		gridView.setOnScrollListener(scrollListener);
		introduceView.setClickListener(clickListener);

		// The number of poster items becomes the works count in the header.
		introduceView.setData(info, items.size());

		adapter.setItems(items);
		gridView.setAdapter(adapter);

		if (items.size() > 0) {
			// Focus is moved after a 1 ms post so the grid has children to look up.
			gridView.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Takes the child at index 1, past the header added in initView. If no view
					// exists there yet, focus is left unchanged.
					View firstItemView = gridView.getChildAt(1);
					if (firstItemView != null) {
						View focusAbleView = firstItemView.findViewById(R.id.focus_long_video_view);
						focusManager.setFocusedView(focusAbleView, -1);
					}
				}
			}, 1);
		} else {
			// With no posters, focus falls back to the header's summary text.
			focusManager.setFocusedView(introduceView.getStarIntroduceTextView(), -1);
		}
		// The stills arrow is only ever made visible here; setData never hides it.
		if (info.stagePhotos != null && info.stagePhotos.size() > 0) {
			leftGuideArrow.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 设置关注数量
	 */
	public void setFollowNum(int num) {
		introduceView.setFollowNum(num);
	}

	private void initView(Context context) {
		this.context = context;
		adapter = new StarVideoAdapter(context);
		rootView = ResManager.getInstance().inflate(R.layout.star_detail_view_layout, this, true);
		leftGuideArrow = (FocusLinearLayout) rootView.findViewById(R.id.star_left_guide_arrow);
		gridView = (FocusGridView) rootView.findViewById(R.id.start_gridview);
		bgmImage = (NetFocusImageView) rootView.findViewById(R.id.star_bgm);
		summaryBgImage = (NetFocusImageView) rootView.findViewById(R.id.star_summary_view_bg);
		maskImage = (NetFocusImageView) rootView.findViewById(R.id.star_gridview_background_mask);

		// Stretch mode 0 keeps columns at the fixed 246-scaled width, with 36-scaled gaps between
		// them.
		gridView.setStretchMode(0);
		gridView.setColumnWidth(ScaleUtil.scale(246));

		initSummaryView(rootView);
		// The introduce view is created in code and inserted as the grid header, so it scrolls
		// with the posters.
		introduceView = new StarDetailIntroduceView(context);

		gridView.addHeaderView(introduceView);

		gridView.setHorizontalSpacing(ScaleUtil.scale(36));
		gridView.setVerticalSpacing(ScaleUtil.scale(48));
		gridView.setHeaderViewVerticalSpacing(ScaleUtil.scale(22));
		gridView.setNumColumns(6);
		gridView.setHeaderOrFooterPreviewTopLength(ScaleUtil.scale(241));
		gridView.setIgnoreEdgeTopLength(ScaleUtil.scale(96));
		gridView.setIgnoreEdgeBottomLength(ScaleUtil.scale(80));
		gridView.setPreviewTopLength(ScaleUtil.scale(122));
		gridView.setPreviewBottomLength(ScaleUtil.scale(80));
		gridView.setSmoothScrollOneFrameDelta(ScaleUtil.scale(186));
		gridView.setIgnoreEdge(true);

	}

	private void initSummaryView(View rootView) {
		summaryInfoView = (StarSummaryInfoView) rootView.findViewById(R.id.star_intro_full_screen);

		// On dismiss, focus goes back to the header text through the manager stored by the latest
		// setFullScreen call.
		summaryInfoView.setOnDismissClickListener(new StarInfoViewManager.Callback() {

			@Override
			public void onDone() {
				setFullScreen(focusManager, false);
			}
		});
	}

	/**
	 * 设置关注按钮的状态 （changeState值为：true：关注，false：未关注）
	 */
	public void setFollowState(boolean changeState, boolean isDialog) {
		introduceView.setFollowState(changeState, isDialog);
	}

	/**
	 * 全屏显示简介的方法
	 */
	public void setFullScreen(FocusManagerLayout manager, boolean isFullScreen) {
		focusManager = manager;
		if (isFullScreen) {
			summaryBgImage.displayImageOrClear(bgmUrl);
			summaryBgImage.setVisibility(View.VISIBLE);
			summaryInfoView.setVisibility(View.VISIBLE);
			// Passes the stored background, which may be null, and the header's current subtitle
			// list.
			summaryInfoView.setAllData(detailInfo, background, introduceView.getSubTitleData());
			manager.setFocusedView(summaryInfoView.getFirstFocusableItemView(), -1);
		} else {
			summaryBgImage.setVisibility(View.INVISIBLE);
			summaryInfoView.setVisibility(View.INVISIBLE);
			manager.setFocusedView(introduceView.getStarIntroduceTextView(), -1);
		}
	}

	/**
	 * 设置背景图片
	 */
	public void setBackgroundImg(Drawable drawable) {
		// A null drawable is ignored and leaves the previous background in place.
		if (drawable != null) {
			background = drawable;
			setBackgroundDrawable(background);
			if (bgmImage.getVisibility() == View.VISIBLE) {
				bgmImage.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * 设置默认背景图片
	 */
	public void setDefaultBackground(String bgUrl) {
		// A non-empty URL shows the big poster and narrows the header text column. An empty one
		// only resets the header margin and leaves bgmImage as it was.
		if (!TextUtils.isEmpty(bgUrl)) {
			bgmUrl = bgUrl;
			introduceView.setHasBigPoster(true);
			bgmImage.displayImageOrClear(bgmUrl);
			bgmImage.setVisibility(View.VISIBLE);
		} else {
			introduceView.setHasBigPoster(false);
		}
	}

	/**
	 * 设置是否显示背景遮罩
	 */
	public void setIsShowMask(boolean isShowMask) {
		if (isShowMask) {
			maskImage.setVisibility(View.VISIBLE);
		} else {
			maskImage.setVisibility(View.INVISIBLE);
		}
	}

	public boolean isIntroFocused() {
		return introduceView.getStarIntroduceTextView().isFocused();
	}

	/**
	 * id is used as a child index into the grid, and the found child's view id becomes the summary
	 * text's down-focus target.
	 */
	public void setIntroViewNextFocusId(int id) {
		View child = gridView.getChildAt(id);
		if (child != null) {
			introduceView.getStarIntroduceTextView().setNextFocusDownId(child.getId());
		}
	}

	public void setItemClickListener(StarInfoViewManager.ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public void setClickListener(StarInfoViewManager.ClickHandler clickHandle) {
		clickListener = clickHandle;
	}

	public void setOnItemSelectListener(StarInfoViewManager.ItemSelectListener itemSelectListener) {
		this.itemSelectListener = itemSelectListener;
	}

	public void setOnScrollListener(StarInfoViewManager.GridScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	/**
	 * Reports INVISIBLE when the arrow view is absent.
	 */
	public int getStillButtonVisibility() {
		if (leftGuideArrow != null) {
			return leftGuideArrow.getVisibility();
		} else {
			return View.INVISIBLE;
		}
	}

	public void setStillButtonVisibility(int visibilty) {
		if (leftGuideArrow != null) {
			leftGuideArrow.setVisibility(visibilty);
		}
	}

	public FocusGridView getGridView() {
		return gridView;
	}

	/**
	 * Returns 0 until setData has stored a list.
	 */
	public int getPosterCount() {
		if (items != null) {
			return items.size();
		} else {
			return 0;
		}

	}

}
