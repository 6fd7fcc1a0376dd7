/*
 * Base activity that logs each lifecycle callback under the tag a subclass supplies through
 * getLogTag, and ties the activity's lifetime to PageManager: it registers itself in onCreate and
 * unregisters in onDestroy. Every window it creates gets a translucent pixel format and is kept
 * screen-on. It also records whether its window has gained focus, which callers read through
 * isWindowFocused.
 */
package com.lib.control.activity;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.WindowManager;

import com.lib.control.PageManager;
import com.lib.service.Logger;

/**
 * 自定义的Activity的基类
 * 
 */
public abstract class BaseActivity extends Activity {
	/**本类日志的完成tag*/
	private String logTag = getLogTag();

	/**Activity是否获得焦点*/
	private boolean windowFocused;
	/**
	 * The logTag field initializer has already run by now, so getLogTag is called while the base
	 * constructor is still running and before any subclass field is set; implementations must
	 * return a value that needs no instance state, as the constant in SingleActivity does.
	 */
	public BaseActivity() {
		super();
		// Log
		Logger.getInstance().debug(logTag, "constructor");
	}

	/**
	 * True once the window has gained focus at least once; a later loss of focus leaves the value
	 * unchanged.
	 */
	public boolean isWindowFocused() {
		return windowFocused;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		// 记录是否有焦点
		if (hasFocus) {
			this.windowFocused = true;
		}
		
		// Log
		Logger.getInstance().debug(logTag, "onWindowFocusChanged-" + hasFocus);
	}

	/**
	 * @return 获取本类日志的Tag
	 */
	protected abstract String getLogTag();

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Registration comes after super.onCreate and is undone in onDestroy, so PageManager holds
		// this activity only between those two callbacks.
		PageManager.getInstance().registerActivity(this);
		
		// 设置窗口为透明色
		this.getWindow().setFormat(PixelFormat.TRANSPARENT);
				
		// Keeps the display on while this window is visible, without needing a wake lock.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Logger.getInstance().debug(logTag, "onCreate");
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Log
		Logger.getInstance().debug(logTag, "onRestart");
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		// Log
		Logger.getInstance().debug(logTag, "onStart");
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Log
		Logger.getInstance().debug(logTag, "onRestoreInstanceState");
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// Log
		Logger.getInstance().debug(logTag, "onResume");
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();

		// Log
		Logger.getInstance().debug(logTag, "onPause");
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		
		// Log
		Logger.getInstance().debug(logTag, "onSaveInstanceState");
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		// Log
		Logger.getInstance().debug(logTag, "onStop");
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Log
		Logger.getInstance().debug(logTag, "onDestroy");
		
		// 从PageManager中注销该Activity
		PageManager.getInstance().unregisterActivity(this);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#finish()
	 */
	@Override
	public void finish() {
		super.finish();
		
		// Log
		Logger.getInstance().debug(logTag, "finish");
	}	
}
