/*
 * Exit screen for a course, built from two panes in one inflated layout. The main pane has a
 * title, a recommendation line, up to three course cards and restudy and exit buttons. The intro
 * pane shows one chosen course with a start or buy button. setData splits the incoming list, picks
 * a layout mode and shows the main pane, which starts a ten-second countdown that exits the course
 * unless a click cancels it. Every way out ends in CourseTaskManager.onCompleteNext, called with
 * no course, with the chosen course, or as a replay.
 */
package com.hm.playsdk.viewModule.tips.courseexit;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.util.KeyUtil;
import com.telvino.lib.uisdk.util.KeyUtils;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusLinearLayout;
import com.telvino.lib.uisdk.widget.FocusListView;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.hm.playsdk.PlayerView;
import com.hm.playsdk.R;
import com.hm.playsdk.request.CourseTaskManager;
import com.hm.playsdk.model.CourseData;
import com.hm.playsdk.resource.DrawableUtil;
import com.hm.playsdk.viewModule.baseview.CourseFocusButton;
import com.hm.playsdk.viewModule.exit.AbstractExitView;
import com.hm.playsdk.viewModule.exit.ExitListeners;
import com.hm.playsdk.define.PlayDefine;
import com.lib.account.AccountManager;
import com.lib.account.MemberManager;
import com.lib.account.MemberTypes;
import com.lib.app.model.DataConstants;
import com.lib.control.PageManager;
import com.lib.util.BaseTimer;
import com.lib.view.widget.toast.ToastWidget;
import com.plugin.res.ResManager;

import java.util.ArrayList;
import java.util.List;

public class CourseExitView extends AbstractExitView {

	/**
	 * Ten seconds in milliseconds. It is measured from each time the main pane shows, not from the
	 * last key press, because only clicks cancel the countdown.
	 */
	private static final long AUTO_EXIT_MS = 10 * 1000;

	private FocusRelativeLayout rootLayout;
	/**
	 * The view that gets focus when the main pane shows: the restudy button after setData, or
	 * whichever button or card opened the intro pane, so Back returns to it.
	 */
	private View defaultFocusView;
	/**
	 * True when setData found at least one course for the list. It decides whether restudy opens
	 * the intro pane or replays.
	 */
	private boolean hasCourses;
	/**
	 * This list is cleared at the start of each setData call and then refilled.
	 */
	private List<CourseData.CourseItem> courses = new ArrayList<>();
	/**
	 * The item whose courseSid equals the data's curCourse. The restudy button opens it, and it
	 * joins the card list only when fewer than three other courses exist.
	 */
	private CourseData.CourseItem recommendCourse;
	private BaseTimer countdownTimer = new BaseTimer();
	/**
	 * The course the intro pane last opened for. The buy listener on the ok button acts on it.
	 */
	private CourseData.CourseItem selectedCourse;

	// Begin 首页view
	private FocusTextView titleView;
	private FocusTextView recommendInfoView;
	private FocusListView courseList;
	private CourseExitAdapter adapter;
	private FocusLinearLayout buttonLayout;
	private CourseFocusButton restudyButton;
	private CourseFocusButton okButton;
	private CourseFocusButton backButton;
	// End 首页view

	// Begin 课程介绍view
	private FocusRelativeLayout courseOkLayout;
	private FocusTextView okTitleView;
	private FocusTextView okIntroView;
	private FocusTextView okTargetView;
	private FocusTextView vipDescView;
	// End 课程介绍view


	public CourseExitView(Context context) {
		super(context);
	}

