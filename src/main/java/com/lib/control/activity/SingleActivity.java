/*
 * Single host activity in which pages run. On creation it routes any Uri passed in the launching
 * intent through the core manager. After that it forwards key input, resume, stop and back presses
 * to the PageActivity set through setPageActivity. Key events go first to any top popup window,
 * then to the page while its state is resumed, and only then to default Activity handling, and
 * touch input is turned into Enter key events. The handle* methods give pages a way back to plain
 * Activity behaviour without re-entering this class's overrides.
 */
package com.lib.control.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.lib.control.PageManager;
import com.lib.control.PageRecord.PageState;
import com.lib.control.page.PageActivity;
import com.lib.core.CoreInitializer;
import com.lib.view.widget.popup.TopWindowHelper;

/**
 * 承载所有Page的Activity。
 */
public class SingleActivity extends BaseActivity {
	private static final String TAG = "SingleActivity";
	private PageActivity pageActivity;

	@Override
	protected String getLogTag() {
		return TAG;
	}
	
	public void setPageActivity(PageActivity pageActivity) {
		this.pageActivity = pageActivity;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化CoreManager
		Intent intent = this.getIntent();

		// Without a Parcelable extra under the key uri, nothing is routed here.
		if (intent != null && intent.getParcelableExtra("uri") != null) {
			Uri uri = intent.getParcelableExtra("uri");
			CoreInitializer.getCoreManager().route(this, uri);
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Each touch becomes a synthetic Enter key: ACTION_DOWN sends a key-down and ACTION_UP or
		// ACTION_CANCEL a key-up, so a tap acts like pressing Enter; moves and other actions are
		// dropped.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
			break;
		}

		// super.dispatchTouchEvent is never called, so views in this window get no touch events
		// through the activity, and false reports the event as unhandled.
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#dispatchKeyEvent(android.view.KeyEvent)
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		
		// 弹出窗口优先处理按键
		if (TopWindowHelper.dispatchBackKey(this, event)) {
			return true;
		}
		
		// A page in any state other than resumed, such as paused or stopped, never sees keys here,
		// so they fall through to super.
		if (pageActivity != null && pageActivity.getPageState() == PageState.resumed) {
			if (pageActivity.dispatchKeyEvent(event)) {
				return true;
			}
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * Calls Activity's onKeyUp directly. BasePage uses this as its fallback, because calling this
	 * class's onKeyUp would hand the event back to the page and recurse without end.
	 */
	public boolean handleKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	public boolean handleKeyLongPress(int keyCode, KeyEvent event) {
		return super.onKeyLongPress(keyCode, event);
	}

	public boolean handleKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		return super.onKeyMultiple(keyCode, repeatCount, event);
	}

	public void handleBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (pageActivity != null && pageActivity.getPageState() == PageState.resumed) {
			return pageActivity.onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (pageActivity != null && pageActivity.getPageState() == PageState.resumed) {
			return pageActivity.onKeyUp(keyCode, event);
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		if (pageActivity != null && pageActivity.getPageState() == PageState.resumed) {
			return pageActivity.onKeyLongPress(keyCode, event);
		} else {
			return super.onKeyLongPress(keyCode, event);
		}
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		if (pageActivity != null && pageActivity.getPageState() == PageState.resumed) {
			return pageActivity.onKeyMultiple(keyCode, repeatCount, event);
		} else {
			return super.onKeyMultiple(keyCode, repeatCount, event);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (pageActivity != null) {
			pageActivity.onActivityResume();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Runs on every onStop, not only when the activity is destroyed.
		if (pageActivity != null) {
			pageActivity.onActivityDestroy();
		}
	}

	@Override
	public void onBackPressed() {
		// The page gets the back press first. PageActivity's version finishes the current page
		// through PageManager, and the activity runs its default back handling only when that
		// leaves no top record.
		if (pageActivity != null) {
			pageActivity.onBackPressed();
			// 无job，则退出app
			if (PageManager.getInstance().getTopRecord() == null) {
				super.onBackPressed();
			}

		} else {
			super.onBackPressed();
		}
	}
	
}
