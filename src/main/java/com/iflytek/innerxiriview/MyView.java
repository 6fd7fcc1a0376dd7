/*
 * Shows a full-screen overlay window with a voice panel at the bottom right, a logo strip inside
 * it and a dialog area above it that grows and shrinks. Every open, close and height change goes
 * through addAnimationTask. It starts the animator at once when nothing is animating, or queues a
 * CreateBy record that getAnimationTask starts later from the running animator's end listener, so
 * animations run one at a time. stateFlag records the panel's phase, and both key handling and the
 * public show or add methods branch on it. The window flags switch between
 * not-focusable-and-not-touchable while hidden and only not-touchable while shown, so key focus is
 * taken only while the panel is up.
 */
package com.iflytek.innerxiriview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.iflytek.xiri.Constants;
import com.iflytek.xiri.utility.NinePatchUtils;
import com.iflytek.xiri.utility.XiriUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class MyView extends RelativeLayout {

	public static final String TAG_VIEW_SET = "TAG_VIEW_SET";
	private static final String TAG = MyView.class.getSimpleName();
	/**
	 * Static, so it is shared by all instances; keyUp sets it and mVoiceKeyReset clears it 1000 ms
	 * later (show() clears it too), so a second keyUp inside that window does not trigger another
	 * short click.
	 */
	static boolean mVoiceKeyHasUp = false;
	/**
	 * Milliseconds after show() before mRunnable marks the press as long; a keyUp before then
	 * counts as a short click.
	 */
	private final int LONG_TIME = 500;

	private Context mContext;

	WindowManager wm = null;
	WindowManager.LayoutParams wmParamsMain = null;
	RelativeLayout mBackLayout;
	FrameLayout mDialogContent;
	DialogView mDialogView;
	MyAnimation mVoiceView;
	/**
	 * getInOutAnimator reads indices 0 through 8: index 0 is the decoded nine-patch body and 1 to
	 * 8 are the frames loaded in order by init.
	 */
	List mAnimationPics;
	/**
	 * Raw name and value strings are kept, so translate resolves heights only when a queued task
	 * is started, against the dialog height at that moment.
	 */
	private Queue animCreateTask = new LinkedBlockingQueue();
	/**
	 * Set in each animator's start listener and cleared in its end path; while it is true,
	 * addAnimationTask queues instead of starting.
	 */
	boolean isAnimating = false;

	private static final int INVisible = 0; // 隐藏状态
	private static final int Waiting = 1; // 收起状态
	private static final int Unfolding = 2; // 展开中状态
	private static final int Unfold1 = 3; // 展开状态1
	private static final int Unfold2 = 4; // 展开状态2
	private static final int Backing = 5; // 收起中状态
	private static final int Unfolding0 = 6; // 展开中状态0
	private static final int Backing0 = 7; // 收起中状态0
	/**
	 * Transitions in the shown code: show goes INVisible, Unfolding0, Waiting; a height change
	 * goes Unfolding then Unfold1 or Unfold2, or Backing then Waiting; the out-animation goes
	 * Backing0 then INVisible.
	 */
	int stateFlag = INVisible;

	/**
	 * Set true when a height animation ends above zero, and false when it collapses to zero.
	 */
	public boolean mIsFull = false;// 是否满了
	/**
	 * Cleared by the long-press runnable and by simuShortClick; set again by show().
	 */
	public boolean mVadEnable = true;

	// 布局用参数设定
	int windParamsFlag = 0;
	int windParamsFlag2 = 0;
	/**
	 * True from show() until the out-animation's delayed runnable; it stops show() from restarting
	 * the in-animation while the panel is up.
	 */
	boolean mIsVisible = false;
	/**
	 * Reset to false by show() and by a collapse to zero; while false, DPAD_UP in Waiting or
	 * Unfold1 shows the history toast.
	 */
	boolean mHelpViewAdded = false;
	private RelativeLayout bottomLayout = null;

	private int mScreenWidth = 0;
	int mScreenHeight = 0;

	boolean isLong = false;
	// 长按机制
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			// Runs only if keyUp has not removed it within LONG_TIME, so keyUp then skips
			// shortClick.
			isLong = true;
			mVadEnable = false;
		}
	};

	// 消息2触发短按
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Only what == 2 is acted on; runnables posted to this handler run outside
			// handleMessage.
			switch (msg.what) {
			case 2:
				shortClick();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	public MyView(Context context) {
		this(context, null);
	}

	public MyView(Context context, AttributeSet attrs) {
		// Builds the layout. mBackLayout sits at the bottom right, 27% of the screen width and 25%
		// of its height; mDialogContent has the same width and starts at height zero, with a
		// bottom margin of 25% of the height so it rests on top of mBackLayout. For a 1920 by 1080
		// screen that is a 518 by 270 panel.
		super(context, attrs);
		mContext = context;
		mScreenWidth = Constants.getScreenWidth(context);
		mScreenHeight = Constants.getScreenHeight(context);
		// Loads mAnimationPics, which the in/out animator reads for backgrounds.
		init();
		// 背景
		LayoutParams layoutParams = null;
		RelativeLayout rl_back = new RelativeLayout(context);
		rl_back.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		mBackLayout = new RelativeLayout(context);
		mBackLayout.setVisibility(View.GONE);

		mVoiceView = new MyAnimation(context);

		// Same height as mBackLayout's starting height, so the voice animation fills the panel
		// until the dialog grows.
		layoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
				(int) (mScreenHeight * 0.25));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mVoiceView.setVisibility(View.GONE);
		mBackLayout.addView(mVoiceView, layoutParams);

		layoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
				(int) (mScreenHeight * 0.035));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.setMargins(0, 0, 0, 0);
		bottomLayout = new RelativeLayout(context);

		mBackLayout.addView(bottomLayout, layoutParams);
		bottomLayout.setVisibility(View.VISIBLE);
		ImageView logoImg1 = new ImageView(context);
		logoImg1.setImageBitmap(XiriUtil.getImageFromAssetsFile(mContext,
				"logo_tvmore.png"));
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// -1 is RelativeLayout.TRUE, the same as the one-argument addRule.
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		bottomLayout.addView(logoImg1, layoutParams);

		ImageView logoImg2 = new ImageView(context);
		logoImg2.setImageBitmap(XiriUtil.getImageFromAssetsFile(mContext,
				"logo_xiri.png"));

		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		bottomLayout.addView(logoImg2, layoutParams);

		// 总体容器
		mDialogContent = new FrameLayout(context);
		// 对话视图
		mDialogView = new DialogView(context, null);

		FrameLayout.LayoutParams frameLayout = new FrameLayout.LayoutParams(
				(int) (mScreenWidth * 0.27), FrameLayout.LayoutParams.WRAP_CONTENT);
		frameLayout.gravity = Gravity.TOP;
		mDialogContent.addView(mDialogView, frameLayout);

		layoutParams = new LayoutParams((int) (mScreenWidth * 0.27),
				(int) (mScreenHeight * 0.25));
		layoutParams.addRule(ALIGN_PARENT_RIGHT);
		layoutParams.addRule(ALIGN_PARENT_BOTTOM);
		rl_back.addView(mBackLayout, layoutParams);// 给背景视图加范围
		addView(rl_back);

		// The dialog area starts collapsed; getTheAnimator changes this height each frame.
		layoutParams = new LayoutParams((int) (mScreenWidth * 0.27), 0);
		layoutParams.addRule(ALIGN_PARENT_RIGHT);
		layoutParams.addRule(ALIGN_PARENT_BOTTOM);
		layoutParams.setMargins(0, 0,
				XiriUtil.dp2px(mContext, 2), (int) (mScreenHeight * 0.25));
		rl_back.addView(mDialogContent, layoutParams);

		// 窗口布局
		wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		wmParamsMain = new WindowManager.LayoutParams();
		// A system alert window draws over other apps and needs the overlay permission.
		wmParamsMain.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		windParamsFlag = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		windParamsFlag2 = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		wmParamsMain.flags = windParamsFlag;
		wmParamsMain.format = 1;
		DisplayMetrics metric = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metric);
		// The window covers the whole display; its height also caps dialog growth in translate and
		// picks Unfold2 in getTheAnimator.
		wmParamsMain.width = metric.widthPixels;
		wmParamsMain.height = metric.heightPixels;
		wm.addView(this, wmParamsMain);
		// Added to the window but kept invisible until show().
		setVisibility(View.INVISIBLE);
	}

	// 关闭视图
	private void _hide() {
		// Drops focus first, then queues a collapse of an open or opening dialog before the
		// out-animation, so the dialog shrinks to zero and then the panel plays its frames
		// backwards.
		if (bottomLayout != null) {
			bottomLayout.setVisibility(GONE);
		}
		wmParamsMain.flags = windParamsFlag;
		wm.updateViewLayout(this, wmParamsMain);
		historyShow = false;
		if (stateFlag == Unfold1 || stateFlag == Unfold2 || stateFlag == Unfolding) {
			addAnimationTask("DialogContent",String.valueOf(0),null);
		}
		addAnimationTask("InOutAnimator","false",null);
	}


	/**
	 * name picks the kind: "InOutAnimator" with "true" or "false", "delayShow" to call show(), or
	 * any other name with value, both read by translate as start and end heights. For example,
	 * ("DialogContent", "DCONTADD120", v) at a current height of 100 animates from 100 to 220 and
	 * adds v.
	 */
	private void addAnimationTask(String name, String value, View v) {
		if (!isAnimating) {
			if("InOutAnimator".equals(name)) {
				ValueAnimator animator = getInOutAnimator(Boolean.valueOf(value));
				AnimationManage.getManage().startAnimation(animator);
			}else if("delayShow".equals(name)) {
				show();
			}else {
				ValueAnimator animator = getTheAnimator(translate(name), translate(value), v);
				AnimationManage.getManage().startAnimation(animator);
			}
		} else {
			animCreateTask.add(new CreateBy(name,value,v));
		}
	}

	/**
	 * Called from end paths after isAnimating is cleared; it starts at most one queued task, and
	 * that animator's own end calls it again, so the queue drains one task per animation.
	 */
	final void getAnimationTask() {
		if (animCreateTask.size() > 0) {
			CreateBy cb = (CreateBy) animCreateTask.poll();
			if("InOutAnimator".equals(cb.by1)) {
				ValueAnimator animator = getInOutAnimator(Boolean.valueOf(cb.by2));
				AnimationManage.getManage().startAnimation(animator);
			}else if("delayShow".equals(cb.by1)) {
				show();
			}else {
				ValueAnimator animator = getTheAnimator(translate(cb.by1), translate(cb.by2), cb.view);
				AnimationManage.getManage().startAnimation(animator);
			}
		}
	}

	/**
	 * Holds a deferred request: by1 is the name, by2 the value, and view is the child to add when
	 * its animator starts.
	 */
	class CreateBy {
		String by1;
		String by2;
		View view;
		
		CreateBy(String name, String value, View v) {
			by1 = name;
			by2 = value;
			view = v;
		}
	}

	/**
	 * Counts 0 to 850 over 200 ms when opening, or 850 to 0 over 500 ms when closing. Only the
	 * closing pass maps value / 100 to a frame, in reverse order: 850 gives index 8 and frame 0
	 * (the body), 430 gives index 4 and frame 4, and 50 gives index 0 and frame 8.
	 */
	private ValueAnimator getInOutAnimator(final boolean isIn) {
		ValueAnimator valueAnimator;
		if(isIn) {
			valueAnimator = ValueAnimator.ofInt(0, 850);
			valueAnimator.setDuration(200);
		}else {
			valueAnimator = ValueAnimator.ofInt(850,0);
			valueAnimator.setDuration(500);
		}
		valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		valueAnimator.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				isAnimating = true;
				if(isIn) {
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mBackLayout.getLayoutParams();
					lp.height = (int) (mScreenHeight * 0.25);
					mBackLayout.setLayoutParams(lp);
					// Opening shows the body frame at once; the update listener does not step
					// frames for it.
					mBackLayout.setBackgroundDrawable((Drawable) mAnimationPics.get(0));
					mBackLayout.setVisibility(VISIBLE);
					mDialogView.rmAllViews();
					mDialogView.setVisibility(VISIBLE);
					mVoiceView.setVisibility(View.VISIBLE);
					stateFlag = Unfolding0;
				}else {
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mDialogContent.getLayoutParams();
					lp.height = 0;
					mDialogContent.setLayoutParams(lp);
					lp = (RelativeLayout.LayoutParams) mBackLayout.getLayoutParams();
					lp.height = (int) (mScreenHeight * 0.25);
					mBackLayout.setLayoutParams(lp);
					mVoiceView.setVisibility(View.GONE);
					mDialogView.rmAllViews();
					stateFlag = Backing0;
				}
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {}
			
			@Override
			public void onAnimationEnd(final Animator animator) {
				if(isIn) {
					// Once the panel is open, the window becomes focusable so dispatchKeyEvent
					// receives keys.
					wmParamsMain.flags = windParamsFlag2;
					wm.updateViewLayout(MyView.this, wmParamsMain);
					stateFlag = Waiting;
					isAnimating = false;
					getAnimationTask();
					AnimationManage.getManage().OnEnd(animator);
				}else {
					mBackLayout.setVisibility(View.GONE);
					mDialogView.setVisibility(View.GONE);
					wmParamsMain.flags = windParamsFlag;
					wm.updateViewLayout(MyView.this, wmParamsMain);
					setVisibility(View.INVISIBLE);//窗口布局本身的setVisibility
					// Clearing mIsVisible and isAnimating and draining the queue wait 10 ms after
					// the window update and visibility change.
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							mIsVisible = false;
							stateFlag = INVisible;
							isAnimating = false;
							getAnimationTask();
							AnimationManage.getManage().OnEnd(animator);
						}
					}, 10);
				}
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {}
		});
		
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (Integer) animation.getAnimatedValue();
				int bmpIndex = value / 100;
				if(!isIn) {
					switch (bmpIndex) {
					case 0:
						// The equals check skips setting a background that is already in place on
						// each frame.
						if(!((Drawable) mAnimationPics.get(8)).equals(mBackLayout.getBackground())) {
							mBackLayout.setBackgroundDrawable((Drawable) mAnimationPics.get(8));
						}
						break;
					case 1:
						if(!((Drawable) mAnimationPics.get(7)).equals(mBackLayout.getBackground())) {
							mBackLayout.setBackgroundDrawable((Drawable) mAnimationPics.get(7));
						}
						break;
					case 2:
						if(!((Drawable) mAnimationPics.get(6)).equals(mBackLayout.getBackground())) {
							mBackLayout.setBackgroundDrawable((Drawable) mAnimationPics.get(6));
						}
						break;
					case 3:
						if(!((Drawable) mAnimationPics.get(5)).equals(mBackLayout.getBackground())) {
							mBackLayout.setBackgroundDrawable((Drawable) mAnimationPics.get(5));
						}
						break;
					case 4:
						if(!((Drawable) mAnimationPics.get(4)).equals(mBackLayout.getBackground())) {
							mBackLayout.setBackgroundDrawable((Drawable) mAnimationPics.get(4));
						}
						break;
					case 5:
						if(!((Drawable) mAnimationPics.get(3)).equals(mBackLayout.getBackground())) {
							mBackLayout.setBackgroundDrawable((Drawable) mAnimationPics.get(3));
						}
						break;
					case 6:
						if(!((Drawable) mAnimationPics.get(2)).equals(mBackLayout.getBackground())) {
							mBackLayout.setBackgroundDrawable((Drawable) mAnimationPics.get(2));
						}
						break;
					case 7:
						if(!((Drawable) mAnimationPics.get(1)).equals(mBackLayout.getBackground())) {
							mBackLayout.setBackgroundDrawable((Drawable) mAnimationPics.get(1));
						}
						break;
					case 8:
						if(!((Drawable) mAnimationPics.get(0)).equals(mBackLayout.getBackground())) {
							mBackLayout.setBackgroundDrawable((Drawable) mAnimationPics.get(0));
						}
						break;
					default:
						break;
					}
				}
			}
		});	
		
		return valueAnimator;
	}

	private ValueAnimator getTheAnimator(final int start,final int end,final View view) {
		// Duration in ms equals the pixel distance, scaled by 1.5 below 400 using integer math: 0
		// to 120 runs 180 ms, and 100 to 600 runs 500 ms.
		final ValueAnimator valueAnimator = ValueAnimator.ofInt(start, end);
		long duration = Math.abs(start - end);
		duration = duration < 400 ? duration * 3 / 2 : duration;
		valueAnimator.setDuration(duration);
		valueAnimator.setInterpolator(new LinearInterpolator());
		valueAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				isAnimating = true;
				// The child is added when the animation starts; UserItem instances go through
				// addUserView and all other views through addAppView.
				if(view!=null) {
					if(view instanceof UserItem) {
						mDialogView.addUserView(view, false);
					}else {
						mDialogView.addAppView(view);
					}
				}
				// An end of 0 means a collapse; any other end counts as unfolding.
				if(end==0) {
					stateFlag = Backing;
					historyShow = false;
				}else {
					mDialogView.fullDown();
					stateFlag = Unfolding;
				}
				
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Unfold2 only when growing from zero to the cap, which is the window height minus
				// the panel height (1080 − 270 = 810); any other positive end is Unfold1.
				if(start==0&&end==wmParamsMain.height - (int) (mScreenHeight * 0.25)) {
					stateFlag = Unfold2;
					mIsFull = true;
				}else if(end>0) {
					stateFlag = Unfold1;
					mIsFull = true;
				}else {
					mDialogView.rmAllViews();
					mHelpViewAdded = false;
					stateFlag = Waiting;
					mDialogView.fullDown();
					mIsFull = false;
				}
				isAnimating = false;
				getAnimationTask();
				AnimationManage.getManage().OnEnd(animation);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				
			}

		});
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (Integer) animation.getAnimatedValue();
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mBackLayout.getLayoutParams();
				// Each frame the background grows with the dialog, so it stays behind it; at value
				// 120 on a 1080 screen, back is 390 and dialog is 120.
				lp.height = (int) (mScreenHeight * 0.25) + value;
				mBackLayout.setLayoutParams(lp);
				lp = (RelativeLayout.LayoutParams) mDialogContent.getLayoutParams();
				lp.height = value;
				mDialogContent.setLayoutParams(lp);
			}
		});
		return valueAnimator;
	}

	private int getViewHeight(View view) {
		// Measured at exactly the dialog view's current width and unbounded height; vertical
		// margins are added when the view has LinearLayout params.
		view.measure(MeasureSpec.makeMeasureSpec(mDialogView.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
		int height;
		if (null != lp) {
			height = view.getMeasuredHeight() + lp.bottomMargin + lp.topMargin;
		} else {
			height = view.getMeasuredHeight();
		}
		return height;
	}

	/**
	 * Fills mAnimationPics with the body drawable followed by eight frame drawables; a failed
	 * nine-patch decode is caught and printed.
	 */
	private void init(){
		mAnimationPics = new ArrayList();
		try {
			mAnimationPics.add(NinePatchUtils.decodeDrawableFromAsset(mContext,
							"main_body.9.png"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		mAnimationPics.add(new BitmapDrawable(XiriUtil.getImageFromAssetsFile(mContext, "main_anima5_2.png")));
		mAnimationPics.add(new BitmapDrawable(XiriUtil.getImageFromAssetsFile(mContext, "main_anima5_3.png")));
		mAnimationPics.add(new BitmapDrawable(XiriUtil.getImageFromAssetsFile(mContext, "main_anima5_4.png")));
		mAnimationPics.add(new BitmapDrawable(XiriUtil.getImageFromAssetsFile(mContext, "main_anima5_5.png")));
		mAnimationPics.add(new BitmapDrawable(XiriUtil.getImageFromAssetsFile(mContext, "main_anima5_6.png")));
		mAnimationPics.add(new BitmapDrawable(XiriUtil.getImageFromAssetsFile(mContext, "main_anima5_7.png")));
		mAnimationPics.add(new BitmapDrawable(XiriUtil.getImageFromAssetsFile(mContext, "main_anima5_8.png")));
		mAnimationPics.add(new BitmapDrawable(XiriUtil.getImageFromAssetsFile(mContext, "main_anima5_9.png")));
	}

	final void shortClick() {
		showHelpView();
	}
	
	private void showHelpView() {
	}
	boolean historyShow = false;
	private void showHistory() {
		Toast.makeText(mContext, "显示历史记录", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Last measured height of the user text view, -1 until showUserText; updateUsrText animates
	 * only when it changes.
	 */
	private int usrHeight=-1;
	/**
	 * Three forms: "DialogContent" is the current height, "DCONTADD" plus n is the current height
	 * plus n (substring(8) skips the 8-letter prefix), and anything else is parsed as an integer,
	 * which throws NumberFormatException if it is not numeric. The result is capped: with a cap of
	 * 810 and a current height of 700, "DCONTADD200" gives 810.
	 */
	private int translate(String contain) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mDialogContent.getLayoutParams();
		int contained = lp.height;
		if(contain.equals("DialogContent")) {
			contained = lp.height;
		}else if(contain.indexOf("DCONTADD")>=0){
			contained = lp.height + Integer.valueOf(contain.substring(8)).intValue();
		}else {
			contained = Integer.valueOf(contain).intValue();
		}
		if(contained>wmParamsMain.height - (int) (mScreenHeight * 0.25)) contained = wmParamsMain.height - (int) (mScreenHeight * 0.25);
		return contained;
	}
	// 按键分拣
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only key-down events are filtered; all others go to the default dispatch.
		Boolean flag = true;
		if(event.getAction() == KeyEvent.ACTION_DOWN) {
		    if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {//下键
				// DOWN, RIGHT and UP are consumed without dispatch while a height animation is in
				// Backing or Unfolding, so focus stays put mid-resize.
				if(stateFlag == Backing||stateFlag == Unfolding){
				}else{
					flag = super.dispatchKeyEvent(event);
				}
		    }else if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				flag = super.dispatchKeyEvent(event);
		    }else if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
		    	if(stateFlag == Unfold1 || stateFlag == Waiting) {
		    		if(!mHelpViewAdded) showHistory();
		    	}
		    	if(stateFlag == Backing || stateFlag == Unfolding) {
		    	}else{
		    		flag = super.dispatchKeyEvent(event);
		    	}
		    }else if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
				flag = super.dispatchKeyEvent(event);
		    }else if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				// Back starts the hide sequence and still passes the key on.
				this.hide();
				flag = super.dispatchKeyEvent(event);
			}else if(event.getKeyCode() == KeyEvent.KEYCODE_1) {
				// Key 1 starts an activity and is always consumed; a failure to start it is caught
				// and ignored.
				try {
					Intent intent2 = new Intent("com.iflytek.settings.pcmlog.View");
					intent2.setClassName("com.iflytek.xiri.rtpcmlog", "com.iflytek.xiri.rtpcmlog.PCMActivity");
					intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent2);
				} catch (Exception ee) {

				}
			}else {
				flag = super.dispatchKeyEvent(event);
			}
			
		}else{
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}
	
	// 窗口隐藏
	public void hide() {
		_hide();
	}

	public void justAppView(View src) {
		// Collapses an open dialog first; the growth request queued after it resolves its
		// "DCONTADD" height when it starts.
		if(stateFlag == Unfold1 || stateFlag == Unfold2 ||stateFlag == Unfolding) {
			addAnimationTask("DialogContent",String.valueOf(0),null);
		}
		addAnimationTask("DialogContent","DCONTADD"+getViewHeight(src), src);
	}

	public void keyDown() {
	}

	// 重置部分,重载出
	public void keyUp() {
		// Cancels the long-press check; only the first keyUp after show() or the 1000 ms reset
		// counts, and it clicks only if the press was short.
		mHandler.removeCallbacks(mRunnable);
		if (!mVoiceKeyHasUp) {
			mVoiceKeyHasUp = true;
			mHandler.removeCallbacks(mVoiceKeyReset);
			mHandler.postDelayed(mVoiceKeyReset, 1000);
			if (!isLong) {
				shortClick();
			}
		}
	}

	private View errView = null;
	public void removeErrorView(){
		// Removes only the view stored by showError, then clears it so a repeat call does nothing.
		if(errView!=null){
			mDialogView.rmErrorView(errView);
			errView = null;
		}
	}

	// 语音键抬起状态复位
	private Runnable mVoiceKeyReset = new Runnable() {
		@Override
		public void run() {
			MyView.mVoiceKeyHasUp = false;
		}
	};

	// 准备提示调用
	public void setEndPrompt() {
		mVoiceView.setEndPrompt();
	}

	// 录音结束调用
	public void setEndRecog() {
		mVoiceView.setEndRecog();
	}

	// 窗口焦点设置
	public void setFocus(boolean focus) {
		// true allows key focus (only not-touchable); false restores the hidden flags.
		if (focus) {
			wmParamsMain.flags = windParamsFlag2;
			wm.updateViewLayout(this, wmParamsMain);
		} else {
			wmParamsMain.flags = windParamsFlag;
			wm.updateViewLayout(this, wmParamsMain);
		}
	}

	// 识别动画调用
	public void setRecognizing() {
		mVoiceView.setRecognizing();
	}

	// 流音频调用
	public void setRecording(int vol) {
		mVoiceView.setRecording(vol);
	}

	// 准备指示变触发准备动画
	public void setStartPrompt() {
		// In Unfold2 it collapses the dialog; in Backing it drops queued tasks so nothing runs
		// after the collapse; in Backing0 it queues "delayShow" (isAnimating is still true), so
		// show() reopens the panel once the out-animation ends.
		if(stateFlag == Unfold2) {
			addAnimationTask("DialogContent",String.valueOf(0),null);
		}else if(stateFlag == Backing) {
			animCreateTask.clear();
		}else if(stateFlag == Backing0) {
			addAnimationTask("delayShow","",null);
		}
		mVoiceView.setStartPrompt();
	}

	// 窗口显示
	public void show() {
		// Resets long-press tracking and arms mRunnable on every call; the layout reset and
		// in-animation happen only when the panel is not already visible.
		isLong = false;
		mVoiceKeyHasUp = false;
		mHandler.postDelayed(mRunnable, LONG_TIME);
		mVadEnable = true;
		if (bottomLayout != null) {
			bottomLayout.setVisibility(View.VISIBLE);
		}
		// 设置焦点
		wmParamsMain.flags = windParamsFlag2;
		wm.updateViewLayout(this, wmParamsMain);
		setVisibility(VISIBLE);
		if (!mIsVisible) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mDialogContent.getLayoutParams();
			lp.height = 0;
			mDialogContent.setLayoutParams(lp);
			lp = (RelativeLayout.LayoutParams) mBackLayout.getLayoutParams();
			lp.height = (int) (mScreenHeight * 0.25);
			mBackLayout.setLayoutParams(lp);
			stateFlag = INVisible;
			mDialogView.rmAllViews();
			mHelpViewAdded = false;
			mIsVisible = true;
			addAnimationTask("InOutAnimator","true",null);
		}
	}

	public void showAppView(View src) {
		// Grows the dialog by the view's measured height from whatever height it has when the task
		// starts.
		addAnimationTask("DialogContent","DCONTADD"+getViewHeight(src), src);
	}
	
	public void showError(View src) {
		// Kept so removeErrorView can take this view out later.
		errView = src;
		addAnimationTask("DialogContent","DCONTADD" + getViewHeight(src), src);
	}

	public void showToastView(View src) {
		addAnimationTask("DialogContent","DCONTADD"+getViewHeight(src), src);
	}

	// 新增识别用户文本
	public void showUserText(View vue) {
		// Null is ignored; an open dialog is collapsed first, and the new text always animates
		// from a literal 0 up to its measured height.
		if (vue == null)
			return;
		if (stateFlag == Unfold1 || stateFlag == Unfold2 || stateFlag == Unfolding) {
			addAnimationTask("DialogContent",String.valueOf(0),null);
		}

		usrHeight = getViewHeight(vue);
		addAnimationTask(String.valueOf(0),String.valueOf(usrHeight),vue);
	}

	public void simuShortClick() {
		// Also disables voice activity detection and ends the recognition animation.
		showHelpView();
		mVadEnable = false;
		mVoiceView.setEndRecog();
	}

	// 更新用户文本
	public void updateUsrText(View src) {
		// Re-measures the view and animates from the current height to the new one only if it
		// changed; no view is passed, so nothing is added.
		int contentHeight = getViewHeight(src);
		if (contentHeight != usrHeight) {
			usrHeight = contentHeight;
			addAnimationTask("DialogContent",String.valueOf(usrHeight),null);
		}
	}
}
