/*
 * Update prompt view with an image, an update button and an ignore button, driven by
 * remote-control keys. setData stores the force flag, loads the image, hides the ignore button
 * when forced, focuses the update button and shows the view above the current top activity.
 * dispatchKeyEvent moves the drawn focus between the two buttons with left and right. It turns
 * Enter into a click on whichever button has focus. Each click hides the view first and then calls
 * that button's listener.
 */
package com.lib.ota;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.telvino.lib.uisdk.util.KeyUtil;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.lib.control.PageManager;
import com.lib.view.R;
import com.lib.view.widget.dialog.view.DialogRootLayout;
import com.lib.view.widget.dialog.view.ShadowTextView;
import com.lib.view.widget.popup.TopWindowHelper;
import com.plugin.res.DrawableUtil;
import com.plugin.res.ResManager;

public class OtaUpdateDialog extends DialogRootLayout {
	private FocusImageView imageView;
	private ShadowTextView updateButton;
	private ShadowTextView ignoreButton;
	private DialogInterface.OnClickListener updateListener;
	private DialogInterface.OnClickListener ignoreListener;
	/**
	 * When true, left and right leave the focus on the update button, which stays the only
	 * reachable choice.
	 */
	private boolean forceUpdate;

	public OtaUpdateDialog(Context context) {
		super(context);
		initDecorLayout();
	}

	public OtaUpdateDialog(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDecorLayout();
	}

	public OtaUpdateDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDecorLayout();
	}

	/**
	 * Calling this also makes the view visible, so the listeners should be set before it.
	 */
	public void setData(String image, boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
		imageView.setImageDrawable(DrawableUtil.decodeFileDrawable(image));
		if (forceUpdate) {
			ignoreButton.setVisibility(GONE);
		} else {
			ignoreButton.setVisibility(VISIBLE);
		}
		updateButton.setFocusStatus(true);
		TopWindowHelper.showTop(PageManager.getInstance().getTopActivity(), this, 0);
	}
	
	/**
	 * Null is allowed; a click then only hides the view.
	 */
	public void setUpdateOnClickListener(DialogInterface.OnClickListener listener) {
		this.updateListener = listener;
	}
	
	public void setIgnoreOnClickListener(DialogInterface.OnClickListener listener) {
		this.ignoreListener = listener;
	}
	
	/**
	 * Left gives focus to ignore and right to update; both keys are consumed even when forced,
	 * where only a redraw is posted. Enter is matched on any action other than down, so one press
	 * clicks once; other keys go to the superclass.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// the call key is consumed without any action
		if (event.getKeyCode() == KeyEvent.KEYCODE_CALL) {
			return true;
		}
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
				if (forceUpdate == false) {
					updateButton.setFocusStatus(false);
					ignoreButton.setFocusStatus(true);
				}
				postInvalidate();
				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
				if (forceUpdate == false) {
					ignoreButton.setFocusStatus(false);
					updateButton.setFocusStatus(true);
				}
				postInvalidate();
				return true;
			}
		} else {
			if (KeyUtil.getKeyCode(event) == KeyEvent.KEYCODE_ENTER) {
				// When forced the update button keeps focus, so the hidden ignore button is not
				// clicked this way.
				if (updateButton.getDrawFocus()) {
					updateButton.performClick();
				} else {
					ignoreButton.performClick();
				}
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Each constructor runs this: it inflates the layout into this view, finds the image and both
	 * buttons, sets their texts from ResManager, and installs the click handlers.
	 */
	private void initDecorLayout() {
		this.setFocusable(true);
		this.setTag(R.id.pop_cancle_flag, "1");
		LayoutInflater.from(getContext()).inflate(com.lib.common.R.layout.view_update_dialog, this, true);
		imageView = (FocusImageView) findViewById(com.lib.common.R.id.dialog_updateInfo_img);
		updateButton = (ShadowTextView) findViewById(com.lib.common.R.id.dialog_updateInfo_update);
		updateButton.setText(ResManager.getInstance().getString(com.lib.common.R.string.APP_UPDATE_NOW));
		ignoreButton = (ShadowTextView) findViewById(com.lib.common.R.id.dialog_updateInfo_ignore);
		ignoreButton.setText(ResManager.getInstance().getString(com.lib.common.R.string.APP_UPDATE_IGNORE));
		updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The view is removed before the listener runs, and the listener gets a null
				// dialog with 0 as the button index.
				TopWindowHelper.hideView(PageManager.getInstance().getTopActivity(), OtaUpdateDialog.this);
				if (updateListener != null) {
					updateListener.onClick(null, 0);
				}
			}
		});
		ignoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TopWindowHelper.hideView(PageManager.getInstance().getTopActivity(), OtaUpdateDialog.this);
				if (ignoreListener != null) {
					ignoreListener.onClick(null, 0);
				}
			}
		});
	}
}
