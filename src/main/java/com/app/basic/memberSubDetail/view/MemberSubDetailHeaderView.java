/*
 * Header of a member subject detail screen: a title, an expiry notice, a clickable introduction
 * and up to two buttons, one to pay and one to set the current course. setData fills the views and
 * hides the course button when it matches today's task. It then calls refreshRights, which decides
 * from the member's right whether the pay button shows, and may register a listener that reruns
 * it. After that a default focus target is reported to OnHeaderClickListener, which also receives
 * the clicks. dispatchKeyEvent swallows sideways keys that would move focus off the header's
 * edges.
 */
package com.app.basic.memberSubDetail.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.app.basic.R;
import com.app.basic.memberSubDetail.bean.MemberSubDetailInfo;
import com.telvino.lib.uisdk.util.KeyUtil;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.hm.playsdk.model.LearningRecord;
import com.hm.playsdk.request.CourseTaskManager;
import com.lib.account.MemberManager;
import com.lib.account.MemberTypes;
import com.lib.account.MemberTypes.MemberRight;
import com.lib.service.Logger;
import com.lib.util.CollectionUtils;
import com.lib.util.DefaultValues;
import com.lib.util.DefaultValues.FocusEffectBuilder;
import com.plugin.res.ResManager;

public class MemberSubDetailHeaderView extends FocusRelativeLayout {

	private final String tag = "MemberSubDetailHeaderView";

	private FocusTextView titleView;// 标题
	private FocusTextView noticeTimeView;// 时间到期提醒
	private FocusTextView introView;// 介绍

	private MemberSubDetailButton chargeButton;// 充值按钮
	private MemberSubDetailButton courseButton;// 课程按钮
	
	/**
	 * Product code taken from setData; refreshRights looks up the member right by it.
	 */
	private String memberId;
	
	private OnHeaderClickListener headerClickListener;

	public MemberSubDetailHeaderView(Context context) {
		super(context);
		// Children are not clipped to their bounds, so a child's drawing can extend past its
		// rectangle.
		setClipChildren(false);

		View.inflate(context, R.layout.member_sub_detail_header, this);

		titleView = (FocusTextView) findViewById(R.id.member_sub_detail_header_title_view);
		titleView.setShadowLayer(0, 0, ScaleUtil.scale(4), ResManager.getInstance().getColor(R.color.black_20));
		noticeTimeView = (FocusTextView) findViewById(R.id.member_sub_detail_header_vip_noticetime_view);
		introView = (FocusTextView) findViewById(R.id.member_sub_detail_header_intro_view);
		FocusEffectBuilder.create().setScale(1f, 1f).setPadding(25, 12, 25, 38)
				.setFocusDrawable(R.drawable.btn_video_detial_focused).applyTo(introView);
		introView.setDrawFocusAboveContent(false);
		introView.setOnClickListener(clickListener);
		introView.setOnFocusChangeListener(focusChangeListener);

		chargeButton = (MemberSubDetailButton) findViewById(R.id.member_sub_detail_header_charge_view);
		chargeButton.setIconRes(R.drawable.member_sub_pay_normal, R.drawable.member_sub_pay_focused);
		// Pressing down from either button moves focus to the introduction.
		chargeButton.setNextFocusDownId(introView.getId());
		chargeButton.setOnClickListener(clickListener);
		
		courseButton = (MemberSubDetailButton) findViewById(R.id.member_sub_detail_header_course_view);
		courseButton.setIconRes(R.drawable.member_sub_course_set_normal, R.drawable.member_sub_course_set_focused);
		courseButton.setNextFocusDownId(introView.getId());
		courseButton.setOnClickListener(clickListener);
	}

	public void setData(MemberSubDetailInfo info) {
		memberId = info.productCode;
		
		titleView.setText(info.name);

		// Lines are capped at 3 with an ellipsis at the end: an introduction measuring 5 lines at
		// this width shows 3, and one measuring 2 shows 2.
		int lineCount = DefaultValues.countLines(info.introduction, ScaleUtil.scale(1095), introView);
		int maxLines = lineCount <= 3 ? lineCount : 3;
		introView.setLines(maxLines);
		introView.setText(info.introduction);
		introView.setEllipsize(TextUtils.TruncateAt.END);
		
		LearningRecord todayTaskRecord = CourseTaskManager.getInstance().getTask();
		Logger.getLogger().log(tag, "Today task courseId : " + (null == todayTaskRecord ? "null" : todayTaskRecord.courseSid));
		// In the other branch the button keeps its visibility from the layout and only gets its
		// text.
		if(null != todayTaskRecord && TextUtils.equals(info.courseSid, todayTaskRecord.courseSid)){// 有设置课程且当前所设课程为本课程
			courseButton.setVisibility(GONE);
		}else{
			courseButton.setText(ResManager.getInstance().getString(R.string.member_subject_detail_set_curr_course));
		}
		
		// Must run before the focus choice below, because it sets the pay button's visibility.
		refreshRights();
		
		// Focus goes first to a visible pay button, then to a visible and focusable course button.
		// Failing both, it goes to the introduction only when the subject has no programs;
		// otherwise null is reported.
		if(null != headerClickListener){
			View defaultFocusView = null;
			if(chargeButton.getVisibility() == VISIBLE){
				defaultFocusView = chargeButton;
			}else if(courseButton.getVisibility() == VISIBLE && courseButton.isFocusable()){
				defaultFocusView = courseButton;
			}else{
				defaultFocusView = CollectionUtils.isEmpty(info.programs) ? introView : null;
			}
			headerClickListener.onDefaultFocus(defaultFocusView);
		}
	}
	
