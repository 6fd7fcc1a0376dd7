/*
 * Builds the header block of a star detail page: avatar, name, follower count, works count, a
 * subtitle row and a focusable summary text, plus a follow button. initView inflates the layout
 * and sets focus styling once. setData then fills the views from a Detail object and attaches the
 * click listener. That listener must be given through setClickListener before setData, because
 * setData is the only place it is attached. setFollowNum and setFollowState share the followNum
 * counter, so a toggle raised from a dialog adjusts the count that setFollowNum last wrote.
 */
package com.app.basic.star.home.view.starDetailIntroduceView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.app.basic.R;
import com.app.basic.star.home.analytics.StarDetailInfo;
import com.app.basic.star.home.analytics.StarStatistics;
import com.app.basic.star.home.manager.StarInfoViewManager;
import com.app.basic.star.home.view.starFollowButtonView.StarFollowButtonView;
import com.app.basic.star.home.view.starNetFocusImageView.StarNetFocusImageView;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusLinearLayout;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.control.PageManager;
import com.lib.view.widget.toast.ToastWidget;
import com.plugin.res.ResManager;

import java.util.ArrayList;
import java.util.List;

public class StarDetailIntroduceView extends FocusRelativeLayout {
	
	/**
	 * Star avatar; it is hidden when the detail carries a hidden-avatar URL.
	 */
	private StarNetFocusImageView personImageView;
	private FocusTextView nameView;
	private FocusTextView followNumberView;
	public FocusTextView starIntroduceView;
	public StarFollowButtonView followButton;
	private FocusTextView movieNumberView;
	private FocusLinearLayout subTitleLayout;
	/**
	 * Subtitle strings built by the latest setData call; null until then. The full-screen summary
	 * reads them through getSubTitleData.
	 */
	private List<String> subTitles;
	/**
	 * Works count shown in movieNumberView; it persists across setData calls whose seasonNum is
	 * negative.
	 */
	private int seasonCount = 0;
	/**
	 * Follower count shared by setFollowNum and setFollowState; dialog-driven toggles add or
	 * subtract one from it.
	 */
	private int followNum = 0;
	private StarInfoViewManager.ClickHandler clickListener;
	/**
	 * Follow flag, written only by setFollowState.
	 */
	private boolean isFollowed ;
	
	public StarDetailIntroduceView(Context context) {
		super(context);
		initView(context);
	}

	public StarDetailIntroduceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public StarDetailIntroduceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	private void initView(Context context){
		View view = ResManager.getInstance().inflate(R.layout.star_detail_introduce_layout, this, true);
		setClipChildren(false);
		personImageView = (StarNetFocusImageView) view.findViewById(R.id.star_person_img);
		nameView = (FocusTextView) view.findViewById(R.id.star_name);
		followNumberView = (FocusTextView) view.findViewById(R.id.star_follow_number);
		starIntroduceView = (FocusTextView) view.findViewById(R.id.star_introduce);
		subTitleLayout = (FocusLinearLayout) view.findViewById(R.id.star_sub_title_layout);
		movieNumberView = (FocusTextView) view.findViewById(R.id.star_movie_number);
		
		// The summary text is the focus target for the header, so it gets its own focus drawable
		// and padding.
		starIntroduceView.setFocusable(true);
		FocusParams focusParams = new FocusParams(1.0f,1.0f,0f,1.0f,0f,-10f,12,200);
		FocusDrawable fd = new FocusDrawable(ResManager.getInstance().getDrawable
				(R.drawable.def_item_focused_bg));
		focusParams.setFocusDrawable(fd);
		starIntroduceView.setFocusPadding(22, 8, 22, 42);
		starIntroduceView.setFocusParams(focusParams);
		// Draws the focus background behind the text rather than over it.
		starIntroduceView.setDrawFocusAboveContent(false);
		
		personImageView.setShadowResource(ResManager.getInstance().getDrawable(R.drawable.star_avatar_normal_shadow));
		
		followButton = (StarFollowButtonView) view.findViewById(R.id.star_follow);
		// At construction no setter has run yet, so isFollowed is false and the unfollowed icon
		// pair is applied.
		if(isFollowed){
			followButton.setBtnIcons(ResManager.getInstance().getDrawable(R.drawable.star_faved_normal), 
					ResManager.getInstance().getDrawable(R.drawable.star_faved_focused));
		}else{
			followButton.setBtnIcons(ResManager.getInstance().getDrawable(R.drawable.star_fav_normal), 
					ResManager.getInstance().getDrawable(R.drawable.star_fav_focused));
		}
		
	}
	