	public CourseExitView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CourseExitView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void init(Context context) {
		super.init(context);
		setClipChildren(false);
		// The layout is inflated into this view itself, so every later findViewById searches that
		// layout.
		ResManager.getInstance().inflate(R.layout.course_exit_layout, this, true);
		setBackgroundColor(ResManager.getInstance().getColor(R.color.course_end_recommend_bg));
		rootLayout = (FocusRelativeLayout)findViewById(R.id.course_exit_layout);
		titleView = (FocusTextView)findViewById(R.id.course_exit_title);
		titleView.setLineSpacing(ScaleUtil.scale(14), 1.0f);
		recommendInfoView = (FocusTextView)findViewById(R.id.course_exit_recommend_info);
		courseList = (FocusListView)findViewById(R.id.course_exit_list);
		// The focus-search tag starts at 3 here; a released up key later switches it to 1.
		courseList.setTag(R.id.find_focus_view, 3);
		courseList.setClipChildren(false);
		courseList.setOrientation(LinearLayout.HORIZONTAL);
		courseList.setDividerWidth(ScaleUtil.scale(36));
		// The divider is transparent, so its 36 pixel width only spaces the cards apart.
		courseList.setDivider(new ColorDrawable(0));
		buttonLayout = (FocusLinearLayout)findViewById(R.id.course_exit_button_layout);
		restudyButton = (CourseFocusButton)findViewById(R.id.course_exit_restudy);
		restudyButton.setIconRes(R.drawable.ic_replay_normal, R.drawable.ic_replay_focused);
		backButton = (CourseFocusButton)findViewById(R.id.course_exit_back);
		backButton.setIconRes(R.drawable.ic_exit_normal, R.drawable.ic_exit_focused);
		// Begin 课程介绍相关
		courseOkLayout = (FocusRelativeLayout)findViewById(R.id.course_ok_layout);
		okButton = (CourseFocusButton)findViewById(R.id.course_ok_button);
		okButton.setNoIcon(true);
		okTitleView = (FocusTextView)findViewById(R.id.course_ok_title);
		okIntroView = (FocusTextView)findViewById(R.id.course_ok_instroduction);
		okIntroView.setLineSpacing(ScaleUtil.scale(10), 1.0f);
		okTargetView = (FocusTextView)findViewById(R.id.course_ok_target);
		okTargetView.getPaint().setFakeBoldText(true);
		vipDescView = (FocusTextView)findViewById(R.id.course_ok_vip_course_description);
		// End 课程介绍相关
	}

	public void setData(CourseData data){
		// The listeners are fields, so setting them on each call replaces the previous ones
		// instead of adding more.
		restudyButton.setOnClickListener(restudyClickListener);
		backButton.setOnClickListener(backClickListener);
		// State from an earlier call is cleared first, so calling setData again rebuilds the
		// screen from scratch.
		courses.clear();
		recommendCourse = null;
		if(data != null){
			if(data.courseList != null){
				for(CourseData.CourseItem item : data.courseList){
					// Example: items A, B, C and D with curCourse B give recommendCourse B and the
					// list A, C, D. An empty curCourse sends every item to the list. If several
					// items match, the last one becomes recommendCourse and the earlier ones
					// appear in neither.
					if(!TextUtils.isEmpty(data.curCourse) && data.curCourse.equals(item.courseSid)){
						recommendCourse = item;
					}else{
						courses.add(item);
					}
				}
			}
			// Example: two other courses plus a match give a list of three led by the match. With
			// three or more other courses the match stays out of the list, and only the restudy
			// button reaches it.
			if(courses.size() < 3 && recommendCourse != null){
				courses.add(0, recommendCourse);
			}
			// Any list entry selects course mode with the data's title. An empty list, like null
			// data, selects replay mode.
			if(courses.size() > 0){
				updateMode(true, data.title);
			}else{
				updateMode(false, "");
			}
		}else{
			updateMode(false, "");
		}
		// Focus is reset to restudy before showCourseList focuses it and starts the countdown.
		defaultFocusView = restudyButton;
		showCourseList();
	}

