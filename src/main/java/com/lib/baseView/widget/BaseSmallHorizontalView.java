/*
 * Builds a card with a content layer filling the view (background, corner icon, badge, thumbnail
 * and corner text) and, on top of it, a title strip and a hidden subtitle block, both with
 * bottom-rounded backgrounds. initView must run before useRealTitleSize or any focus or fade
 * callback, since those read the child views it creates. useRealTitleSize sizes the subtitle block
 * from the measured title width and sets translateTitle, which onFocusChanged reads to decide
 * whether the corner text moves up. The fade callbacks turn the animation progress into a 0 to 1
 * fraction and use it as the subtitle's opacity, so the subtitle appears with focus and fades with
 * it.
 */
package com.lib.baseView.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.common.R;
import com.lib.util.DefaultValues;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

/**
 * Card whose subtitle fades in with focus and whose corner text can move up while it is shown.
 */
public class BaseSmallHorizontalView extends BaseRecView {

	protected NetFocusImageView backgroundImage;
	protected FocusRelativeLayout contentLayout;
	protected NetFocusImageView thumbImage;
	protected FocusTextView titleText;
	protected NetFocusImageView cornerIcon;
	protected FocusTextView cornerText;
	protected NetFocusImageView badgeImage;
	/**
	 * Starts fully transparent, so it is seen only while the fade callbacks raise its alpha.
	 */
	protected FocusTextView subtitleText;
	/**
	 * Distance the corner text moves up on focus.
	 */
	int translationDistance = ScaleUtil.scale(40);
	/**
	 * True by default, so the corner text moves on focus until useRealTitleSize finds a title that
	 * fits.
	 */
	private boolean translateTitle = true;
	
	
	/**
	 * Set on the first initView call so later calls return without adding a second set of child
	 * views.
	 */
	private boolean initialized = false;
	
	public BaseSmallHorizontalView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public BaseSmallHorizontalView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public BaseSmallHorizontalView(Context context) {
		super(context);
	}
	
	protected void initView(Context context) {
		
		if (!initialized) {
			
			initialized = true;
			
			contentLayout = new FocusRelativeLayout(context);
			// Lets children draw past the content layer's bounds instead of being cut at its
			// edges.
			contentLayout.setClipChildren(false);
			LayoutParams clLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			addView(contentLayout, clLp);
			
			backgroundImage = new NetFocusImageView(context);
			backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			contentLayout.addView(backgroundImage, lp);
			
			cornerIcon = new NetFocusImageView(context);
			cornerIcon.setScaleType(ImageView.ScaleType.FIT_XY);
			LayoutParams cornerLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			cornerLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			cornerLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			contentLayout.addView(cornerIcon, cornerLp);
			
			// Shares the top-right corner with cornerIcon and is added after it, so the badge
			// draws over the icon where they overlap.
			badgeImage = new NetFocusImageView(context);
	        LayoutParams bdLp = new LayoutParams(ScaleUtil.scale(84), ScaleUtil.scale(30));
	        bdLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	        bdLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	        bdLp.setMargins(0, ScaleUtil.scale(9), ScaleUtil.scale(9), 0);
	        contentLayout.addView(badgeImage, bdLp);
			
			thumbImage = new NetFocusImageView(context);
			LayoutParams thumbLp = new LayoutParams(ScaleUtil.scale(81), ScaleUtil.scale(66));
			thumbLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			thumbLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			contentLayout.addView(thumbImage, thumbLp);
			
			// Sits in the content layer's bottom-right corner, 12 units from the right and 10 from
			// the bottom, so it can be lifted clear of the subtitle block on focus.
			cornerText = new FocusTextView(context);
			cornerText.setTextColor(Color.parseColor("#ffffff"));
			cornerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(28));
			cornerText.setMaxLines(1);
			LayoutParams crTextLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			crTextLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			crTextLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			crTextLp.setMargins(0, 0, ScaleUtil.scale(12), ScaleUtil.scale(10));
			contentLayout.addView(cornerText, crTextLp);
			
			// Title and subtitle are added to this view after contentLayout, so both draw above
			// the content layer.
			titleText = new FocusTextView(context);
			titleText.setSingleLine();
			titleText.setEllipsize(TextUtils.TruncateAt.END);
			titleText.setGravity(Gravity.CENTER_VERTICAL);
			titleText.setTextColor(Color.parseColor("#99ffffff"));
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(30));
			titleText.setPadding(ScaleUtil.scale(18), 0, ScaleUtil.scale(18), 0);

			LayoutParams txtLp = new LayoutParams(LayoutParams.MATCH_PARENT, ScaleUtil.scale(60));
			txtLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			txtLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			txtLp.setMargins(0, ScaleUtil.scale(203), 0, 0);
			addView(titleText, txtLp);
			
