/*
 * Poster tile for an exit screen: a rounded poster image with an optional corner tag, tag icon and
 * score, a shadow while unfocused, and a focus frame whose horizontal position is animated during
 * fade-in. setData fills the tile from an IPlayInfo, first hiding all three overlays so a reused
 * tile shows only what the new item has. Focus changes and fade steps are forwarded to the
 * ExitItemListener given to setContentListener, which also becomes the click and focus listener.
 */
package com.hm.playsdk.viewModule.baseview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.a.CubicBezierInterpolator;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.focus.animation.BaseFocusDrawer;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusItem;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.hm.playsdk.R;
import com.hm.playsdk.info.base.BasePlayInfo;
import com.hm.playsdk.info.base.IPlayInfo;
import com.hm.playsdk.util.PlayUtil;
import com.hm.playsdk.viewModule.exit.ExitListeners.ExitItemListener;
import com.hm.playsdk.viewModule.interpolator.CompositeInterpolator;
import com.hm.playsdk.viewModule.interpolator.PowerInterpolator;
import com.lib.baseView.score.ScoreTextView;
import com.lib.share.AppShareManager;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

public class ExitPosterView extends FocusRelativeLayout {

    private int viewTag = ExitPosterView.class.getName().hashCode();
	private NetFocusImageView posterImage;
	private ExitItemListener contentListener;
	private NetFocusImageView tagImage;
	private NetFocusImageView tagIconImage;
	private ScoreTextView scoreText;
    private RelativeLayout.LayoutParams posterParams;
	private boolean focused;
	/**
	 * Corner radius, scaled once and used for all four poster corners when the image loads.
	 */
	private final int posterRadius = ScaleUtil.scale(8);
	/**
	 * Set true on each fade-in step and false on each fade-out step; postDrawerAndItem adjusts the
	 * focus X only while it is true.
	 */
	private boolean animating;
	private float fadeProgress;
	private Drawable shadowDrawable;
	/**
	 * Shadow bounds, computed on the first unfocused draw and then reused.
	 */
	private Rect focusFrameRect;
	/**
	 * Receives the fade-in progress and serves as the X interpolator of the focus params.
	 */
	private CompositeInterpolator focusScaleListener = new CompositeInterpolator();
	private Interpolator scaleInterpolator = new PowerInterpolator(3.0);
	private Interpolator focusInterpolator = new CubicBezierInterpolator(0.40f, 0.60f, 0.64f, 1.07f);
	
	public ExitPosterView(Context context) {
		super(context);
		init(context);
	}

