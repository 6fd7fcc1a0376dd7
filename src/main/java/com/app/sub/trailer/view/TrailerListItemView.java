/*
 * Renders one trailer list row: a scrolling title, a number shown as text or as an image, a
 * playing indicator, and optional VIP and ad badges, over a background drawn past the view's
 * edges. Focus drives the look. Gaining focus whitens the number, starts the title scrolling after
 * 500 ms and bolds the title. Losing focus dims the number, stops the scroll, and unbolds the
 * title only when the row is not the index the IndexProvider reports. Callers fill the row through
 * setTitle or setData and report playback through setPlayingStatus, which shares the title
 * highlight with focus handling.
 */
package com.app.sub.trailer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.app.sub.R;
import com.app.sub.content.SubjectCallbacks;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.telvino.lib.uisdk.widget.ScrollingTextView;
import com.lib.app.model.AppConstants;
import com.lib.baseView.widget.PlayingImageView;
import com.lib.share.AppShareManager;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

public class TrailerListItemView extends FocusRelativeLayout implements SubjectCallbacks.PlayingStatusListener{
	private ScrollingTextView titleText;
	private FocusTextView numberText;
	private PlayingImageView playingImage;
	private FocusImageView numberImage;
	private NetFocusImageView adTagImage;
	private NetFocusImageView vipTagImage;
	private Drawable background;
	/**
	 * Reused on every draw, so dispatchDraw allocates no new Rect per frame.
	 */
	private Rect bounds = new Rect();
	/**
	 * How far the background reaches past each edge, in left, top, right, bottom order. It is set
	 * in initViews, which every constructor runs before any draw can happen.
	 */
	private Rect padding;
	/**
	 * Checked when focus leaves. While it is null, the title stays bold after focus leaves.
	 */
	private SubjectCallbacks.IndexProvider focusListener;
	
	private OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus){
				numberText.setTextColor(ResManager.getInstance().getColor(R.color.white));
				titleText.startScrollDelayed(500);
				setTitleHighlight(true);
				
			} else {
				numberText.setTextColor(ResManager.getInstance().getColor(R.color.white_40));
				titleText.stopScroll();
				
				// The tag must hold the row's Integer index. For example, with tag 3 and current
				// index 3, the title stays bold, so the current row keeps its highlight after
				// focus leaves.
				if (focusListener != null && getTag() != null && focusListener.getCurrentIndex() != (Integer) getTag()){
					setTitleHighlight(false);
				}
			}
		}
	};

	public TrailerListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public TrailerListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public TrailerListItemView(Context context) {
		super(context);
		initViews();
	}
	
	public void setOnFocusedChangeListener(SubjectCallbacks.IndexProvider listener){
		focusListener = listener;
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The bounds grow by the padding on each side. If the scaled paddings came out as 8, 4, 8,
		// 12, a 200x100 row would get bounds (-8, -4, 208, 112).
		bounds.left = 0-padding.left;
		bounds.right = getWidth()+padding.right;
		bounds.top = 0 - padding.top;
		bounds.bottom = getHeight() + padding.bottom;
		background.setBounds(bounds);
		background.draw(canvas);
		// The background is drawn before the children, so the children paint on top of it.
		super.dispatchDraw(canvas);
	};

	private void initViews(){
		// Inflating with attach set to true adds the layout's views as children of this row, so
		// the findViewById calls below search this row.
		ResManager.getInstance().inflate(R.layout.subject_trailer_listitem_view, this, true);
		titleText = (ScrollingTextView)findViewById(R.id.subject_trailer_item_title);
		numberText = (FocusTextView)findViewById(R.id.subject_trailer_item_number_text);
		playingImage = (PlayingImageView)findViewById(R.id.subject_trailer_item_playing_img);
		numberImage = (FocusImageView)findViewById(R.id.subject_trailer_item_number_img);
		adTagImage = (NetFocusImageView)findViewById(R.id.sub_ad_tag);
		// The ad badge image is fixed here; setData only toggles its visibility.
		adTagImage.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.ad_common_bg));
		vipTagImage = (NetFocusImageView) findViewById(R.id.vip_tag_view);
		background = ResManager.getInstance().getDrawable(R.drawable.vod_common_list_item_bg);
		padding = new Rect(ScaleUtil.scale(8),ScaleUtil.scale(4),ScaleUtil.scale(8),ScaleUtil.scale(12));
		initFocusParams();
	}
	private void initFocusParams(){
		mFocusParams = new FocusParams(1.0f, 1.0f, 0.0f, 1.0f);
		FocusDrawable fp1 = new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.vod_tiles_focused_shadow));
		mFocusParams.setFocusDrawable(fp1);
		setFocusable(true);
		setClipChildren(false);
		setDrawFocusAboveContent(false);
		// These values are raw pixels, unlike the background padding, which passes through
		// ScaleUtil.scale.
		setFocusPadding(new Rect(48, 16, 48, 90));
		setOnFocusChangeListener(focusChangeListener);
	}
	
	public void setTitle(String title){
		titleText.setText(title);
	}
	
	public void setNumImgRes(int resId){
		numberImage.setImageDrawable(ResManager.getInstance().getDrawable(resId));
	}
	
	/**
	 * INVISIBLE rather than GONE keeps the image's space in the layout.
	 */
	public void setNumImageVisible(boolean show){
		if (show){
			numberImage.setVisibility(View.VISIBLE);
		} else {
			numberImage.setVisibility(View.INVISIBLE);
		}
	}

	public void setNumTextVisible(boolean show){
		if (show){
			numberText.setVisibility(View.VISIBLE);
		} else {
			numberText.setVisibility(View.INVISIBLE);
		}
	}

	
	public void setNextFocusViewLeftId(int id){
		super.setNextFocusLeftId(id);
	}
	
	/**
	 * 高亮title
	 * @param highlight
	 */
	public void setTitleHighlight(boolean highlight){
		if (highlight){
			titleText.setTextColor(getResources().getColor(R.color.white));
			titleText.setTypeface(null, Typeface.BOLD);
		} else {
			titleText.setTextColor(getResources().getColor(R.color.white_40));
			titleText.setTypeface(null, Typeface.NORMAL);
		}
	}
	
	public void setData(AppConstants.RouterInfo routerInfo) {
		if (routerInfo != null) {
			titleText.setText(routerInfo.title);
			// A non-empty tagCode shows the VIP badge using the icon that the config lookup
			// returns for that code. Otherwise the badge is hidden but keeps its space.
			String icon = AppShareManager.getInstance().getConfigValue(routerInfo.tagCode);
			if (!TextUtils.isEmpty(routerInfo.tagCode)) {
				vipTagImage.setVisibility(View.VISIBLE);
				vipTagImage.displayImageOrClear(icon);
			} else {
				vipTagImage.setVisibility(View.INVISIBLE);
			}
			// Putting the literal first makes a null contentType simply hide the badge.
			if ("ad_video".equals(routerInfo.contentType)) {
				adTagImage.setVisibility(View.VISIBLE);
			} else {
				adTagImage.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void setPlayingStatus(boolean isPlaying) {
		// The playing indicator and the title highlight follow the same flag. A playing row whose
		// tag matches the provider's index therefore keeps its bold title after focus leaves.
		playingImage.setVisibility(isPlaying);
		setTitleHighlight(isPlaying);
	}
	
}