	public void showCourseIntro(CourseData.CourseItem course){
		// selectedCourse is stored before the null check. A null course leaves both panes as they
		// were.
		selectedCourse = course;
		if(course != null){
			courseOkLayout.setVisibility(VISIBLE);
			courseOkLayout.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.bg_exit_course_intro));
			// The main pane is only hidden, not rebuilt, so Back brings it back exactly as it was.
			rootLayout.setVisibility(INVISIBLE);
			okTitleView.setText(course.name);
			okIntroView.setText(course.introduction);
			okTargetView.setText(course.target);
			// A paid course gets buy text and the membership note. Any other course gets
			// start-study text with the note hidden.
			if(needsPurchase(course)){
				okButton.setText(ResManager.getInstance().getString(R.string.course_end_buy));
				vipDescView.setText(String.format(ResManager.getInstance().getString(R.string.course_end_vip_course_description), course.name));
				vipDescView.setVisibility(VISIBLE);
			}else{
				okButton.setText(ResManager.getInstance().getString(R.string.course_end_start_study));
				vipDescView.setVisibility(INVISIBLE);
			}
			KeyUtils.findFocusManagerLayout(courseOkLayout).setFocusedView(okButton, 0);
		}
	}

	public void showCourseList(){
		courseOkLayout.setVisibility(INVISIBLE);
		// The intro background is set only while that pane shows and is dropped here.
		courseOkLayout.setBackgroundDrawable(null);
		rootLayout.setVisibility(VISIBLE);
		KeyUtils.findFocusManagerLayout(rootLayout).setFocusedView(defaultFocusView, 0);
		// The countdown runs whenever the main pane shows, including after Back from the intro
		// pane. Each click that opens the intro pane cancels it first.
		countdownTimer.start(AUTO_EXIT_MS, countdownCallback);
	}

	@Override
	public View getDefaultFocueView() {
		return restudyButton;
	}

	@Override
	public void onShow() {
		setVisibility(VISIBLE);
	}

	@Override
	public void onHide() {
		setVisibility(INVISIBLE);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public boolean onGetKeyDown(int keyCode, KeyEvent event) {
		return super.onGetKeyDown(keyCode, event);
	}

	@Override
	public boolean onGetKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;
		// A released up key changes the list's focus-search tag whichever pane is showing, and the
		// key still goes on to the base handler.
		if(KeyUtil.getKeyCode(event) == KeyEvent.KEYCODE_DPAD_UP && courseList != null){
			courseList.setTag(R.id.find_focus_view, 1);
		}
		// Back is consumed here: from the intro pane it returns to the list, and from the main
		// pane it exits the course. Every other key goes to the base handler.
		if(KeyUtil.getKeyCode(event) == KeyEvent.KEYCODE_BACK){
			if(courseOkLayout.getVisibility() == VISIBLE){
				showCourseList();
			}else{
				exitCourse();
			}
		}else{
			result = super.onGetKeyUp(keyCode, event);
		}
		return result;
	}

	private void refreshRecommendInfo(){
		// Takes an age from the account's mail text as the digits before the age-years string. For
		// example, "7" followed by that string gives 7.
		DataConstants.AccountInfo accountInfo = AccountManager.getInstance().getBabyAccountInfo();
		if(accountInfo != null){
			String mail = accountInfo.mail;
			int age = 0;
			try{
				if(mail.contains(ResManager.getInstance().getString(R.string.age_years))) {
					int pos = mail.indexOf(ResManager.getInstance().getString(R.string.age_years));
					// pos must be above 0, so at least one character has to come before the
					// marker.
					if(pos > 0) {
						age = Integer.valueOf(mail.substring(0,pos));
					}
				}
			}catch(Exception e){

			}
			// The recommendation line shows only for age six or more, with the full mail text
			// inserted into the format. Without an account the line is left as it was.
			if(age >= 6){
				recommendInfoView.setVisibility(VISIBLE);
				recommendInfoView.setText(String.format(ResManager.getInstance().getString(R.string.course_end_recommend_info), mail));
			}else {
				recommendInfoView.setVisibility(GONE);
			}
		}
	}

	private void updateMode(boolean hasNormalCourses, String titleStr){
		hasCourses = hasNormalCourses;
		if(hasNormalCourses){
			refreshRecommendInfo();
			courseList.setVisibility(VISIBLE);
			titleView.setText(titleStr);
			// The ok button gets its buy listener only in course mode.
			okButton.setOnClickListener(buyClickListener);
			RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams)titleView.getLayoutParams();
			titleParams.topMargin = ScaleUtil.scale(140);
			titleView.setLayoutParams(titleParams);
			RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams)buttonLayout.getLayoutParams();
			buttonParams.topMargin = ScaleUtil.scale(831);
			buttonLayout.setLayoutParams(buttonParams);
			backButton.setText(ResManager.getInstance().getString(R.string.course_end_exit));
			restudyButton.setText(ResManager.getInstance().getString(R.string.course_end_restudy));
			// A new adapter is built on each call with its own copy of the current courses.
			adapter = new CourseExitAdapter();
			adapter.setCourses(courses);
			adapter.setItemClickListener(itemClickListener);
			courseList.setAdapter(adapter);
		}else{
			// Replay mode hides the list and the recommendation line, moves the title down to 326
			// and the buttons to 600, and relabels restudy as replay.
			recommendInfoView.setVisibility(GONE);
			courseList.setVisibility(GONE);
			RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams)titleView.getLayoutParams();
			titleParams.topMargin = ScaleUtil.scale(326);
			titleView.setLayoutParams(titleParams);
			DataConstants.AccountInfo accountInfo = AccountManager.getInstance().getBabyAccountInfo();
			String title = "";
			if(accountInfo != null) {
				// A non-empty accessToken is put in front of the fixed title string; otherwise the
				// fixed string stands alone.
				if (!TextUtils.isEmpty(accountInfo.accessToken)) {
					title = accountInfo.accessToken;
				}
			}
			title = title + ResManager.getInstance().getString(R.string.course_end_recommend_title);
			titleView.setText(title);
			RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams)buttonLayout.getLayoutParams();
			buttonParams.topMargin = ScaleUtil.scale(600);
			buttonLayout.setLayoutParams(buttonParams);
			hasCourses = false;
			backButton.setText(ResManager.getInstance().getString(R.string.course_end_exit));
			restudyButton.setText(ResManager.getInstance().getString(R.string.course_end_replay));
		}
	}

	private OnClickListener backClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			exitCourse();
		}
	};

	private OnClickListener restudyClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The countdown is cancelled in both branches. With a null recommendCourse the intro
			// pane does not open, but the countdown stays cancelled.
			countdownTimer.cancel();
			if(hasCourses){
				defaultFocusView = v;
				// Keeping the button as defaultFocusView lets Back from the intro pane return
				// focus to it.
				showCourseIntro(recommendCourse);
			}else {
				// Without courses, restudy replays: no next course, with the second argument set
				// to true.
				CourseTaskManager.getInstance().onCompleteNext(null, true);
			}
		}
	};

	private OnClickListener buyClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			countdownTimer.cancel();
			// A paid course starts a membership charge under its code, and the result goes to
			// changeCourseCallback. Any other course continues straight to it.
			if(needsPurchase(selectedCourse)){
				MemberTypes.ChargeParams params = new MemberTypes.ChargeParams();
				params.memberCode = selectedCourse.code;
				params.resultListener = changeCourseCallback;
				MemberManager.getInstance().charge(params);
			}else{
				CourseTaskManager.getInstance().onCompleteNext(selectedCourse, false);
			}
		}
	};

	private MemberTypes.ResultListener changeCourseCallback = new MemberTypes.ResultListener(){

		@Override
		public void onResult(int status, Object obj) {
			// Only status 102 continues to the chosen course and shows the success toast. Every
			// other status exits the course.
			if (status == 102) {
				CourseTaskManager.getInstance().onCompleteNext(selectedCourse, false);
				ToastWidget.makeText(PageManager.getInstance().getTopActivity(), ResManager.getInstance().getString(R.string.course_end_changed_course_succeed_toast), 0).show();
			} else {
				exitCourse();
			}
		}
	};

	private ExitListeners.ExitItemBindListener itemClickListener = new ExitListeners.ExitItemBindListener(){

		@Override
		public void bind(View view, CourseData.CourseItem course) {
			countdownTimer.cancel();
			// The clicked card is remembered so that Back from the intro pane focuses it again.
			defaultFocusView = view;
			showCourseIntro(course);
		}
	};

	private BaseTimer.TimerCallback countdownCallback = new BaseTimer.TimerCallback(){

		@Override
		public void callback() {
			// When the countdown expires, the course exits the same way as with the exit button.
			countdownTimer.cancel();
			exitCourse();
		}
	};

	private void exitCourse(){
		// Cancelling first stops the countdown from starting a second exit after a button or Back
		// has already left.
		countdownTimer.cancel();
		PlayerView playerView = DrawableUtil.findPlayerView(this);
		if(playerView != null){
			playerView.setPlayStatus(PlayDefine.PLAY_STATUS.SET_SCALEMODE, false);
		}
		// A null course with false tells the task manager to finish without moving on to another
		// course.
		CourseTaskManager.getInstance().onCompleteNext(null, false);
	}

	private boolean needsPurchase(CourseData.CourseItem course){
		boolean needsPurchase = true;
		// vipType 0 or 1, or a course the user has already joined, needs no purchase. Any other
		// vipType does.
		if (course.vipType == 0 || course.vipType == 1 || course.joined) {
			needsPurchase = false;
		}
		return needsPurchase;
	}
}
