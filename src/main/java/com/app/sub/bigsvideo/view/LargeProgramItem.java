/*
 * A focusable program tile for the large-window list: it draws a padded shadow behind its
 * children, scales up with a highlight on focus, and switches between a plain title and a focus
 * title during the focus fade. initViews inflates the layout, looks up the child views and fixes
 * the tile size, so that setData can then fill in the image, titles and tag for one program. The
 * fade callbacks turn elapsed time into a progress value that lifts the date block and the focus
 * title and cross-fades the two titles. Focus changes are forwarded to a listener the owner can
 * replace at any time.
 */
package com.app.sub.bigsvideo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.sub.R;
import com.app.sub.content.SubjectCallbacks;
import com.app.sub.content.SubjectHelper;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.AbsListView;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.hm.playsdk.util.PlayUtil;
import com.lib.baseView.widget.PlayingImageView;
import com.lib.app.model.AppConstants.RouterInfo;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

public class LargeProgramItem extends FocusRelativeLayout implements
        SubjectCallbacks.PlayingStatusListener {
	private Rect dispatchBounds = new Rect();
	private FocusRelativeLayout dateLayout;
	private TextView titleText;
	private TextView titleFocusText;
	private NetFocusImageView imageView;
	private NetFocusImageView vipView;
	private PlayingImageView playingView;
	private NetFocusImageView tagView;
	private RouterInfo programData;
	private OnFocusChangeListener focusChangeListener;
	private AnimationDrawable animation;
	/**
	 * How far the shadow extends past each edge; set once in initShadow, before any draw.
	 */
	private Rect shadowPadding;
	private Drawable shadowDrawable;
	
	public LargeProgramItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public LargeProgramItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public LargeProgramItem(Context context) {
		super(context);
		initViews();
	}
	public void setData(RouterInfo data) {
		programData = data;
		// The title color is reset on every call, even for null data; null data leaves the
		// previous texts, image and tag in place.
		titleText.setTextColor(ResManager.getInstance().getColor(R.color.white_60));
		if (programData != null) {
	        int[] corners = new int[] {
	        		ScaleUtil.scale(8),
	        		ScaleUtil.scale(8),
	                0,
	                0};
			PlayUtil.loadImg(getContext(), imageView, programData.imgUrl,
					corners, null);
			titleText.setText(programData.title);
			titleFocusText.setText(programData.title);
            // The ad tag takes precedence over the live tag; any other type hides the tag with
            // INVISIBLE, so it still keeps its layout space.
            if ("ad_video".equals(data.contentType)) {
                tagView.setImageDrawable(ResManager.getInstance().getDrawable(
                        R.drawable.ad_common_bg));
                tagView.setVisibility(View.VISIBLE);
            } else if ((SubjectHelper.isLiveContentType(data.contentType))) {
                tagView.setImageDrawable(ResManager.getInstance().getDrawable(
                        R.drawable.tag_def_live));
                tagView.setVisibility(View.VISIBLE);
            } else {
                tagView.setVisibility(View.INVISIBLE);
            }
		}
	}

	private void initViews() {
		ResManager.getInstance().inflate(R.layout.large_window_itemview, this, true);

		setFocusable(true);
		setClipChildren(false);
		initShadow();
		// A focused tile scales to 1.1 on both axes and draws the highlight drawable, padded by
		// 47, 16, 47, 89 around the tile.
		FocusParams params = new FocusParams(1.1f, 1.1f, 0, 1.0f);
		params.setFocusDrawable(new FocusDrawable(ResManager.getInstance()
				.getDrawable(R.drawable.common_item_highlighted)));
		setFocusParams(params);
		setFocusPadding(47, 16, 47, 89);
		setDrawFocusAboveContent(true);
		dateLayout = (FocusRelativeLayout) findViewById(R.id.variety_show_program_item_date_layout_view);
		titleText = (TextView) findViewById(R.id.variety_show_program_item_title_text_view);
		titleFocusText = (TextView) findViewById(R.id.variety_show_program_item_title_focus_view);
		imageView = (NetFocusImageView) findViewById(R.id.variety_show_program_item_image_view);
		vipView = (NetFocusImageView) findViewById(R.id.variety_show_program_item_vip);
		playingView = (PlayingImageView) findViewById(R.id.variety_show_program_item_play_view);
		tagView = (NetFocusImageView) findViewById(R.id.sub_content_tag);
		tagView.setImageDrawable(ResManager.getInstance().getDrawable(
                R.drawable.ad_common_bg));
		
		// All corner radii are zero, so both title backgrounds are plain rectangles: a translucent
		// white fill for the normal title and opaque white for the focus title.
		float[] outerR = new float[] { 0, 0, 0, 0, 0, 0, 0, 0 };
		RectF insetR = new RectF(0, 0, 0, 0);
		float[] innerRadii = new float[] { 0, 0, 0, 0, 0, 0, 0, 0 };
		RoundRectShape rr = new RoundRectShape(outerR, insetR, innerRadii);
		ShapeDrawable bgShape = new ShapeDrawable(rr);
		bgShape.getPaint().setColor(Color.parseColor("#16ffffff"));
		bgShape.getPaint().setAntiAlias(true);
		bgShape.getPaint().setStyle(Paint.Style.FILL);
		
		titleText.setBackgroundDrawable(bgShape);
		
		RoundRectShape rr2 = new RoundRectShape(outerR, insetR, innerRadii);
		ShapeDrawable bgShape2 = new ShapeDrawable(rr2);
		bgShape2.getPaint().setColor(Color.parseColor("#ffffff"));
		bgShape2.getPaint().setAntiAlias(true);
		bgShape2.getPaint().setStyle(Paint.Style.FILL);
		
		titleText.setBackgroundDrawable(bgShape);
		titleFocusText.setBackgroundDrawable(bgShape2);
		// AbsListView layout params fix the tile at 324 by 242 scaled pixels so the list can host
		// it directly.
		AbsListView.LayoutParams lParams = new AbsListView.LayoutParams(
				ScaleUtil.scale(324),
				ScaleUtil.scale(242));
		setLayoutParams(lParams);

		// One internal listener stays installed and forwards to whatever focusChangeListener is
		// current, so the owner can replace or clear it without touching the view's own listener.
		setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (focusChangeListener != null) {
					focusChangeListener.onFocusChange(v, hasFocus);
				}
			}
		});
	}
	private void initShadow() {
        // 初始化 shdaw rect
        Rect rect = new Rect(ScaleUtil.scale(12), ScaleUtil.scale(4),
                ScaleUtil.scale(12), ScaleUtil.scale(20));
        shadowPadding = rect;
        shadowDrawable = ResManager.getInstance().getDrawable(
                R.drawable.common_normal_shadow);
    }
	// 这里使用dispatchDraw
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The bounds grow past the view on every side by shadowPadding; e.g. for a width of 324
        // and side paddings of 12, the shadow spans -12 to 336.
        dispatchBounds.left = 0 - shadowPadding.left;
        dispatchBounds.right = getWidth() + shadowPadding.right;
        dispatchBounds.top = 0 - shadowPadding.top;
        dispatchBounds.bottom = getHeight() + shadowPadding.bottom;
        shadowDrawable.setBounds(dispatchBounds);
        shadowDrawable.draw(canvas);
        // Children draw after the shadow, so they sit on top of it; the parts outside the view
        // show only where ancestors do not clip.
        super.dispatchDraw(canvas);
    }
	@Override
	public void onDrawFadeInAnimation(int offset, int duration) {
		super.onDrawFadeInAnimation(offset, duration);
		// Multiplying by 1f forces float division; e.g. offset 150 of a duration of 300 gives 0.5,
		// where integer division would give 0.
		float progress = offset / (duration * 1f);
		applyFadeProgress(progress);
	}

	@Override
	public void onDrawFadeOutAnimation(int offset, int duration) {
		super.onDrawFadeOutAnimation(offset, duration);
		float progress = offset / (duration * 1f);
		applyFadeProgress(progress);
	}

	private void applyFadeProgress(float progress) {
		// Both moving views rise by up to this scaled amount as progress goes from 0 to 1; with a
		// scaled total of 39 and progress 0.5, (int) 19.5 lifts them by 19.
		int focusTotal = ScaleUtil.scale(39);
		RelativeLayout.LayoutParams dateLayoutParams = (RelativeLayout.LayoutParams) dateLayout
				.getLayoutParams();
		dateLayoutParams.topMargin = ScaleUtil
				.scale(122) - (int) (focusTotal * progress);
		dateLayout.setLayoutParams(dateLayoutParams);

		RelativeLayout.LayoutParams titleFocusLayoutParams = (RelativeLayout.LayoutParams) titleFocusText
				.getLayoutParams();
		titleFocusLayoutParams.topMargin = ScaleUtil.scale(196-14) - (int) (focusTotal * progress);
				titleFocusText.setLayoutParams(titleFocusLayoutParams);
		// The focus title fades in while the plain title fades out, so at any progress their
		// alphas add up to 1.
		titleFocusText.setAlpha(progress);

		titleText.setAlpha(1f - progress);
	}

	@Override
	public void setPlayingStatus(boolean playing) {
		// Uses PlayingImageView's boolean overload of setVisibility.
		playingView.setVisibility(playing);
	}

	/**
	 * May be null, in which case the internal listener forwards nothing.
	 */
	public void setFocusChangeListener(OnFocusChangeListener focusChangeListener) {
		this.focusChangeListener = focusChangeListener;
	}
}
