package com.lib.trans.page.bus;

import android.view.KeyEvent;
import android.view.View;

/**
 * 界面逻辑处理类，与界面打交道
 *
 */
public abstract class BasePage {

	/**
	 * Set through registerEventListener and cleared on destroy.
	 */
	protected BasePageManager.ViewManagerListener listener;
	/**
	 * -1 until setViewManagerId is called.
	 */
	private int viewManagerId = -1;


	/**
	 * 用于数据初始化
	 * 
	 * @param <T>
	 * @param data
	 */
	public abstract <T> void setData(T data);

	/**
	 * 对应ViewManager onSaveInstanceState
	 * 
	 */
	public <T> void onSaveBundle(T bundle) {
	}

	/**
	 * 对应ViewManager onRestoreInstanceState
	 * 
	 */
	public <T> void onRevertBundle(T bundle) {
	}

	/**
	 * 对应onRestart方法，可以为空
	 */
	public void onRestart() {

	}

	/**
	 * 对应onStart方法，可以为空
	 */
	public void onStart() {

	}

	/**
	 * 对应 获取焦点时调用的方法,可以为空
	 */
	public void onResume() {

	}

	/**
	 * 对应 失去焦点时调用的方法，可以为空
	 */
	public void onPause() {

	}

	/**
	 * 对应onStop方法，可以为空
	 */
	public void onStop() {

	}

	/**
	 * 对应onDestroy方法，可以为空
	 */
	public void onDestroy() {
		// Subclasses that override onDestroy must call super, or the listener stays registered.
		unRegistEventListener();
	}

	/**
	 * 对应dispatchKeyEvent方法，可以为空
	 * 
	 * @param event
	 * @return
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		// False means the key event is not consumed, so it goes on to normal handling.
		return false;
	}

	/**
	 * 传入view，组件里绑定后，可以手工进行Focus的处理
	 * 
	 * @param view
	 */
	public void bindView(View view) {

	}

	/**
	 * 与bindView对应，在组件销毁时清理资源
	 * 
	 * @param view
	 */
	public void unBindView(View view) {

	}

	/**
	 * 传入焦点view，可以设置焦点，此方法可以空实现
	 * 
	 * @param view
	 */
	@Deprecated
	public void bindFocusView(View view) {

	}

	/**
	 * 发送消息用的
	 * 
	 * @param what
	 * @param data
	 */
	public <T> void handleMessage(int what, T data) {

	}

	public void registerEventListener(
			BasePageManager.ViewManagerListener listener) {
		// A null listener leaves the current one in place.
		if (listener != null) {
			this.listener = listener;
		}
	}

	/**
	 * 取消监听
	 */
	public void unRegistEventListener() {
		// Calling this when no listener is set does nothing.
		if (listener != null) {
			listener = null;
		}
	}

	public int getViewManagerId() {
		return viewManagerId;
	}

	public void setViewManagerId(int viewManagerId) {
		this.viewManagerId = viewManagerId;
	}

}
