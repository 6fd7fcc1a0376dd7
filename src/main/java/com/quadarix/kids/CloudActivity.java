/*
 * Runs the cloud album screen, made of a CustomCloudControl root, a CustomAlbumView overlay with
 * its background, a PicShow viewer and a loading spinner. Direction and OK keys go to the first
 * visible view in this order: album overlay, picture viewer, cloud control. They are consumed
 * without dispatch while the spinner shows. Back closes the album overlay itself and otherwise
 * follows the same order without checking the spinner. onCreate connects CloudBinder, binds the
 * views, attaches the listener objects and only then calls CloudBinder.start.
 */
package com.quadarix.kids;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quadarix.baseCtrl.MessageDialog;
import com.quadarix.baseView.BaseActivity;
import com.quadarix.baseView.cloud.CloudAlbumListener;
import com.quadarix.baseView.cloud.CloudBinder;
import com.quadarix.baseView.cloud.CloudControlListener;
import com.quadarix.baseView.cloud.CustomAlbumView;
import com.quadarix.baseView.cloud.CustomCloudControl;
import com.quadarix.baseView.cloud.PicShow;
import com.quadarix.baseView.cloud.PicShowListener;
import com.quadarix.helper.AppConfig;
import com.quadarix.helper.ScreenAdapter;

public class CloudActivity extends BaseActivity {

	CustomCloudControl cloudControl;
	CustomAlbumView albumView;
	ImageView albumBg;
	PicShow picShowView;
	private View rootView;
	private TextView userNameView;
	TextView pageNoteView;
	TextView pageNotePathView;
	TextView pageNoteRightView;

	ScreenAdapter screenScaler = null;
	private ProgressBar loadingView = null;
	
	private CloudControlListener controlListener = new CloudControlListenerImpl(this);
	private CloudAlbumListener albumListener = new CloudAlbumListenerImpl(this);
	private PicShowListener picListener = new PicShowListenerImpl(this);

	private void setLoadingVisible(boolean visible){
		if (visible)
			loadingView.setVisibility(View.VISIBLE);
		else
			loadingView.setVisibility(View.INVISIBLE);
	}

	private void bindViews() {
		// The control receives this activity as its context.
		cloudControl = (CustomCloudControl) findViewById(R.id.cloudRootView);
		cloudControl.setContext(this);
		albumView = (CustomAlbumView) findViewById(R.id.albumView);
		albumBg = (ImageView) findViewById(R.id.albumBg);
		picShowView = (PicShow) findViewById(R.id.picShow);
		userNameView = (TextView) findViewById(R.id.userName);
		pageNoteView = (TextView) findViewById(R.id.pageNote);
		pageNotePathView = (TextView) findViewById(R.id.pageNotePath);
		pageNoteRightView = (TextView) findViewById(R.id.pageNoteRight);
		loadingView = (ProgressBar)findViewById(R.id.list_loading);

		// The header shows the account from AppConfig, and the page note starts empty.
		userNameView.setText(AppConfig.getInstance().getAccount());
		pageNoteView.setText("");
	}

	@Override
	public boolean onKeyLeft(KeyEvent event) {
		// The result starts true, so a key swallowed during loading still reports as handled.
		boolean eventResult = true;
		if( loadingView.getVisibility()==View.VISIBLE){
			// keys are swallowed while loading
		}
		else if (albumView.getVisibility() == View.VISIBLE) {
			eventResult = albumView.dispatchKeyEvent(event);
		} else if (picShowView.getVisibility() == View.VISIBLE) {
			eventResult =  picShowView.dispatchKeyEvent(event);
		} else {
			eventResult =  cloudControl.dispatchKeyEvent(event);
		}
		return eventResult;
	}
	
	/**
	 * Resets the cloud control. The null check allows a call before bindViews has run.
	 */
	public void getDispatchMode(){
		if( cloudControl != null )
			cloudControl.reset();
	}