	/**
	 * 数据源
	 * @param detail 明星详情对象
	 * @param seasonNum 影视作品数量，seasonNum <0 时保留原有数量
	 */
	public void setData(StarDetailInfo.Detail detail,int seasonNum){
		// A null detail leaves every view and the stored works count unchanged.
		if(detail != null ){
			// Example: setData(d, 12) shows 12. A later setData(d, -1) still shows 12.
			if(seasonNum >= 0){
				seasonCount = seasonNum;
			}
			starIntroduceView.setOnClickListener(clickListener);
			starIntroduceView.setOnFocusChangeListener(focusChangeListener);
			followButton.setOnClickListener(clickListener);
			// A non-empty hidden-avatar URL hides the image but keeps its space (INVISIBLE rather
			// than GONE).
			if(!TextUtils.isEmpty(detail.hiddenAvatarUrl)){
				personImageView.setVisibility(INVISIBLE);
			}else{
				personImageView.setVisibility(VISIBLE);
				Drawable drawable = ResManager.getInstance().getDrawable(R.drawable.detail_default_avatar_img);
				// Picks the first non-empty URL in the order large, medium, plain. If all three
				// are empty, nothing is loaded here.
				if(!TextUtils.isEmpty(detail.largeAvatarUrl)){
					personImageView.displayImageWithPlaceholders(detail.largeAvatarUrl, 150, drawable, drawable, drawable);
				}else if(!TextUtils.isEmpty(detail.mediumAvatarUrl)){
					personImageView.displayImageWithPlaceholders(detail.mediumAvatarUrl, 150, drawable, drawable, drawable);
				}else if(!TextUtils.isEmpty(detail.avatarUrl)){
					personImageView.displayImageWithPlaceholders(detail.avatarUrl, 150, drawable, drawable, drawable);
				}
			}
			nameView.setText(detail.name);
			// Both branches set START gravity; only the text differs, with a fallback string when
			// the summary is empty.
			if(!TextUtils.isEmpty(detail.summary)){
				starIntroduceView.setText(detail.summary);
				starIntroduceView.setGravity(Gravity.START);
			}else{
				starIntroduceView.setText(ResManager.getInstance().getString(R.string.detail_no_abstract));
				starIntroduceView.setGravity(Gravity.START);
			}
			
			movieNumberView.setText(String.valueOf(seasonCount) + ResManager.getInstance().getString(R.string.star_detail_season));
			fillSubTitles(detail);
		}
	}

	/**
	 * 设置关注数量  
	 */
	public void setFollowNum(int num){
       this.followNum = num;
       followNumberView.setText(String.valueOf(followNum) + ResManager.getInstance().getString(R.string.star_follow_num));
	}
	public List<String> getSubTitleData(){
		return subTitles;
	}	
	
	/**
	 * Rebuilds the subtitle list from scratch on each call: up to three plain subtitles in order,
	 * then at most one entry taken from seasonInfo.
	 */
	private void fillSubTitles(StarDetailInfo.Detail detail){
		subTitles = new ArrayList<String>();
		if(!TextUtils.isEmpty(detail.subTitle1)){
			subTitles.add(detail.subTitle1);
		}
		if(!TextUtils.isEmpty(detail.subTitle2)){
			subTitles.add(detail.subTitle2);
		}
		if(!TextUtils.isEmpty(detail.subTitle3)){
			subTitles.add(detail.subTitle3);
		}
		
		String[] stringArray = null;
		if(!TextUtils.isEmpty(detail.seasonInfo)){
			// seasonInfo is split on a literal pipe.
			stringArray = detail.seasonInfo.split("\\|");
		}
		if(stringArray != null && stringArray.length > 0){
			StringBuilder sb = new StringBuilder();
			// Only the first two pieces are kept, joined by a space. For example "2010|Drama|US"
			// becomes "2010 Drama", while "2010" alone stays "2010".
			if(stringArray.length >= 2){
				sb.append(stringArray[0]).append(" ").append(stringArray[1]);
			}else{
				sb.append(stringArray[0]);
			}
			subTitles.add(sb.toString());
		}
		renderSubTitles(subTitles);
	}
	
