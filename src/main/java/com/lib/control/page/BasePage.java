/*
 * Base class for a page that runs inside SingleActivity instead of being an activity itself. The
 * final methods create, start, resume, saveInstanceState, pause, stop and destroy each log, call
 * the matching abstract hook and then store the new state on the PageRecord. That record also
 * carries the page's saved Bundle and router Uri. Key callbacks and the many Activity-style
 * helpers delegate to the SingleActivity given through setSingleActivity, so both setPageRecord
 * and setSingleActivity must be called before the page is driven.
 */
package com.lib.control.page;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lib.control.PageRecord;
import com.lib.control.PageRecord.PageState;
import com.lib.control.activity.SingleActivity;
import com.lib.service.Logger;

import java.io.File;

/**
 * UI Job（Page）基类，定义了整个Job的生命周期及时机.
 * 
 * 
 */
public abstract class BasePage {
	/**JobRecord，使Job持有Record的引用*/
	protected PageRecord pageRecord;

	/** For Activity's method invoked. */
	protected SingleActivity singleActivity;

	public final void setSingleActivity(SingleActivity activity) {
		this.singleActivity = activity;
	}

	public final SingleActivity getSingleActivity() {
		return this.singleActivity;
	}

	public PageRecord getPageRecord() {
		return pageRecord;
	}
	

	public void setPageRecord(PageRecord pageRecord) {
		this.pageRecord = pageRecord;
	}

	/**
	 * Reports uninit while no record is attached, including after destroy has cleared it.
	 */
	public PageRecord.PageState getPageState(){
		return pageRecord!=null?pageRecord.getState():PageState.uninit;
	}
	
	/**
	 * Null while no record is attached.
	 */
	public Uri getRouterUri(){
		return pageRecord!=null?pageRecord.getUri():null;
	}

	/**
	 * Used as the log tag for every lifecycle message; PageActivity derives it from the record's
	 * page class.
	 */
	public abstract String getTag();

	/**
	 * 初始化，类似于Activity.onCreate,onCreateView
	 */
	public final void create() {
		Logger.getInstance().info(getTag(), "create");
		// Receives the Bundle stored on the record, which saveInstanceState fills; pageRecord must
		// already be set or this throws NullPointerException.
		onCreate(pageRecord.getBundle());
		Logger.getInstance().info(getTag(), "created");
		// The state is written only after the hook returns, so during onCreate getPageState still
		// reports the previous state, and a hook that throws leaves it unchanged.
		pageRecord.setState(PageState.created);
	}

	/**
	 * 启动后调用，类似Activity.onStart()。
	 */
	public final void start() {
		Logger.getInstance().info(getTag(), "start");
		onStartPage();
		Logger.getInstance().info(getTag(), "started");
		pageRecord.setState(PageState.started);
	}
	
	/**
	 * 被重新启动后调用，类似Activity.onResume()。
	 */
	public final void resume() {
		Logger.getInstance().info(getTag(), "resume");
		onResumePage();
		Logger.getInstance().info(getTag(), "resumed");
		// Marked resumed before onPageReady, so the page already passes the resumed check that
		// SingleActivity applies before routing keys to it.
		pageRecord.setState(PageState.resumed);
		onPageReady();
	}

	/**
	 * Called each time the page has resumed and is on screen.
	 */
	protected void onPageReady() {
	}

	
	/**
	 * 保存状态， 类似于 Activity.onSaveInstanceState
	 */
	public final void saveInstanceState() {
		Logger.getInstance().info(getTag(), "onSaveInstanceState");
		// A fresh Bundle replaces any earlier one, so keys saved by a previous call are dropped
		// rather than merged.
		pageRecord.setBundle(new Bundle());
		onSaveState(pageRecord.getBundle());
		Logger.getInstance().info(getTag(), "onSaveInstanceStated");
		// The record is left marked resumed, whatever state it held before.
		pageRecord.setState(PageState.resumed);
	}
	
	/**
	 * 到了Paused状态后调用，类似Activity.onPause()。
	 */
	public final void pause() {
		Logger.getInstance().info(getTag(), "pause");
		onPausePage();
		Logger.getInstance().info(getTag(), "paused");
		pageRecord.setState(PageState.paused);
	}

	/**
	 * 应该停止后调用，类似Activity.onStop()。
	 */
	public final void stop() {
		Logger.getInstance().info(getTag(), "stop");
		onStopPage();
		Logger.getInstance().info(getTag(), "stopped");
		pageRecord.setState(PageState.stopped);
	}

	/**
	 * 结束前调用，类似Activity.onDestroy()。
	 */
	public final void destroy() {
		Logger.getInstance().info(getTag(), "destroy");
		onDestroyPage();
		Logger.getInstance().info(getTag(), "destroyed");
		pageRecord.setState(PageState.destroyed);
		// Clearing the record detaches it: afterwards getPageState returns uninit, getRouterUri
		// returns null, and any further lifecycle call throws NullPointerException.
		pageRecord = null;
	}
	
	protected abstract void onCreate(Bundle state);
	
	protected abstract void onStartPage();
	
	protected abstract void onResumePage();

	protected abstract void onSaveState(Bundle bundle);
	
	protected abstract void onPausePage();
	
	protected abstract void onStopPage();

	protected abstract void onDestroyPage();

	/**
	 * Falls back to SingleActivity.handleKeyUp, which runs Activity's default onKeyUp; routing to
	 * singleActivity.onKeyUp instead would send the event straight back to this page.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return singleActivity.handleKeyUp(keyCode, event);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return singleActivity.handleKeyDown(keyCode, event);
	}

	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return singleActivity.handleKeyLongPress(keyCode, event);
	}

	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		return singleActivity.handleKeyMultiple(keyCode, repeatCount, event);
	}

	/**
	 * Does nothing by default; PageActivity overrides it to finish the current page.
	 */
	public void onBackPressed() {
	}