	@Override
	public boolean onKeyRight(KeyEvent event) {
		boolean eventResult = true;

		if( loadingView.getVisibility()==View.VISIBLE){
			// keys are swallowed while loading
		}
		else if (albumView.getVisibility() == View.VISIBLE) {
			eventResult = albumView.dispatchKeyEvent(event);
		} else if (picShowView.getVisibility() == View.VISIBLE) {
			eventResult = picShowView.dispatchKeyEvent(event);
		} else {
			eventResult = cloudControl.dispatchKeyEvent(event);
		}
		return eventResult;
	}

	/**
	 * The dialog names the account that AppConfig reports as bound elsewhere. Its confirm action
	 * is delegated to BindErrorListener, which holds this activity.
	 */
	public void showBindError(){
		MessageDialog dialog = new MessageDialog(getApplicationContext());
		dialog.setMessage("对不起，账号'"+ AppConfig.getInstance().getAccount()+"'已绑定其他电视，请重新绑定", 14);
		dialog.setOnConfirmListener(new BindErrorListener(this));
		dialog.show();
	}
	
	@Override
	public boolean onKeyUpDirection(KeyEvent event) {
		boolean eventResult = true;
		if( loadingView.getVisibility()==View.VISIBLE){
			// keys are swallowed while loading
		}
		else if (albumView.getVisibility() == View.VISIBLE) {
			eventResult = albumView.dispatchKeyEvent(event);
		} else if (picShowView.getVisibility() == View.VISIBLE) {
			eventResult = picShowView.dispatchKeyEvent(event);
		} 
		else {
			eventResult = cloudControl.dispatchKeyEvent(event);
		}
		return eventResult;
	}

	@Override
	public boolean onKeyDownDirection(KeyEvent event) {
		boolean eventResult = true;
		if( loadingView.getVisibility()==View.VISIBLE){
			// keys are swallowed while loading
		}
		else if (albumView.getVisibility() == View.VISIBLE) {
			eventResult = albumView.dispatchKeyEvent(event);
		} else if (picShowView.getVisibility() == View.VISIBLE) {
			eventResult = picShowView.dispatchKeyEvent(event);
		} 
		else {
			eventResult = cloudControl.dispatchKeyEvent(event);
		}
		return eventResult;

	}

	@Override
	public boolean onKeyOk(KeyEvent event) {
		boolean eventResult = true;
		if( loadingView.getVisibility()==View.VISIBLE){
			// keys are swallowed while loading
		}
		else if (albumView.getVisibility() == View.VISIBLE) {
			eventResult = albumView.dispatchKeyEvent(event);
		} else if (picShowView.getVisibility() == View.VISIBLE) {
			eventResult = picShowView.dispatchKeyEvent(event);
		}else {
			eventResult = cloudControl.dispatchKeyEvent(event);
		}
		return eventResult;
	}

	@Override
	public boolean onKeyBack(KeyEvent event) {
		boolean eventResult = true;
		// Unlike the other key handlers there is no spinner check here, so Back still works while
		// loading. An open album overlay is closed along with its background and returns true
		// without dispatching the event.
		if (albumView.getVisibility() == View.VISIBLE) {
			albumView.setVisibility(View.INVISIBLE);
			albumBg.setVisibility(View.GONE);
			eventResult = true;
		} else if (picShowView.getVisibility() == View.VISIBLE) {
			eventResult = picShowView.dispatchKeyEvent(event);
		} else {
			eventResult = cloudControl.dispatchKeyEvent(event);
		}
		return eventResult;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		screenScaler = ScreenAdapter.getInstance(this.getApplicationContext());
		rootView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_cloud, null);
		screenScaler.adapt(rootView);
		setContentView(rootView);
		// connect runs before views and listeners are set up, and start runs only after the three
		// listeners are attached.
		CloudBinder.getInstance(this).connect();
		contentView = rootView.findViewById(R.id.cloud_activity_layout);

		bindViews();

		cloudControl.setCustomControlListener(controlListener);
		albumView.setCustomListener(albumListener);
		picShowView.setPicShowListener(picListener);

		CloudBinder.getInstance(this).start();
	}
}