	private void renderSubTitles(List<String> subTitles){
		// An empty list returns before removeAllViews, so any subtitles drawn earlier stay on
		// screen.
		if(subTitles == null || subTitles.isEmpty()){
			return;
		}
		subTitleLayout.removeAllViews();
		
		// One LayoutParams instance is shared by every text child, and another by every separator.
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		
		// Each separator is a vertical bar 1 px wide and 28 scaled px tall, with 18 scaled px of
		// margin on each side.
		LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(
				1, ScaleUtil.scale(28));
		separatorParams.leftMargin = ScaleUtil.scale(18);
		separatorParams.rightMargin = ScaleUtil.scale(18);
		
		for(int i = 0 ; i< subTitles.size() ; i++){
			FocusTextView textView = new FocusTextView(getContext());
			textView.setText(subTitles.get(i));
			textView.setIncludeFontPadding(false);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(28));
			textView.setTextColor(ResManager.getInstance().getColor(R.color.white_60));
			textView.setLayoutParams(linearLayoutParams);
			subTitleLayout.addView(textView);
		   // A separator goes only between entries, so n subtitles produce n-1 bars.
		   if(i != subTitles.size() - 1){
			View separatorView = new View(getContext());
			separatorView.setBackgroundColor(ResManager.getInstance().getColor(R.color.white_40));
			separatorView.setLayoutParams(separatorParams);
			subTitleLayout.addView(separatorView);
		   }
		}
	}
	
	/**
	 * isDialog marks a user-driven toggle. Only then does the count change, a toast appear and a
	 * statistics click get reported; otherwise only the icons, label and displayed count are
	 * refreshed.
	 */
	public void setFollowState(boolean isFollowed,boolean isDialog){
		this.isFollowed = isFollowed;
		if(this.isFollowed){
			followButton.setBtnIcons(ResManager.getInstance().getDrawable(R.drawable.favorited_normal), 
					ResManager.getInstance().getDrawable(R.drawable.favorited_focused));
			followButton.setBtnText("已关注");
			
			if (isDialog) {
				// Example: 5 followers, and a dialog follow shows 6.
				followNum += 1;
				ToastWidget.makeText(PageManager.getInstance().getTopActivity(),
						ResManager.getInstance().getString(R.string.star_detial_attention), 
						Toast.LENGTH_SHORT).show();
				StarStatistics.reportPageLocationClick("","", "关注","");
			}
			followNumberView.setText(String.valueOf(followNum) + ResManager.getInstance().getString(R.string.star_follow_num));
			
		}else{
			
			followButton.setBtnIcons(ResManager.getInstance().getDrawable(R.drawable.favorite_normal), 
					ResManager.getInstance().getDrawable(R.drawable.favorite_focused));
			followButton.setBtnText("关注");
			// The decrement is guarded so the count never goes below zero. A dialog unfollow at 0
			// also shows no toast and sends no report.
			if (isDialog && followNum > 0) {
				followNum -= 1;
				ToastWidget.makeText(PageManager.getInstance().getTopActivity(),
						ResManager.getInstance().getString(R.string.star_detial_no_attention), 
						Toast.LENGTH_SHORT).show();
				StarStatistics.reportPageLocationClick("","", "取消关注","");
			}
			followNumberView.setText(String.valueOf(followNum) + ResManager.getInstance().getString(R.string.star_follow_num));
		}
		
	}
	 public FocusTextView getStarIntroduceTextView(){
		   return starIntroduceView;
	 }

	 /**
	  * Attached only to starIntroduceView, which makes the FocusTextView cast hold. It brightens
	  * the text to white on focus and returns it to 60% white on blur.
	  */
	 private OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			if(hasFocus){
				((FocusTextView)view).setTextColor(ResManager.getInstance().getColor(R.color.white));
			}else{
				((FocusTextView)view).setTextColor(ResManager.getInstance().getColor(R.color.white_60));
			}
		}
	};

	/**
	 * Shifts the text column right when a large poster occupies the left side.
	 */
	public void setHasBigPoster(boolean isHasPoster){
		LinearLayout starAbstractLiear = (LinearLayout) this.findViewById(R.id.star_abstract);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) starAbstractLiear.getLayoutParams();
		
		if(isHasPoster){
			layoutParams.leftMargin =ScaleUtil.scale(640);
			
			// The summary width is set only in the poster case; the other branch leaves whatever
			// width was set before.
			starIntroduceView.setWidth(ScaleUtil.scale(965));
		}else{
			layoutParams.leftMargin =ScaleUtil.scale(408);

		}
		starAbstractLiear.setLayoutParams(layoutParams);
	}
	
	/**
	 * Stored only. It takes effect at the next setData.
	 */
	public void setClickListener(StarInfoViewManager.ClickHandler clickHandle){
		clickListener = clickHandle;
	}
	
}