	/**
	 * Reports the new default focus first, the pay button if visible and else null. It then greys
	 * out the course button and makes it unfocusable and unclickable, which also changes what
	 * dispatchKeyEvent blocks.
	 */
	public void markCourseSettled(){
		if(null != headerClickListener){
			headerClickListener.onDefaultFocus(chargeButton.getVisibility() == VISIBLE ? chargeButton : null);
		}
		courseButton.setText(ResManager.getInstance().getString(R.string.member_subject_detail_has_setted_course));
		courseButton.setTextColor(ResManager.getInstance().getColor(R.color.white_30));
		courseButton.setFocusable(false);
		courseButton.setClickable(false);
	}
	
	/**
	 * Attached only to the introduction, brightening its text while it is focused.
	 */
	private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			((TextView)view).setTextColor(ResManager.getInstance().getColor(hasFocus ? R.color.white : R.color.white_80));
		}
	};
	
	private OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// Clicks are dropped when no listener is set; button clicks pass the button's current
			// text.
			if(null == headerClickListener){
				return;
			}
			
			if(R.id.member_sub_detail_header_intro_view == view.getId()){
				headerClickListener.onIntroClick();
			}else if(R.id.member_sub_detail_header_charge_view == view.getId()){
				headerClickListener.onChargeClick(chargeButton.getText());
			}else if(R.id.member_sub_detail_header_course_view == view.getId()){
				headerClickListener.onCourseClick(courseButton.getText());
			}
		}
	};

	/**
	 * Added by refreshRights when no right exists, so the pay button and notice are redone
	 * whenever rights are updated.
	 */
	private MemberTypes.RightsListener rightsUpdateListener = new MemberTypes.RightsListener() {
		@Override
		public void onRightsUpdate(int result) {
			refreshRights();
		}
	};
	
	/**
	 * Removes the listener that refreshRights may have added; a later refreshRights run with no
	 * right adds it again.
	 */
	public void unregisterRightsListener() {
		MemberManager.getInstance().removeRightsListener(rightsUpdateListener);
	}
	
	private void refreshRights(){
		MemberRight memberRight = MemberManager.getInstance().findRight(memberId);
		 
		// Reset first, so a run without a near expiry clears an old notice and restores the wider
		// title.
		noticeTimeView.setText("");
		titleView.setMaxWidth(ScaleUtil.scale(1080));
		
		if (null != memberRight) {// 有开通
			// Remaining time in seconds, rounded up to whole days: 90000 s is 1 day plus 3600 s,
			// giving 2 days, while exactly 86400 s gives 1.
			int surplusDay = (int)((memberRight.expireTime - Logger.getTimeService().currentTime()) / 1000);
			surplusDay = surplusDay / (24 * 3600) + (surplusDay % (24 * 3600) == 0 ? 0 : 1);
			Logger.getLogger().log(tag, memberId + " surplus day " + surplusDay);
			
			if(surplusDay <= 10){// 剩余不超过10天
				chargeButton.setVisibility(VISIBLE);
				chargeButton.setText(ResManager.getInstance().getString(R.string.member_subject_detail_to_recharge));
				noticeTimeView.setText(String.format(ResManager.getInstance().getString(R.string.member_subject_detail_vip_surplus_day), surplusDay));
				titleView.setMaxWidth(ScaleUtil.scale(720));
			}else{
				chargeButton.setVisibility(GONE);
			}
		} else if (!TextUtils.isEmpty(memberId)) {// 未开通
			chargeButton.setVisibility(VISIBLE);
			chargeButton.setText(ResManager.getInstance().getString(R.string.member_subject_detail_to_charge));
			MemberManager.getInstance().addRightsListener(rightsUpdateListener);
		}
		
		// When the pay button stands alone it is pinned to the right edge with a right margin; the
		// rule is added to its existing params and never removed.
		if(chargeButton.getVisibility() == VISIBLE && courseButton.getVisibility() != VISIBLE){
			LayoutParams layoutParams = (LayoutParams) chargeButton.getLayoutParams();
			layoutParams.addRule(ALIGN_PARENT_RIGHT);
			layoutParams.rightMargin = ScaleUtil.scale(132);
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = KeyUtil.getKeyCode(event);
		
		// Returning true consumes the key so focus stays put. This covers left or right on the
		// introduction and left on the pay button. It also covers right on the pay button when the
		// course button cannot take focus, and left on the course button when the pay button is
		// hidden.
		if((introView.hasFocus() && (KeyEvent.KEYCODE_DPAD_LEFT == keyCode || KeyEvent.KEYCODE_DPAD_RIGHT == keyCode))
				|| (chargeButton.hasFocus() && KeyEvent.KEYCODE_DPAD_LEFT == keyCode)
				|| (chargeButton.hasFocus() && !courseButton.isFocusable() && KeyEvent.KEYCODE_DPAD_RIGHT == keyCode)
				|| (chargeButton.getVisibility() != VISIBLE && courseButton.hasFocus() && KeyEvent.KEYCODE_DPAD_LEFT == keyCode)){
			return true;
		}else{
			return super.dispatchKeyEvent(event);
		}
	}

	public void setOnHeaderClickListener(OnHeaderClickListener headerClickListener) {
		this.headerClickListener = headerClickListener;
	}

	public interface OnHeaderClickListener{
		
		/**
		 * May receive null when no header view should take focus.
		 */
		public void onDefaultFocus(View defaultView);
		
		public void onIntroClick();
		
		public void onChargeClick(String buttonMsg);
		
		public void onCourseClick(String buttonMsg);
	}
}
