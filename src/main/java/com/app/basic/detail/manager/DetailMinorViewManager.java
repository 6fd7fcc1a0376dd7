/*
 * Manages the detail page's background image, loading indicator and two full-screen overlays, one
 * for stage photos and one for the summary. setData fills them from DetailDataManager's detail
 * info, and handleMessage shows or hides an overlay. Each overlay's dismiss listener reports
 * action 50 or 51 back through notifyPageManager. While either overlay is visible, it receives key
 * events first.
 */
package com.app.basic.detail.manager;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.app.basic.R;
import com.app.basic.detail.DetailConstants;
import com.app.basic.detail.module.summaryComment.SummaryCommentView;
import com.app.basic.star.home.view.stagePhotoView.StagePhotoView;
import com.lib.trans.page.bus.BasePage;
import com.lib.util.CollectionUtils;
import com.lib.util.PaletteHelper;
import com.nineoldandroids.animation.ObjectAnimator;
import com.plugin.res.ResManager;

public class DetailMinorViewManager extends BasePage implements DetailConstants.ActionCode {

	/** 包装图主UI */
	private StagePhotoView stagePhotoView;

	/** 剧情简介全屏 */
	private SummaryCommentView summaryCommentView;

	/** 是否有包装图 */
	private boolean stagePhotoEnabled;

	private ImageView backgroundView;

	/** 加载中 */
	private View loadingView;

	@Override
	public void bindView(View convertView) {
		super.bindView(convertView);
		backgroundView = (ImageView) convertView
				.findViewById(R.id.detail_home_background_view);

		loadingView = convertView.findViewById(R.id.detail_home_loading_view);

		stagePhotoView = (StagePhotoView) convertView
				.findViewById(R.id.detail_home_stage_photo_view);
		stagePhotoView.setOnDismissListener(new StagePhotoView.DismissListener() {
			@Override
			public void onDismiss() {
				DetailDataManager.getInstance().notifyPageManager(
						50, null);
			}
		});
		summaryCommentView = (SummaryCommentView) convertView
				.findViewById(R.id.detail_home_summary_comment_view);
		summaryCommentView
				.setOnDismissListener(new SummaryCommentView.OnDismissListener() {
					@Override
					public void onDismiss() {
						summaryCommentView.setBackgroundDrawable(null);
						DetailDataManager.getInstance().notifyPageManager(
								51, null);
					}
				});
	}

	@Override
	public <T> void handleMessage(int action, T data) {
		switch (action) {
		case 2:// 显示或隐藏剧情简介
			// Any data that is not a Boolean counts as hide.
			boolean isShow = (data instanceof Boolean) ? (boolean) (Boolean) data
					: false;
			summaryCommentView.setVisibility(isShow ? View.VISIBLE : View.GONE);

			if (isShow) {
				// The summary overlay reuses the loaded page background, falling back to the
				// bundled app_bg drawable in RGB_565 until loadBackground succeeds; the dismiss
				// listener clears it again.
				Drawable bgDrawable = backgroundView.getDrawable();
				if (bgDrawable == null) {
					bgDrawable = ResManager.getInstance().getDrawable(
							R.drawable.app_bg, Bitmap.Config.RGB_565);
				}
				summaryCommentView.setBackgroundDrawable(bgDrawable);
			}

			break;
		case 6:// 显示或隐藏包装图
			// Requests are ignored while setData has found no stage photos, so this path never
			// opens an empty overlay.
			if (stagePhotoEnabled) {
				isShow = (data instanceof Boolean) ? (boolean) (Boolean) data
						: false;
				if (isShow) {
					stagePhotoView.setStagePhotoViewInAnimaror();
				} else {
					stagePhotoView.setVisibility(View.GONE);
				}
			}
			break;
		default:
			break;
		}
	}

	public void setLoadingViewVisibility(boolean visible) {
		loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public <T> void setData(T itemData) {
		// Requires getDetailInfo() to be non-null; the enabled flag is computed from the same
		// photo list the view receives.
		stagePhotoEnabled = !CollectionUtils.isEmpty(DetailDataManager
				.getInstance().getDetailInfo().stagePhotos);
		stagePhotoView.setData(DetailDataManager.getInstance().getDetailInfo().stagePhotos);
		summaryCommentView.setAllData(DetailDataManager.getInstance()
				.getDetailInfo());
		loadBackground(DetailDataManager.getInstance().getDetailInfo().backgroundUrl);
	}

	public boolean isStagePhotoEnable() {
		return stagePhotoEnabled;
	}
	
	/**
	 * True while either overlay is visible, which is the same condition dispatchKeyEvent uses to
	 * route keys.
	 */
	public boolean isGrabKeyEvent() {
		return stagePhotoView.getVisibility() == View.VISIBLE
				|| summaryCommentView.getVisibility() == View.VISIBLE;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The stage-photo overlay takes keys first if both overlays are visible.
		if (stagePhotoView.getVisibility() == View.VISIBLE) {
			return stagePhotoView.dispatchKeyEvent(event);
		} else if (summaryCommentView.getVisibility() == View.VISIBLE) {
			return summaryCommentView.dispatchKeyEvent(event);
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	private void loadBackground(String url) {
		PaletteHelper helper = new PaletteHelper();
		helper.loadFromUrl(url, new PaletteHelper.PaletteCallback() {
			@Override
			public void onSuccess(Drawable drawable) {
				// Null drawables are skipped, and a loaded image fades in from transparent over
				// 300 ms; on failure, the previous background stays.
				if (drawable != null) {
					backgroundView.setImageDrawable(drawable);
					ObjectAnimator anim = ObjectAnimator.ofFloat(
							backgroundView, "alpha", 0.0f, 1.0f);
					anim.setDuration(300);
					anim.start();
				}
			}

			@Override
			public void onFailure() {
			}
		});
	}
}
