/*
 * Draws one recommendation cell: a poster with a time bar over its lower edge, a title below it,
 * and a two-line summary that replaces the title while the cell has focus. The focus fade
 * callbacks drive applyFadeProgress, which cross-fades title and summary and slides the bar and
 * summary up when the summary wraps to two lines. setData rebinds a recycled cell and first resets
 * the mark, the tag icon and the summary so nothing from the earlier item remains. A focus
 * background is painted behind the children and reaches past the cell edges by shadowPadding.
 */
package com.hm.playsdk.viewModule.exit.shortexit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.hm.playsdk.R;
import com.hm.playsdk.info.base.BasePlayInfo;
import com.hm.playsdk.info.base.IPlayInfo;
import com.hm.playsdk.resource.ColorPalette;
import com.hm.playsdk.resource.DrawableUtil;
import com.hm.playsdk.util.PlayUtil;
import com.lib.mid.util.Utils;
import com.lib.share.AppShareManager;
import com.lib.util.CornerUtil;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.Plugin;

public class ShortExitItemView extends FocusRelativeLayout {

	/**
	 * setData stores the bound item on the view under this key, which comes from the class name so
	 * it stays fixed for this class.
	 */
	private int tagKey = ShortExitItemView.class.getName().hashCode();
	private int focusTextColor = ColorPalette.colorWhite;
	private int textColor = ColorPalette.colorWhite60;
	private int hintTextColor = ColorPalette.colorBlack80;
	private NetFocusImageView posterImage;
	private NetFocusImageView cornerImage;
	private FocusRelativeLayout bottomBar;
	private FocusTextView titleText;
	private FocusTextView summaryText;
	private FocusTextView timeText;
	private Drawable focusBackground;
	/**
	 * Extra space by which focusBackground extends past each side of the cell in dispatchDraw.
	 */
	private Rect shadowPadding;
	private final int cornerRadius = ScaleUtil.scale(8);
	private NetFocusImageView markImage;
	private NetFocusImageView tagIconImage;

	public ShortExitItemView(Context context) {
		super(context);
		initView(context);
	}