	public ExitPosterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ExitPosterView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}
	
	@Override
    public boolean canInside() {
        return false;
    }
	
	protected void init(Context context) {
		setClipChildren(false);
		setFocusable(true);
		posterImage = new NetFocusImageView(context);
		posterImage.setScaleType(ImageView.ScaleType.FIT_XY);
		posterParams = new LayoutParams(
				ScaleUtil.scale(246), ScaleUtil.scale(369));
		// The poster is 246 by 369 scaled units; tagImage, which has no rules, sits at the
		// top-left over it.
		addView(posterImage, posterParams);
		
		//标签
		tagImage = new NetFocusImageView(context);
		tagImage.setScaleType(ImageView.ScaleType.FIT_XY);
		tagImage.setVisibility(View.GONE);
		LayoutParams diyLayoutParams = new LayoutParams(
				ScaleUtil.scale(65), ScaleUtil.scale(65));
		addView(tagImage, diyLayoutParams);
		
		tagIconImage = new NetFocusImageView(context);
		tagIconImage.setScaleType(ImageView.ScaleType.FIT_XY);
		tagIconImage.setVisibility(View.GONE);
		RelativeLayout.LayoutParams tagLayoutParams = new LayoutParams(
				ScaleUtil.scale(84), ScaleUtil.scale(30));
		// Tag icon is pinned to the top-right corner, 9 scaled units in from the top and the
		// right.
		tagLayoutParams.addRule(ALIGN_PARENT_RIGHT);
		tagLayoutParams.setMargins(0, ScaleUtil.scale(9), ScaleUtil.scale(9), 0);
		addView(tagIconImage, tagLayoutParams);

		scoreText = new ScoreTextView(context);
		scoreText.setVisibility(View.GONE);
		RelativeLayout.LayoutParams scoreTextLayoutParams = new LayoutParams(
				ScaleUtil.scale(62), ScaleUtil.scale(32));
		scoreTextLayoutParams.addRule(ALIGN_PARENT_RIGHT);
		scoreTextLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
		addView(scoreText, scoreTextLayoutParams);

        // mFocusParams is inherited; it is assigned here and read again in postDrawerAndItem.
        mFocusParams = new FocusParams(1.08f, 1.08f, 0, 1f);
        mFocusParams.setFocusDrawable(new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.playing_common_item_highlighted)));
        mFocusParams.setInterpolatorY(focusInterpolator);
        mFocusParams.setInterpolatorX(focusScaleListener);

        setFocusParams(mFocusParams);
        shadowDrawable = ResManager.getInstance().getDrawable(R.drawable.playing_common_item_shadow);
        setOverlayRoundedConnerRadius(8);
        setFocusPadding(48, 16, 48, 90);
        
        // Default click route; setContentListener later replaces it with the listener itself.
        setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (contentListener != null) {
					contentListener.onClick(v);
				}
			}
		});
	}

	public void setData(IPlayInfo playInfo){
		// Overlays are hidden first, so setTagViewData only has to show the ones the new item has.
		tagImage.setVisibility(GONE);
		tagIconImage.setVisibility(GONE);
		scoreText.setVisibility(View.GONE);
		setTagViewData(playInfo);
		int [] radius = new int[] { posterRadius, posterRadius, posterRadius, posterRadius };
	   	PlayUtil.loadImg(getContext(), posterImage, playInfo.getImgUrl(), radius, null);
	}

	private  void setTagViewData( IPlayInfo playInfo){
		// The mark code is looked up in the shared config; an empty result leaves the tag hidden.
		String tag = AppShareManager.getInstance().getConfigValue(playInfo.getMarkCode());
		if (!TextUtils.isEmpty(tag)) {
			tagImage.setVisibility(View.VISIBLE);
			tagImage.displayImageOrClear(tag);
		}
		// Tag icons and scores come only from BasePlayInfo, so other IPlayInfo types show neither.
		if ( playInfo instanceof BasePlayInfo){
			if ( !TextUtils.isEmpty(((BasePlayInfo)playInfo).getTagIconCode())){
				String tagIcon = AppShareManager.getInstance().getConfigValue(((BasePlayInfo)playInfo).getTagIconCode());
				if (!TextUtils.isEmpty(tagIcon)) {
					tagIconImage.setVisibility(View.VISIBLE);
					tagIconImage.displayImageOrClear(tagIcon);
				}
			}

			// A score beginning with "0" stays hidden: "0.0" is skipped and "8.6" is shown.
			if ( !TextUtils.isEmpty(((BasePlayInfo) playInfo).score )
					&& !((BasePlayInfo) playInfo).score.startsWith("0")){
				scoreText.setVisibility(View.VISIBLE);
				scoreText.setText(((BasePlayInfo) playInfo).score);
			}

		}
	}

	@Override
    protected void onFocusChanged(boolean focus, int direct, Rect prev) {
        super.onFocusChanged(focus, direct, prev);
		// Stored for dispatchDraw, which draws the shadow only while the tile is unfocused.
		this.focused = focus;
		if (contentListener != null) {
			contentListener.onFocusChange(this, focus);
		}
    }
	
    @Override
    public void onDrawFadeInAnimation(int toValue, int totalValue) {
    	super.onDrawFadeInAnimation(toValue, totalValue);
    	// Float division: toValue 3 of totalValue 10 gives 0.3, and a zero total gives NaN or
    	// Infinity instead of an exception.
    	fadeProgress = (float) toValue / totalValue;
    	focusScaleListener.setProgress(fadeProgress);
    	animating = true;
    	if (contentListener != null) {
			contentListener.onDrawFadeInAnimation(toValue, totalValue);
		}
    }
    
    @Override
    public void postDrawerAndItem(BaseFocusDrawer drawer, FocusItem item) {
    	super.postDrawerAndItem(drawer, item);
    	if (animating && item != null && item.focusX >= 0) {
    		// Places focusX between the translate X value and the translate Y value, weighted by
    		// scaleInterpolator at fadeProgress; an interpolation of 0 leaves it at the translate
    		// X value. A negative focusX is left as it is.
    		item.focusX = mFocusParams.getTranslateX() + scaleInterpolator.getInterpolation(fadeProgress) * (mFocusParams.getTranslateY() - mFocusParams.getTranslateX());
    	}
    }
    
    @Override
    public void onDrawFadeOutAnimation(int toValue, int totalValue) {
    	super.onDrawFadeOutAnimation(toValue, totalValue);
    	fadeProgress = (float) toValue / totalValue;
    	animating = false;
    	if (contentListener != null) {
			contentListener.onDrawFadeOutAnimation(toValue, totalValue);
		}
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
    	// Drawing before super puts the shadow under the poster and the overlays.
    	if (!focused && shadowDrawable != null) {
    		// Cached, so later size changes keep the bounds taken at the first shadow draw.
    		if (focusFrameRect == null) focusFrameRect = getFocusFrameRect();
    		shadowDrawable.setBounds(focusFrameRect);
    		shadowDrawable.draw(canvas);
    	}
    	super.dispatchDraw(canvas);
    }
    
    private Rect getFocusFrameRect() {
    	Rect rect = new Rect(0, 0, getWidth(), getHeight());
    	Rect focusFrameSpace = new Rect(ScaleUtil.scale(15), ScaleUtil.scale(7), ScaleUtil.scale(15), ScaleUtil.scale(24));
    	Rect frameRect = new Rect(ScaleUtil.scale(focusFrameSpace.left), ScaleUtil.scale(focusFrameSpace.top), ScaleUtil.scale(focusFrameSpace.right), ScaleUtil.scale(focusFrameSpace.bottom));
    	// Grows the view bounds outward by the frame margins on each side; at a scale of 1, a 100
    	// by 150 view with margins 15, 7, 15, 24 gives (-15, -7, 115, 174).
    	return new Rect(rect.left - frameRect.left, rect.top - frameRect.top, rect.right + frameRect.right, rect.bottom + frameRect.bottom);
    }
	
	public void setContentListener(ExitItemListener listener, int position) {
		this.contentListener = listener;
		// The listener becomes the click and focus-change listener directly, replacing the one set
		// in init.
		setOnClickListener(listener);
	    setOnFocusChangeListener(listener);
	}
}