	/**
	 * This and every helper below forward to the host activity, so they throw NullPointerException
	 * if setSingleActivity has not been called.
	 */
	protected final void setContentView(int layoutResID) {
		singleActivity.setContentView(layoutResID);
	}

	protected final void setContentView(View view) {
		singleActivity.setContentView(view);
	}

	public final void setContentView(View view, ViewGroup.LayoutParams params) {
		singleActivity.setContentView(view, params);
	}

	protected final View findViewById(int id) {
		return singleActivity.findViewById(id);
	}

	/**
	 * The intent belongs to the host activity, so setIntent changes it for anything else that
	 * reads that activity's intent.
	 */
	public final Intent getIntent() {
		return singleActivity.getIntent();
	}

	public final void setIntent(Intent newIntent) {
		singleActivity.setIntent(newIntent);
	}

	public final Application getApplication() {
		return singleActivity.getApplication();
	}

	public final Context getApplicationContext() {
		return singleActivity.getApplicationContext();
	}

	public final boolean isChild() {
		return singleActivity.isChild();
	}

	public final Activity getParent() {
		return singleActivity.getParent();
	}

	public final CharSequence getTitle() {
		return singleActivity.getTitle();
	}

	public final int getTitleColor() {
		return singleActivity.getTitleColor();
	}

	public final void setFeatureDrawable(int featureId, Drawable drawable) {
		singleActivity.setFeatureDrawable(featureId, drawable);
	}

	public final void setFeatureDrawableAlpha(int featureId, int alpha) {
		singleActivity.setFeatureDrawableAlpha(featureId, alpha);
	}

	public final void setFeatureDrawableResource(int featureId, int resId) {
		singleActivity.setFeatureDrawableResource(featureId, resId);
	}

	public final void setFeatureDrawableUri(int featureId, Uri uri) {
		singleActivity.setFeatureDrawableUri(featureId, uri);
	}

	public final void setProgress(int progress) {
		singleActivity.setProgress(progress);
	}

	public final void setProgressBarIndeterminate(boolean indeterminate) {
		singleActivity.setProgressBarIndeterminate(indeterminate);
	}

	public final void setProgressBarIndeterminateVisibility(boolean visible) {
		singleActivity.setProgressBarIndeterminateVisibility(visible);
	}

	public final void setProgressBarVisibility(boolean visible) {
		singleActivity.setProgressBarVisibility(visible);
	}

	public final void setSecondaryProgress(int secondaryProgress) {
		singleActivity.setSecondaryProgress(secondaryProgress);
	}

	public final void showDialog(int id) {
		singleActivity.showDialog(id);
	}

	public final boolean showDialog(int id, Bundle args) {
		return singleActivity.showDialog(id, args);
	}

	public final void dismissDialog(int id) {
		singleActivity.dismissDialog(id);
	}

	public final void removeDialog(int id) {
		singleActivity.removeDialog(id);
	}

	public final TypedArray obtainStyledAttributes(final int[] attrs) {
		return singleActivity.obtainStyledAttributes(attrs);
	}

	public final TypedArray obtainStyledAttributes(AttributeSet set, int[] attrs, int defStyleAttr, int defStyleRes) {
		return singleActivity.obtainStyledAttributes(set, attrs, defStyleAttr, defStyleRes);
	}

	public final TypedArray obtainStyledAttributes(AttributeSet set, int[] attrs) {
		return singleActivity.obtainStyledAttributes(set, attrs);
	}

	public final TypedArray obtainStyledAttributes(int resid, int[] attrs) {
		return singleActivity.obtainStyledAttributes(resid, attrs);
	}

	public final void setResult(int resultCode) {
		singleActivity.setResult(resultCode);
	}

	public final void setResult(int resultCode, Intent data) {
		singleActivity.setResult(resultCode, data);
	}

	public final void setDefaultKeyMode(int mode) {
		singleActivity.setDefaultKeyMode(mode);
	}

	public final int getVolumeControlStream() {
		return singleActivity.getVolumeControlStream();
	}

	public final void setVolumeControlStream(int streamType) {
		singleActivity.setVolumeControlStream(streamType);
	}

	/**
	 * Strings and resources resolve against the host activity's context and configuration.
	 */
	public final String getString(int resId) {
		return singleActivity.getString(resId);
	}

	public final String getString(int resId, Object... formatArgs) {
		return singleActivity.getString(resId, formatArgs);
	}

	public final CharSequence getText(int resId) {
		return singleActivity.getText(resId);
	}

	public final Object getSystemService(String name) {
		return singleActivity.getSystemService(name);
	}

	public final Resources getResources() {
		return singleActivity.getResources();
	}

	public final File getFilesDir() {
		return singleActivity.getFilesDir();
	}

	public final boolean requestWindowFeature(int featureId) {
		return singleActivity.requestWindowFeature(featureId);
	}

	/**
	 * Posts to the host activity's UI thread, or runs the action at once when already called on
	 * that thread.
	 */
	public final void runOnUiThread(Runnable action) {
		singleActivity.runOnUiThread(action);
	}

	/**
	 * The returned Cursor is managed by the host activity's lifecycle, not by this page's states.
	 */
	public final Cursor managedQuery(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return singleActivity.managedQuery(uri, projection, selection, selectionArgs, sortOrder);
	}
}
