/*
 * Builds a card in which an upper content area sits over a bottom band made of a colored bar and a
 * one-line title. The content area holds a full-size background image, a corner icon and badge at
 * the top right, an image at the top left and corner text at the bottom right. initPosition sizes
 * and places the card from a rect in design units and builds the children once through initView,
 * so it has to run before the focus or fade callbacks touch those children. Gaining focus makes
 * the title bold and starts its scrolling, and the fade callbacks recolor the bar and title from
 * the alpha/total fraction.
 */
package com.lib.baseView.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.telvino.lib.uisdk.widget.ScrollingTextView;
import com.lib.util.DefaultValues;
import com.lib.view.widget.NetFocusImageView;

/**
 * Extends BaseRecView, so the focus frame, padding and preview behavior come from there and this
 * class only adds layout and coloring.
 */
public class BaseKidsShortView extends BaseRecView {

	public NetFocusImageView backgroundImage;
	protected FocusRelativeLayout contentLayout;
	public NetFocusImageView leftImage;
	public ScrollingTextView titleText;
	public NetFocusImageView cornerIcon;
	public FocusTextView cornerText;
	public NetFocusImageView badgeImage;
	
	/**
	 * Card size in scaled pixels, recomputed by initPosition from bounds on every call.
	 */
	protected int viewWidth;
	protected int viewHeight;
	
	/**
	 * Corner radii for the bar background. RoundRectShape reads each array as four x/y pairs
	 * starting at the top-left corner and going clockwise, so the four zeros keep the top corners
	 * square and radius rounds only the bottom two.
	 */
	int radius;
	float[] outerRadii; 
	float[] innerRadii; 
	/**
	 * All-zero inset rectangle handed to RoundRectShape along with innerRadii.
	 */
	RectF insets; 
	/**
	 * Card rectangle in design units. It is replaced by any non-null rect given to initPosition
	 * and otherwise keeps its previous value.
	 */
	private Rect bounds;
	
	protected FocusTextView bottomBar;
	
	/**
	 * Makes initView build the child views only once, however often initPosition is called.
	 */
	private boolean initialized = false;
	
	public BaseKidsShortView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		insets = new RectF(0, 0, 0, 0);
		