	public ShortExitItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ShortExitItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}
	
	private void initView(Context context) {
		setDrawFocusAboveContent(false);
		// Children are not clipped because the summary text, placed at 218 with height 100,
		// reaches past the cell's 278 height.
		setClipChildren(false);
		setFocusable(true);
		
		setLayoutParams(new RelativeLayout.LayoutParams(ScaleUtil.scale(387), ScaleUtil.scale(278)));
		initFocus(context);
		
		// 海报图片
		posterImage = new NetFocusImageView(context);
		posterImage.setScaleType(ImageView.ScaleType.FIT_XY);
		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ScaleUtil.scale(387), ScaleUtil.scale(218));
		addView(posterImage, layoutParam);
		
		cornerImage = new NetFocusImageView(context);
		cornerImage.setScaleType(ImageView.ScaleType.FIT_XY);
		RelativeLayout.LayoutParams layoutParamsdddd = new RelativeLayout.LayoutParams( ScaleUtil.scale(100), ScaleUtil.scale(40));
		layoutParamsdddd.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParamsdddd.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		addView(cornerImage, layoutParamsdddd);
		
		bottomBar = new FocusRelativeLayout(context);
		bottomBar.setBackgroundResource(R.drawable.playing_menu_program_time_bg);
		RelativeLayout.LayoutParams laParams = new RelativeLayout.LayoutParams(ScaleUtil.scale(369), ScaleUtil.scale(60));
		// A margin of 158 plus a height of 60 ends the bar at 218, the poster's bottom, so the bar
		// overlays the poster's lower strip.
		laParams.topMargin = ScaleUtil.scale(158);
		addView(bottomBar, laParams);
		
		timeText = DrawableUtil.createTextView(context, textColor, "", ScaleUtil.scale(28));
		timeText.setSingleLine();
		timeText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		timeText.setPadding(0, ScaleUtil.scale(4), ScaleUtil.scale(18), 0);
		RelativeLayout.LayoutParams laParamsd = new RelativeLayout.LayoutParams(ScaleUtil.scale(369), ScaleUtil.scale(60));
		bottomBar.addView(timeText, laParamsd);
		// Stays hidden until setData finds a timestamp.
		timeText.setVisibility(View.INVISIBLE);
		
		titleText = DrawableUtil.createTextView(context, textColor, "", ScaleUtil.scale(30));
		titleText.setGravity(Gravity.CENTER);
		titleText.setEllipsize(TextUtils.TruncateAt.END);
		RelativeLayout.LayoutParams laParams1 = new RelativeLayout.LayoutParams(ScaleUtil.scale(387), ScaleUtil.scale(60));
		// The title starts where the poster ends and, at height 60, fills the cell down to 278.
		laParams1.topMargin = ScaleUtil.scale(218);
		titleText.setPadding(ScaleUtil.scale(18), 0, ScaleUtil.scale(18), 0);
		addView(titleText, laParams1);
		
		summaryText = DrawableUtil.createTextView(context, hintTextColor, "", ScaleUtil.scale(30));
		summaryText.setSingleLine(false);
		summaryText.setEllipsize(TextUtils.TruncateAt.END);
		summaryText.setMaxLines(2);
		summaryText.setAlpha(0F);// 默认隐藏
		summaryText.setGravity(Gravity.CENTER_VERTICAL);
		summaryText.setLineSpacing(ScaleUtil.scale(10), 1.0f);
		RelativeLayout.LayoutParams laParams2 = new RelativeLayout.LayoutParams(ScaleUtil.scale(387), ScaleUtil.scale(100));
		// The summary shares the title's top so the fade swaps one for the other in place.
		laParams2.topMargin = ScaleUtil.scale(218);
		summaryText.setPadding(ScaleUtil.scale(18), ScaleUtil.scale(4), ScaleUtil.scale(18), 0);
		addView(summaryText, laParams2);
		
		markImage = new NetFocusImageView(context);
		markImage.setScaleType(ImageView.ScaleType.FIT_XY);
		markImage.setVisibility(View.GONE);
		addView(markImage, new RelativeLayout.LayoutParams(ScaleUtil.scale(81), ScaleUtil.scale(66)));

		tagIconImage = new NetFocusImageView(context);
		tagIconImage.setScaleType(ImageView.ScaleType.FIT_XY);
		tagIconImage.setVisibility(View.GONE);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ScaleUtil.scale(84), ScaleUtil.scale(30));
		layoutParams.setMargins(0,ScaleUtil.scale(9),ScaleUtil.scale(9),0);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(tagIconImage, layoutParams);

		//圆角
		float[] outerRadii = new float[] { 0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius };
		RectF insetRect = new RectF(0, 0, 0, 0);
		float[] innerRadii = new float[] { 0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius };
		// Radii come in pairs for top-left, top-right, bottom-right and bottom-left, so the zeros
		// keep the top square and only the bottom corners of the summary background are rounded.
		RoundRectShape roundRect = new RoundRectShape(outerRadii, insetRect, innerRadii);

		ShapeDrawable sd = new ShapeDrawable(roundRect);
		sd.getPaint().setColor(Color.parseColor("#f5f5f5"));
		sd.getPaint().setAntiAlias(true);
		sd.getPaint().setStyle(Paint.Style.FILL);
		summaryText.setBackgroundDrawable(sd);
	}
	
	private void initFocus(Context context) {
		shadowPadding = new Rect(ScaleUtil.scale(12), ScaleUtil.scale(4), ScaleUtil.scale(12), ScaleUtil.scale(20));
		focusBackground = Plugin.getPlugin().getDrawable(R.drawable.playing_menu_program_item_bg);
		mFocusParams = new FocusParams(1.1f,1.1f,0,1);

		FocusDrawable drawable = new FocusDrawable(Plugin.getPlugin().getDrawable(R.drawable.playing_common_item_highlighted));
		mFocusParams.setFocusDrawable(drawable);
		setFocusParams(mFocusParams);
		setFocusPadding(47,16,47,89);
	}
	
	@Override
    protected void dispatchDraw(Canvas canvas) {
        // Example at scale 1 with the 387 by 278 cell: the bounds run from (-12,-4) to (399,298).
        // The background is drawn before super.dispatchDraw so it sits behind every child.
        Rect padding = new Rect();
        padding.left = 0 - shadowPadding.left;
        padding.right = getWidth() + shadowPadding.right;
        padding.top = 0 - shadowPadding.top;
        padding.bottom = getHeight() + shadowPadding.bottom;
        focusBackground.setBounds(padding);
        focusBackground.draw(canvas);
        super.dispatchDraw(canvas);
    }
	
	@Override
	public void onDrawFadeInAnimation(int startOffset, int duration) {
		super.onDrawFadeInAnimation(startOffset, duration);
		// Progress is the share of the animation that has elapsed; for example, an offset of 150
		// out of 300 gives 0.5.
		applyFadeProgress(startOffset/ (1.0f * duration));
    }
	
	@Override
	public void onDrawFadeOutAnimation(int startOffset, int duration) {
		super.onDrawFadeOutAnimation(startOffset, duration);
		applyFadeProgress(startOffset/ (1.0f * duration));
	}
	
	/**
	 * 按动画进度上移两行简介并在标题与简介间渐变切换
	 */
	private void applyFadeProgress(float value) {
        int height = ScaleUtil.scale(40);
        // Only a two-line summary needs more room, so the bar and summary rise by up to 40 scaled;
        // at 0.5 and scale 1 the bar's margin becomes 158-20=138 and the summary's becomes
        // 218-20=198.
        if (summaryText.getLineCount() >= 2) {
        	RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
        	lp.topMargin = ScaleUtil.scale(158) - (int) (height * value);
        	bottomBar.setLayoutParams(lp);
            
        	RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) summaryText.getLayoutParams();
        	lp1.topMargin = ScaleUtil.scale(218) - (int) (height * value);
        	summaryText.setLayoutParams(lp1);
        }
        // The alphas are complementary, so at 0 only the title shows and at 1 only the summary
        // shows.
        summaryText.setAlpha(value);
        titleText.setAlpha(1 - value);
    }

	@Override
	protected void onFocusChanged(boolean focused, int direction,Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		
		// Visibility here only allows the summary to show; its alpha from the fade decides how
		// much of it appears.
		if(focused) {
			summaryText.setVisibility(VISIBLE);
			titleText.setTextColor(focusTextColor);
			timeText.setTextColor(focusTextColor);
		}else {
			summaryText.setVisibility(INVISIBLE);
			titleText.setTextColor(textColor);
			timeText.setTextColor(textColor);
		}
		
	}
	
	public void setData(IPlayInfo info, int position) {
		// These resets run before the null check, so a recycled cell bound to null shows no stale
		// mark, tag icon or summary.
		markImage.setVisibility(View.GONE);
		tagIconImage.setVisibility(View.GONE);
		summaryText.setVisibility(INVISIBLE);
		if(info != null) {
			this.setTag(tagKey, info);
			
			// Restores the unfocused look in case the recycled cell was last focused or mid-fade.
			titleText.setTextColor(textColor);
			titleText.setAlpha(1f);
			
			// Info is cast to BasePlayInfo without a check here, so any non-null item reaching
			// setData must be of that type.
			if (!TextUtils.isEmpty(((BasePlayInfo) info).getTimeStamp())) {
				// The stamp is parsed as yyyy-MM-dd HH:mm:ss and shown as month and day only.
				long timeStamp = Utils.getTimeStamp(((BasePlayInfo) info).getTimeStamp(), "yyyy-MM-dd HH:mm:ss");
				String timeFormat = Utils.getTimeFormat(timeStamp, "MM-dd");
				timeText.setVisibility(View.VISIBLE);
				timeText.setText(timeFormat);
			} else {
				timeText.setVisibility(View.INVISIBLE);
				timeText.setText("");
			}
			
			titleText.setText(info.getTitle());
			// The summary text is also the title, shown in up to two lines when the cell has
			// focus.
			summaryText.setText(info.getTitle());

			setTagViewData(info);

			// Each of the four poster corners gets the same cornerRadius.
			int[] array = new int[4];
			array[0] = cornerRadius;
			array[1] = cornerRadius;
			array[2] = cornerRadius;
			array[3] = cornerRadius;
			PlayUtil.loadImg(getContext(), posterImage, info.getImgUrl(), array, null);
			
			//清空角标数据
			CornerUtil.hideAvatarCorner(cornerImage);
		}
	}

	private void setTagViewData(IPlayInfo info) {
		//标签
		String markText = AppShareManager.getInstance().getConfigValue(info.getMarkCode());
		if (!TextUtils.isEmpty(markText)) {
			markImage.setVisibility(View.VISIBLE);
			markImage.displayImageOrClear(markText);
		}

		// Unlike setData, this checks the type before it reads the tag icon code, which is also
		// resolved through shared config.
		if (info instanceof BasePlayInfo) {
			if (!TextUtils.isEmpty(((BasePlayInfo) info).getTagIconCode())) {
				String tagIcon = AppShareManager.getInstance().getConfigValue(((BasePlayInfo) info).getTagIconCode());
				if (!TextUtils.isEmpty(tagIcon)) {
					tagIconImage.setVisibility(View.VISIBLE);
					tagIconImage.displayImageOrClear(tagIcon);
				}
			}
		}
	}

}
