/*
 * Builds a fixed-size, focusable poster tile that shows an image over a title. The title is paired
 * with a stub title for a crossfade. Every constructor runs initViews first. It inflates the
 * layout and looks up the child views. It gives both titles rounded-bottom backgrounds and
 * registers the focus zoom and frame, so the fields are set before setData fills the image and
 * both titles from a RouterInfo. The fade-in and fade-out draw callbacks both turn tick/duration
 * into a progress value and pass it to updateFadeProgress. That method slides the title upward and
 * crossfades it against the stub.
 */
package com.app.sub.htime.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.app.sub.R;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.AbsListView;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.baseView.rowview.visual.PosterLoader;
import com.lib.app.model.AppConstants.RouterInfo;
import com.lib.view.widget.NetFocusImageView;
import com.nostra13.universalimageloader.core.display.CornerAdapterBitmapDisplayer;
import com.plugin.res.ResManager;

/**
 * 小海报
 */
public class FocusShortVideoPosterView extends FocusRelativeLayout {

	/**
	 * These four values are handed to setFocusPadding in initFocusEffect, which makes the focus
	 * frame reach further below the tile than above or to its sides.
	 */
	public static final int PADDING_LEFT = 46;
	
	public static final int PADDING_RIGHT = 46;
	
	public static final int PADDING_TOP = 16;
	
	public static final int PADDING_BOTTOM = 88;
	
	public NetFocusImageView posterView;
	
	public NetFocusImageView vipTagView;//vip标签
	
	public FocusTextView titleView;//标题
	
	/**
	 * Its alpha always runs opposite to titleView, so as one fades out the other fades in.
	 */
	public FocusTextView titleStubView;//用于淡入淡出效果的占位标题
	
	public FocusShortVideoPosterView(Context context) {
		super(context);
		initViews();
	}

	public FocusShortVideoPosterView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public FocusShortVideoPosterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	/**
	 * Any data that is not a RouterInfo, null included, is ignored, and the views keep whatever
	 * they showed before.
	 */
	public void setData(Object data) {
		if(data instanceof RouterInfo) {
			RouterInfo router = (RouterInfo)data;
			// The corner is scaled from 6 design pixels, and the same value feeds both the
			// placeholder and the corner displayer.
			int corner = ScaleUtil.scale(6);
			Drawable placeholderDrawable = PosterLoader.createPlaceholder(new int[] {corner, corner, 0, 0});
			
			//圆角
			posterView.displayImageWithPlaceholdersAndDisplayer(router.imgUrl, 
					placeholderDrawable, placeholderDrawable, placeholderDrawable, 
					new CornerAdapterBitmapDisplayer(corner, 0, 0, corner));
			
			// This loads the same URL again through displayImageWithRadius, with a radius of 6
			// that is not scaled.
			posterView.displayImageWithRadius(router.imgUrl, 6);
			
			titleView.setText(router.title);
			// The stub gets the same text, so the crossfade between the two titles changes only
			// position and opacity, never the words.
			titleStubView.setText(router.title);//填充
		}
	}
	
	/*
	 * 这个是进场淡入淡出，反向退出
	 */
	@Override
	public void onDrawFadeInAnimation(int tick, int duration) {
		super.onDrawFadeInAnimation(tick, duration);
		
		// Multiplying by 1.0f forces float division; with integers every tick before the end would
		// give 0. For example, tick 15 of duration 30 gives 0.5. A duration of 0 gives Infinity or
		// NaN rather than an exception.
		float progress = tick / (duration * 1.0f);
		updateFadeProgress(progress);
	}
	
	/*
	 * 这个是退场淡入淡出，反向进入
	 */
	@Override
	public void onDrawFadeOutAnimation(int tick, int duration) {
		super.onDrawFadeOutAnimation(tick, duration);
		
		// This is the same tick-to-progress mapping as the fade-in; the tick values passed in
		// decide which way the title moves.
		float progress = tick / (duration * 1.0f);
		updateFadeProgress(progress);
		
	}
	
