/*
 * Displays one poster tile on a content wall: an image, a title, a score or episode-update line, a
 * badge, and a shade overlay filled from a PosterItem. bindItem records the mode and delegates to
 * setItemData, which picks by content type whether the score or a coloured update string is the
 * extra info. setFocus scales the frame, moves and recolours the title, and swaps the shade
 * background. startShadeFade and showUpdateInfo reveal the shade and the chosen info only while
 * the tile is focused, bound and not in mode 4.
 */
package com.quadarix.baseCtrl;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadarix.b.PosterItem;
import com.quadarix.helper.ScreenAdapter;
import com.quadarix.helper.SystemUtil;
import com.quadarix.kids.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class UniversalWallPosterView  extends AbsoluteLayout implements PosterBindable{
	private AbsoluteLayout scaleFrame;
	ImageView shadeView;
	/**
	 * Either scoreView, updateView or null; setItemData chooses it, showUpdateInfo shows it, and
	 * losing focus hides it.
	 */
	private View activeInfoView;
	private ImageLoadView posterImage;
	private TextView titleView;
	private ExitPagePosterScoreView scoreView;
	private TextView updateView;
	private ImageView tagView;
	
	private String className =  UniversalWallPosterView.class.getName();
	boolean focused = false;
	private boolean hasData = false;
	private boolean animating = false;
	
	private String type = "";
	/**
	 * Copied from the item's mode; 4 suppresses the info and the shade fade, and clearing restores
	 * 1.
	 */
	private int typeCode = 1;
    private String score = "";
    private SpannableString updateText = null;
    /**
     * Each span object is created once and reused for every update string.
     */
    private ForegroundColorSpan highlightSpan = null;
    private ForegroundColorSpan accentSpan = null;
    /**
     * Built lazily on the first fade and reused afterwards.
     */
    private AlphaAnimation fadeAnimation = null;
    
    Animation.AnimationListener shadeStartListener = new ShadeStartListener(this);
    Animation.AnimationListener shadeEndListener = new ShadeEndListener(this);
    Animator.AnimatorListener scaleListener = new ScaleAnimatorListener(this);
    
    public UniversalWallPosterView(Context context) {
	    super(context);
	    initViews();
    }
	
	public UniversalWallPosterView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    initViews();
    }
	
	private void initViews() {
		// The tile takes no focus itself; its focus state is pushed in through setFocus.
		this.setFocusable(false);
		
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.view_universal_poster_in_wall, this, true);
		
		scaleFrame = (AbsoluteLayout) view.findViewById(R.id.universal_poster_in_wall_scale_frame);
		tagView = (ImageView) view.findViewById(R.id.program_tag);
		shadeView = (ImageView) view.findViewById(R.id.universal_poster_shade_focus);
		titleView = (TextView) view.findViewById(R.id.universal_poster_title);
		scoreView = (ExitPagePosterScoreView) view.findViewById(R.id.universal_poster_movie_score);
		updateView = (TextView) view.findViewById(R.id.universal_poster_update_process);
		posterImage = (ImageLoadView) view.findViewById(R.id.universal_poster_img);
		highlightSpan = new ForegroundColorSpan(getResources().getColor(
				R.color.update_color_one));
		accentSpan = new ForegroundColorSpan(getResources().getColor(
				R.color.universal_poster_update_color));
		shadeView.setBackgroundResource(R.drawable.universal_poster_shade_normal);
	}
	
	private void applyUpdateSpans(SpannableString string, int style) {
		// Style 0 splits the string into the first three chars, the middle, and the last char;
		// style 1 splits off the last two chars from the rest. Example: "更新至12集" (length 6) gives
		// ranges 0–3, 3–5, 5–6, and "24集全" (length 4) gives 0–2, 2–4.
		switch (style) {
		case 0:
			string.setSpan(highlightSpan, 0, 3, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			string.setSpan(accentSpan, 3, string.length() - 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			string.setSpan(highlightSpan, string.length() - 1, string.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			break;
		case 1:
			string.setSpan(accentSpan, 0, string.length() - 2, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			string.setSpan(highlightSpan, string.length() - 2, string.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			break;
		default:
			break;
		}
	}
	
	private void showUpdateInfo() {
	    // An empty type means no content is bound, so nothing is shown.
	    if( focused && hasData && typeCode != 4 && type.length() != 0 ) {
    		animating = false;
    		if (activeInfoView == scoreView) {
    			scoreView.setVisibility(View.VISIBLE);
    			scoreView.setScore(score);
    		} else if (activeInfoView == updateView) {
    			updateView.setVisibility(View.VISIBLE);
    			if (updateText != null)
    				updateView.setText(updateText);
    		}
	    }
	}
	private boolean showTag(PosterItem info) {
		boolean flag = true;
		// In mode 1 the trailer badge wins over the high-quality badge; mode 4 always shows the
		// subject badge, and any other case returns false so the caller hides the badge.
		if (info.mode == 1) {
			if (info.markType == 2) {
				tagView.setBackgroundResource(R.drawable.tag_yugao);
			} else if (info.qualityFlag == 1) {
				tagView.setBackgroundResource(R.drawable.tag_gaoqing);
			}else {
				flag = false;
			}
		}else if(info.mode == 4){
			   tagView.setBackgroundResource(R.drawable.tag_subject);
		}else {
			flag = false;
		}
	    return flag;
    }
	final void startShadeFade() {

		if (!focused || !hasData || typeCode == 4)
			return;
		// Fades 0 to 1 in 200 ms; fill-after keeps the shade opaque once the fade ends.
		if (fadeAnimation == null) {
			fadeAnimation = new AlphaAnimation(0, 1);
			fadeAnimation.setDuration(200);
			fadeAnimation.setInterpolator(new AccelerateInterpolator());
			fadeAnimation.setFillAfter(true);
			fadeAnimation.setAnimationListener(shadeStartListener);
		}

		shadeView.startAnimation(fadeAnimation);
		shadeView.setVisibility(View.VISIBLE);
		animating = true;
		showUpdateInfo();
	}


	public void bindItem(PosterItem info) {
		// Null or an empty content type is treated as no data, so every field and the badge are
		// cleared.
		if (info != null && !TextUtils.isEmpty(info.contentType)){
			type = info.contentType;
			// Set before setItemData, which reads typeCode.
			typeCode = info.mode;
			setItemData(info.contentType,  info.title,info.imageUrl,info.score,info.episodeCount,info.updateProgress);
			if(showTag(info)){
				tagView.setVisibility(View.VISIBLE);
			}else{
				tagView.setVisibility(View.INVISIBLE);
			}
		} else {
			scoreView.setScore(null);
	     	scoreView.setVisibility(View.INVISIBLE);
			updateView.setVisibility(View.INVISIBLE);
			updateView.setText("");
			titleView.setText("");
			// The type is needed to pick the default poster, so the default is loaded only if a
			// type was bound before.
			if (type.length() > 0) {
				posterImage.loadImage("", SystemUtil.defaultPosterRes(type));
			}
			type = "";
			hasData = false;
			tagView.setBackgroundDrawable(null);
			tagView.setVisibility(View.INVISIBLE);
			typeCode = 1;
		}
	}
	
	@Override
	public void bindData(Object obj) {
		bindItem((PosterItem)obj);
	}
	
	public void setItemData(String type, String title, String img, String score, String episodeSize, String process) {
		// Clears the previous choice so stale info cannot be shown for the new item.
		activeInfoView = null;
		updateText = null;
		this.type = type;
		hasData = true;
		
		titleView.setText(title);
		
		int res = SystemUtil.defaultPosterRes(this.type);
		// -1 means the type has no default image, so the URL is loaded without a placeholder.
		if(res!=-1)
			posterImage.loadImage(img,res);
		else
			posterImage.setSrc(img);

		if(typeCode != 4){
			if (type.equals("movie")) {
				if (!TextUtils.isEmpty(score)) {
					this.score = score;
					activeInfoView = scoreView;
				}
			} else if (type.equals("tv") || type.equals("comic")||type.equals("kids")) {
				if (!TextUtils.isEmpty(process)) {
					// process and episodeSize must be numeric here. Example: process 24 with 24
					// episodes gives "24集全" in style 1; process 12 with 24 gives "更新至12集" in style
					// 0. A zero episode count always gives the update form.
					if (!TextUtils.isEmpty(episodeSize) && Integer.parseInt(process) >= Integer
							.parseInt(episodeSize)
							&& Integer.parseInt(episodeSize) != 0) {
						updateText = new SpannableString(episodeSize + "集全");
						applyUpdateSpans(updateText, 1);
					} else {
						updateText = new SpannableString("更新至" + process + "集");
						applyUpdateSpans(updateText, 0);
					}
				}
			} else if (type.equals("zongyi") || type.equals("jilu")) {
				if (!TextUtils.isEmpty(process)) {
					// Keeps only the chars after the fourth; for example, a 6-char value keeps its
					// last 2.
					if (process.length() > 4)
						process = process.substring(4);
					updateText = new SpannableString("更新至" + process + "期");
					applyUpdateSpans(updateText, 0);
				}
			}
			
			if (updateText != null) {
				activeInfoView = updateView;
			}
			
			// A still-invisible shade means it has not faded in yet; startShadeFade returns early
			// unless the tile is focused.
			if (shadeView.getVisibility() == View.INVISIBLE) {
				startShadeFade();
			}
		}
	}

	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The size is fixed at scaled 168×300 whatever the parent asks.
		ScreenAdapter.init(this.getContext());
		int width = ScreenAdapter.scale(168);
		ScreenAdapter.init(this.getContext());
		int height = ScreenAdapter.scale(300);
		setMeasuredDimension(width, height);
	}


	public void setDefaultBg(String url) {
		
	}
	
	@Override
	public void setFocus(boolean flag) {
		// The title must be a ScrollingTextView for this cast.
		focused  = flag;
		((ScrollingTextView)titleView).setFocus(flag);
		if (flag) {
			AbsoluteLayout.LayoutParams param = (AbsoluteLayout.LayoutParams)titleView.getLayoutParams();
			ScreenAdapter.init(this.getContext());
			// Writes both the layout params and the current frame, so the title moves now and
			// keeps its place on the next layout pass.
			param.y = ScreenAdapter.scale(257);
			titleView.layout(titleView.getLeft(), param.y, titleView.getRight(), param.y + titleView.getMeasuredHeight());
			titleView.setTextColor(getResources().getColor(R.color.color_poster_text_focused));
			// Hidden with the focus background so startShadeFade can fade it in.
			shadeView.setVisibility(View.INVISIBLE);
			shadeView.setBackgroundResource(R.drawable.universal_poster_shade_focus);
			ViewPropertyAnimator.animate(scaleFrame).scaleX(1.07F)
			.scaleY(1.07F)
			.setListener(scaleListener)
			.setDuration(100)
			.setInterpolator(new AccelerateDecelerateInterpolator())
			.start();
			
		} else {
			AbsoluteLayout.LayoutParams param = (AbsoluteLayout.LayoutParams)titleView.getLayoutParams();
			ScreenAdapter.init(this.getContext());
			param.y = ScreenAdapter.scale(248);
			titleView.layout(titleView.getLeft(), param.y, titleView.getRight(), param.y + titleView.getMeasuredHeight());
			titleView.setTextColor(getResources().getColor(R.color.color_poster_text_normal));
			// Hides the info first and stops any fade, then restores the normal shade and unit
			// scale with no listener.
			if (activeInfoView != null)	activeInfoView.setVisibility(View.INVISIBLE);
			shadeView.clearAnimation();
			shadeView.setBackgroundResource(R.drawable.universal_poster_shade_normal);
			ViewPropertyAnimator.animate(scaleFrame).scaleX(1)
			.scaleY(1)
			.setListener(null)
			.setDuration(100)
			.setInterpolator(new AccelerateDecelerateInterpolator())
			.start();
		}
	}
}