		// Default size in design units, used when initPosition receives null; it is scaled in
		// initPosition.
		bounds = new Rect(0, 0, 316, 238);
	}
	public BaseKidsShortView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		insets = new RectF(0, 0, 0, 0);
		
		bounds = new Rect(0, 0, 316, 238);
	}
	
	public BaseKidsShortView(Context context) {
		super(context);
		
		insets = new RectF(0, 0, 0, 0);
		
		bounds = new Rect(0, 0, 316, 238);
	}
	
	/**
	 * Children added later to the same parent draw above earlier ones, so the order of the addView
	 * calls below is also the drawing order.
	 */
	protected void initView(Context context) {
		
		if (!initialized) {
			
			initialized = true;
			
			contentLayout = new FocusRelativeLayout(context);
			contentLayout.setClipChildren(false);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			addView(contentLayout, lp);
			
			backgroundImage = new NetFocusImageView(context);
			backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
			LayoutParams bgLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			contentLayout.addView(backgroundImage, bgLp);
			
			cornerIcon = new NetFocusImageView(context);
			cornerIcon.setScaleType(ImageView.ScaleType.FIT_XY);
			LayoutParams imLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			imLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			imLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			contentLayout.addView(cornerIcon, imLp);
			
			badgeImage = new NetFocusImageView(context);
	        LayoutParams bdLp = new LayoutParams(ScaleUtil.scale(84), ScaleUtil.scale(30));
	        bdLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	        bdLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	        bdLp.setMargins(0, ScaleUtil.scale(9), ScaleUtil.scale(9), 0);
	        contentLayout.addView(badgeImage, bdLp);
			
			leftImage = new NetFocusImageView(context);
			LayoutParams iconLp = new LayoutParams(ScaleUtil.scale(81), ScaleUtil.scale(66));
			iconLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			iconLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	        contentLayout.addView(leftImage, iconLp);
			
			cornerText = new FocusTextView(context);
			cornerText.setTextColor(Color.parseColor("#ffffff"));
			cornerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(28));
			cornerText.setMaxLines(1);
			LayoutParams textLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			textLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			textLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			textLp.setMargins(0, 0, ScaleUtil.scale(12), ScaleUtil.scale(10));
			contentLayout.addView(cornerText, textLp);
			
			// The bar is added to the card itself rather than to contentLayout, so it is laid out
			// against the whole card height; initPosition later resets its top margin from
			// viewHeight.
			bottomBar = new FocusTextView(context);
			LayoutParams botLp = new LayoutParams(LayoutParams.MATCH_PARENT, ScaleUtil.scale(90));
			botLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			botLp.setMargins(0, ScaleUtil.scale(173), 0, 0);
			addView(bottomBar, botLp);
			
			// The title is also a direct child of the card, and initPosition sets its width and
			// its top margin so that it fills the bottom 60-unit band.
			titleText = new ScrollingTextView(context);
			titleText.setSingleLine();
			titleText.setEllipsize(TextUtils.TruncateAt.END);
			titleText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			titleText.setTextColor(Color.parseColor("#99ffffff"));
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(30));
			titleText.setPadding(ScaleUtil.scale(18), 0, ScaleUtil.scale(18), 0);
			LayoutParams txtLp = new LayoutParams(LayoutParams.MATCH_PARENT, ScaleUtil.scale(60));
			txtLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			txtLp.setMargins(0, ScaleUtil.scale(203), 0, 0);
			addView(titleText, txtLp);
			
			// Only the last four entries use radius, so only the bar's bottom corners are rounded.
			radius = DefaultValues.CORNER_RADIUS;
			outerRadii = new float[] {0, 0, 0, 0, radius, radius, radius, radius};
			innerRadii = new float[] {0, 0, 0, 0, radius, radius, radius, radius};

			// Moving contentLayout to the end of the child list draws it above the bar and the
			// title. After initPosition the content ends at viewHeight minus scale(60) while the
			// bar starts at viewHeight minus scale(90), so the content covers the bar's top 30
			// units.
			contentLayout.bringToFront();
		}
	}
	
	/**
	 * Given null, the method keeps the previous bounds (at first the 316x238 default), so a
	 * 316x238 rect at 0,0 gives a card scale(316) wide and scale(238) tall, with a content height
	 * of scale(238) minus scale(60).
	 */
	public void initPosition(Rect rect) {
		
		if (rect != null) {
			bounds = rect;
		}
		
		viewWidth = ScaleUtil.scale(bounds.width());
		viewHeight = ScaleUtil.scale(bounds.height());
		
		// Must come before the getLayoutParams calls below, because the children and their layout
		// params only exist once initView has run.
		initView(getContext());
		
		int itemLeft = ScaleUtil.scale(bounds.left);
		int itemTop = ScaleUtil.scale(bounds.top);
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
		lp.leftMargin = itemLeft;
		lp.topMargin = itemTop;
		
		RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
		llp.width = viewWidth;
		// The content height stops where the 60-unit title band begins, so the title sits below
		// the images instead of over them.
		llp.height = viewHeight - ScaleUtil.scale(60);
		contentLayout.setLayoutParams(llp);
		
		RelativeLayout.LayoutParams llp2 = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
		llp2.width = viewWidth;
		llp2.setMargins(0, viewHeight - ScaleUtil.scale(60), 0, 0);
		titleText.setLayoutParams(llp2);
		
		RelativeLayout.LayoutParams llp3 = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
		llp3.setMargins(0, viewHeight - ScaleUtil.scale(90), 0, 0);
		bottomBar.setLayoutParams(llp3);
		
		// The card's own size and margins are applied only when an explicit rect was passed; a
		// null call resizes the children but leaves the card's layout params as they were.
		if (rect != null) {
			setLayoutParams(lp);
		}
	}
	
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		this.focused = gainFocus;
		
		// Requires initPosition to have run, since titleText is created there; focus switches the
		// title between bold with scrolling and normal weight with no scrolling.
		if (focused) {
			titleText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			
			titleText.startScroll();
		} else {
			titleText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			titleText.stopScroll();
		}
	}
	
	@Override
	public void onDrawFadeInAnimation(int alpha, int total) {
		super.onDrawFadeInAnimation(alpha, total);
		
		// Fraction of the animation in the range 0 to 1, computed in float; total is expected to
		// be greater than zero.
		float a = (float) alpha / (float) total;
		// The bar stays white and only its alpha byte changes; for example, a = 0.5 gives 127 <<
		// 24, so the bar color is 0x7FFFFFFF.
		applyBarColor(((int) (255 * a) << 24) | 0xFFFFFF);
		// Addition binds tighter than shift, so the alpha byte is 128 + 127a applied to RGB
		// 0x263238; a = 0 gives 0x80263238 and a = 0.5 gives 63 + 128 = 191, that is 0xBF263238.
		titleText.setTextColor((((int) (127 * a)) + 128 << 24) | 0x263238);
		
	}
	
	@Override
	public void onDrawFadeOutAnimation(int alpha, int total) {
		super.onDrawFadeOutAnimation(alpha, total);
		
		float a = (float) alpha / (float) total;
		applyBarColor(((int) (255 * a) << 24) | 0xFFFFFF);
		
		// The alpha falls from 383 at a = 0 to 128 at a = 1; a = 0.5 gives 127 + 128 = 255.
		int aa = (int) ((1 - a) * 255) + 128;
		
		// The white title color is applied only once aa reaches 204 or less, which happens when a
		// is about 0.7 or higher; a = 0.5 (aa = 255) leaves the text color untouched, while a = 1
		// gives 0x80FFFFFF.
		if (aa <= 204 ) {
			titleText.setTextColor((aa << 24) | 0xFFFFFF);
		}
	}
	
	/**
	 * Each call builds a new ShapeDrawable with a bottom-rounded RoundRectShape and sets it as the
	 * bar background, which requires initView to have created bottomBar and the radii arrays.
	 */
	private void applyBarColor(int color) {

		RoundRectShape rr = new RoundRectShape(outerRadii, insets, innerRadii);
		ShapeDrawable drawable = new ShapeDrawable(rr);
		drawable.getPaint().setColor(color);
		drawable.getPaint().setAntiAlias(true);				
		drawable.getPaint().setStyle(Paint.Style.FILL);
		bottomBar.setBackgroundDrawable(drawable);
	}
}