	//初始化控件
	private void initViews() {
		// The layout is inflated and attached to this view first, because every findViewById below
		// depends on it.
		ResManager.getInstance().inflate(R.layout.short_video_item_view, this, true);
		
		posterView = (NetFocusImageView)findViewById(R.id.horizontaltime_item_img);
		titleStubView = (FocusTextView)findViewById(R.id.horizontaltime_item_title_stub);
		titleView = (FocusTextView)findViewById(R.id.horizontaltime_item_title);
		vipTagView = (NetFocusImageView)findViewById(R.id.vip_tag_view);
		
		int corner = ScaleUtil.scale(8);
		// RoundRectShape reads the radii as pairs for top-left, top-right, bottom-right and
		// bottom-left, so the top stays square and only the bottom two corners are rounded, by 8
		// scaled pixels.
		float[] cornerRadii = new float[] {0, 0, 0, 0, corner, corner, corner, corner};
		RectF mRect = new RectF(0, 0, 0, 0);  
		float[] cornerRadiiStub = new float[] {0, 0, 0, 0, corner, corner, corner, corner};
		RoundRectShape mRrs = new RoundRectShape(cornerRadii, mRect, cornerRadiiStub);  
		ShapeDrawable drawable = new ShapeDrawable(mRrs);  
		// An eight-digit color string is read as alpha then RGB, so the stub background is a
		// translucent white while titleView's background is opaque white.
		drawable.getPaint().setColor(Color.parseColor("#16ffffff"));  
		drawable.getPaint().setAntiAlias(true);
		drawable.getPaint().setStyle(Paint.Style.FILL);
		titleStubView.setBackgroundDrawable(drawable);
		
		// A separate shape and drawable are built so that each title owns its own paint and color.
		RoundRectShape mRrs2 = new RoundRectShape(cornerRadii, mRect, cornerRadiiStub);  
		ShapeDrawable drawable2 = new ShapeDrawable(mRrs2);  
		drawable2.getPaint().setColor(Color.parseColor("#ffffff"));  
		drawable2.getPaint().setAntiAlias(true);
		drawable2.getPaint().setStyle(Paint.Style.FILL);
		titleView.setBackgroundDrawable(drawable2);
		
		int width = ScaleUtil.scale(339);
		int height = ScaleUtil.scale(270);
		// The tile is fixed at 339 by 270 design pixels after scaling, and its layout params are
		// of the list widget's type.
		setLayoutParams(new AbsListView.LayoutParams(width, height));
		initFocusEffect();
	}
	
	//焦点效果
	private void initFocusEffect() {
		setFocusable(true);
		setClipChildren(true);
		//设置焦点放大效果
		FocusParams params = new FocusParams(1.1f, 1.1f, 0, 1.0f);
		//设置焦点图片
		FocusDrawable drawable = new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.common_normal_focused));
		params.setFocusDrawable(drawable);
		// The frame padding is set before the params are applied, using the class constants.
		setFocusPadding(PADDING_LEFT, PADDING_TOP, PADDING_RIGHT, PADDING_BOTTOM);
		setFocusParams(params);
	}
	
	//标题位置与透明度随进度变化
	private void updateFadeProgress(float progress) {
		// At progress 0 the top margin is scale(210), titleView is transparent and the stub is
		// opaque. At 1 the margin is scale(210) minus scale(39), the title is opaque and the stub
		// is hidden. At 0.5 the title has risen half of scale(39), truncated to int, and both
		// views sit at alpha 0.5.
		int radius = ScaleUtil.scale(39);
		// The cast requires titleView's parent to be a RelativeLayout. setLayoutParams is called
		// again after the margin changes so the new margin is laid out.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)titleView.getLayoutParams();
		layoutParams.topMargin = ScaleUtil.scale(210) - (int)(radius * progress);
		titleView.setLayoutParams(layoutParams);
		titleView.setAlpha(progress);
		titleStubView.setAlpha(1 - progress);
		
	}

}