			subtitleText = new FocusTextView(context);
			subtitleText.setMaxLines(2);
			subtitleText.setEllipsize(TextUtils.TruncateAt.END);
			subtitleText.setGravity(Gravity.CENTER_VERTICAL);
			subtitleText.setTextColor(Color.parseColor("#cc000000"));
			subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(30));
			subtitleText.setAlpha(0);
			subtitleText.setPadding(ScaleUtil.scale(18), 0, ScaleUtil.scale(18), 0);

			// With margin 163 and height 100 the block ends at 263 design units, the same bottom
			// as the title strip (203 + 60), so it covers the title and a further 40 units above
			// it.
			LayoutParams subtitleLp = new LayoutParams(LayoutParams.MATCH_PARENT, ScaleUtil.scale(100));
			subtitleLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			subtitleLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			subtitleLp.setMargins(0, ScaleUtil.scale(163), 0, 0);
			addView(subtitleText, subtitleLp);

			// Rounds only the two bottom corners; radius pairs start at top-left and go clockwise.
			int radius = ScaleUtil.scale(8);
			float[] outerRadii = new float[] { 0, 0, 0, 0, radius, radius, radius, radius };
			RectF insets = new RectF(0, 0, 0, 0);
			float[] innerRadii = new float[] { 0, 0, 0, 0, radius, radius, radius, radius };
			RoundRectShape rr = new RoundRectShape(outerRadii, insets, innerRadii);
			ShapeDrawable drawable = new ShapeDrawable(rr);
			// Alpha byte 0x16 makes the title background a faint white.
			drawable.getPaint().setColor(Color.parseColor("#16ffffff"));
			drawable.getPaint().setAntiAlias(true);
			drawable.getPaint().setStyle(Paint.Style.FILL);
			titleText.setBackgroundDrawable(drawable);

			// Reuses the same radii arrays and insets but builds its own shape and drawable; the
			// opaque white fill hides the title strip behind it as the subtitle's alpha rises.
			RoundRectShape rrsubtitle = new RoundRectShape(outerRadii, insets, innerRadii);
			ShapeDrawable drawablesubtitle = new ShapeDrawable(rrsubtitle);
			drawablesubtitle.getPaint().setColor(Color.parseColor("#ffffff"));
			drawablesubtitle.getPaint().setAntiAlias(true);
			drawablesubtitle.getPaint().setStyle(Paint.Style.FILL);
			subtitleText.setBackgroundDrawable(drawablesubtitle);
		}
	}

	@Override
	public FocusParams getFocusParams() {
		// Same values as configure, without the -10 vertical offset of the base class.
		mFocusParams = new FocusParams(1.1f, 1.1f, 0, 1, 0, 0, 12, 200);
		// Builds new FocusParams and a new focus drawable on each call and stores the params in
		// mFocusParams before returning them.
		FocusDrawable focusFill = new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.common_normal_focused));
		mFocusParams.setFocusDrawable(focusFill);
		return mFocusParams;
	}

	/**
	 * Short titles get a 60-unit subtitle block and keep the corner text still; longer ones get
	 * 100 units and move it up on focus.
	 */
	public void useRealTitleSize(String title, int width, int viewHeight) {
		// Compares against the unscaled text size 30, so width should be in the same units
		// getTextWidth uses.
		if (DefaultValues.measureTextWidth(title, 30.0f) < width) {
			// The cast assumes the params set in initView, so initView must already have run. With
			// no scaling, a viewHeight of 263 gives a top margin of 203, the title strip's own
			// margin, so the 60-unit block lies exactly over the title.
			RelativeLayout.LayoutParams llp2 = (RelativeLayout.LayoutParams) subtitleText.getLayoutParams();
			llp2.height = ScaleUtil.scale(60);
			// Aligns the subtitle block with the bottom edge for the given viewHeight.
			llp2.setMargins(0, viewHeight - ScaleUtil.scale(60), 0, 0);
			subtitleText.setLayoutParams(llp2);
			// Cleared here so onFocusChanged leaves the corner text where it is while a short
			// subtitle is shown.
			translateTitle = false;
		} else {
			RelativeLayout.LayoutParams llp2 = (RelativeLayout.LayoutParams) subtitleText.getLayoutParams();
			llp2.height = ScaleUtil.scale(100);
			// With no scaling, a viewHeight of 263 gives margin 163, the same placement initView
			// sets.
			llp2.setMargins(0, viewHeight - ScaleUtil.scale(100), 0, 0);
			subtitleText.setLayoutParams(llp2);
			translateTitle = true;
		}
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		// Records the new focus state in the inherited field before the corner text is moved.
		this.focused = gainFocus;

		if (focused) {
			if (translateTitle){
				// A zero-length animator applies the move at once.
				ObjectAnimator.ofFloat(cornerText, "translationY", new float[]{0f, -translationDistance}).setDuration(0).start();
			}
		} else {
			if (translateTitle) {
				// Animates from 0 to 0, putting the corner text back at its resting position at
				// once.
				ObjectAnimator.ofFloat(cornerText, "translationY", new float[]{0f, 0f}).setDuration(0).start();
			}
		}
	}
	
	@Override
	public void onDrawFadeInAnimation(int alpha, int total) {
		super.onDrawFadeInAnimation(alpha, total);
		// Maps progress to a fraction; for example alpha 50 of total 200 gives 0.25, so the
		// subtitle is a quarter opaque. A total of zero would divide by zero.
		float a = (float) alpha / (float) total;
		setSubtitleAlpha(true, alpha, total, a);
	}
	
	@Override
	public void onDrawFadeOutAnimation(int alpha, int total) {
		super.onDrawFadeOutAnimation(alpha, total);
		// During fade-out the same fraction falls back toward 0, fading the subtitle out again.
		float a = (float) alpha / (float) total;
		setSubtitleAlpha(false, alpha, total, a);
	}
	
	/**
	 * Both branches set the same alpha, so the subtitle opacity always equals the fade fraction.
	 */
	private void setSubtitleAlpha(boolean isShow, int alpha, int total, float a) {
		if(isShow){
			subtitleText.setAlpha(a);
		} else{
			subtitleText.setAlpha(a);
		}
	}
	
	/**
	 * Returns the card itself, so the whole view is the focus target rather than any single child.
	 */
	public View getFocusView() {
		return this;
	}
}
