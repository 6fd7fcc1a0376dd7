/*
 * A process-wide facade that turns voice-session events (show, hide, recording, volume,
 * recognition text, errors and toasts) into calls on one MyView and one MyToast. Hiding is delayed
 * through a single closeXiriRunnable on mHandler, so a new onHide restarts the countdown and
 * onShowRecording cancels it. User text is either a new UserItem or appended to the current one,
 * and app views all share one LayoutParams instance.
 */
package com.iflytek.innerxiriview;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.iflytek.xiri.utility.XiriUtil;

public class MainView{
	
	public static final String TAG = MainView.class.getSimpleName();
	
    public static final int MARGIN_L_R = 10;
	/**
	 * Created on the first getInstance call; the context given then is kept for the object's
	 * lifetime.
	 */
	private static MainView mInstance = null;
	/**
	 * A single instance shared by every app view: full width, wrapped height, centred, with side
	 * margins and a top margin.
	 */
	private LinearLayout.LayoutParams param;
	private int margin;
	MyView mMainView = null;
	private Context mContext = null;	
	private AppItem appview;
	/**
	 * The user item that replacement text is appended to; null until the first user text arrives.
	 */
	private UserItem currentUsrItem = null;
	private boolean isshowError = false;
	private Handler mHandler;
	/**
	 * A single instance, so removeCallbacks can find and cancel an earlier pending hide.
	 */
	private final Runnable closeXiriRunnable = new CloseXiriRunnable(this);

	/**
	 * Set to the current time for show types 0 and 2, and reset to 0 for type 1.
	 */
	public static long starttime = 0;
	private MainView(Context context) {
		mContext = context;
		margin = XiriUtil.dp2px(mContext, MARGIN_L_R);
		param = new LinearLayout.LayoutParams(
		        LinearLayout.LayoutParams.MATCH_PARENT,
		        LinearLayout.LayoutParams.WRAP_CONTENT);
        param.gravity = Gravity.CENTER_HORIZONTAL;
        param.setMargins(margin, XiriUtil.dp2px(context, 16), margin, 0);

        mMainView = new MyView(mContext);
        mHandler = new Handler();
        mToast = new MyToast(context);
        
        
	}

	private MyToast mToast;

	/**
	 * Later calls return the existing instance and ignore the context they pass.
	 */
	public static MainView getInstance(Context context) {
	    if (null == mInstance) {
	        mInstance = new MainView(context);
	    }
	    return mInstance;
	}

	/**
	 * Type 0 behaves as a key press, type 1 shows with mVadEnable off, and type 2 simulates a
	 * short click; other values only show.
	 */
	public void onShow(int type) {
        if (mMainView == null) {
            mMainView = new MyView(mContext);
        }
        mMainView.show();
        switch (type) {
            case 0:
                mMainView.keyDown();
                starttime = System.currentTimeMillis();
                break;
            case 1:
                starttime = 0;
                mMainView.mVadEnable = false;
                break;
            case 2:
                starttime = System.currentTimeMillis();
                mMainView.simuShortClick();
                break;
            default:
                break;
        }
    }
	
	/**
	 * 隐藏
	 */
	public void onHide(int time) {
		// Example: onHide(500) followed by onHide(2000) cancels the first post, so the hide
		// happens 2000 ms after the second call.
		Log.d(TAG, "onHide time" + time + " nowtime " + System.currentTimeMillis());
		mHandler.removeCallbacks(closeXiriRunnable);
		mHandler.postDelayed(closeXiriRunnable, time);
	}


	/**
	 * 显示录音状态
	 */
	public void onShowRecording() {
        mHandler.removeCallbacks(closeXiriRunnable);
        mMainView.setEndPrompt();
    }
	
	/**
	 * 显示识别中状态
	 */
	public void onShowRecognizing() {
		mMainView.setRecognizing();
	}

	/**
	 * 显示音量
	 * @param v
	 */
	public void onShowVolume(int v) {
		mMainView.setRecording(v);
	}
	
	/**
	 * 显示开始提示
	 */
	public void onShowStart() {
		mMainView.setStartPrompt();
	}
	
	/**
	 * 显示结束提示
	 */
	public void onShowEnd() {
        mMainView.setEndRecog();
	}
	
	/**
	 * 显示错误提示
	 * @param text
	 */
	public void onShowError(String text) {
        mMainView.setEndRecog();
		appview = new AppItem(mMainView.getContext());
		appview.showText(text, false);
		appview.setTag("error_view");
		mMainView.justAppView(appview);
	}
	
	/**
	 * 显示应用View
	 * @param type 类型
	 * @param subtype 子类型
	 * @param view 应用View
	 */
	public void onShowAppView(int type, int subtype, View view) {
        // The shared param is put on the caller's view, replacing any layout params it had.
        view.setLayoutParams(param);
        mMainView.showAppView(view);
	}

	/**
	 * 显示应用文字
	 * @param text
	 * @param isReplace
	 */
	public void onShowAppText(String text, boolean isReplace) {
        if (isshowError) {
            isshowError = false;
            mMainView.removeErrorView();
        }
        appview = new AppItem(mMainView.getContext());
        appview.showText(text, false);
        mMainView.showAppView(appview);
	}
	
	/**
	 * 显示用户文字
	 * @param text
	 * @param isReplace
	 */
	public void onShowUserText(String text, boolean isReplace) {
        if (isshowError) {
            isshowError = false;
            mMainView.removeErrorView();
        }
        
        // With isReplace set and an existing item, the text is appended to that item; otherwise a
        // new item starts a new entry.
        if (!isReplace || currentUsrItem == null) {
            currentUsrItem = new UserItem(mContext);
            currentUsrItem.showText(text);
            mMainView.showUserText(currentUsrItem);
        } else {
            currentUsrItem.addText(text);
            mMainView.updateUsrText(currentUsrItem);
        }
	}

	/**
	 * 显示Toast提示
	 * @param text
	 */
	public void onShowToast(String text) {
		Log.d(TAG, "onShowToast: " + text);
		mToast.show(text);
	}
	
	/**
	 * 按钮长按
	 */
	public void onKeyDown() {
		mMainView.keyDown();
	}
	
	/**
	 * 按钮放开
	 */
	public void onKeyUp() {
		mMainView.keyUp();
	}
}
