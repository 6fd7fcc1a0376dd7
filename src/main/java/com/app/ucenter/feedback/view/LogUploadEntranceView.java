/*
 * Provides a single "start record" button panel: initViews inflates the layout, sets the button's
 * background and label, and attaches a click handler that reports the button's id to
 * viewClickListener.
 */
package com.app.ucenter.feedback.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.app.ucenter.R;
import com.app.ucenter.common.Callbacks;
import com.app.ucenter.view.widget.SettingCommonButton;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.plugin.res.ResManager;

public class LogUploadEntranceView extends FocusRelativeLayout {
	private SettingCommonButton logUploadBtn;
	/**
	 * May be null; clicks that happen before a listener is set are dropped.
	 */
	private Callbacks.IntCallback viewClickListener;

	public LogUploadEntranceView(Context context) {
		super(context);
		initViews();
	}

	public LogUploadEntranceView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	public LogUploadEntranceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public SettingCommonButton getLogUploadBtn() {
		return logUploadBtn;
	}

	public void setViewClickListener(Callbacks.IntCallback listener) {
		viewClickListener = listener;
	}

	private void initViews() {
		ResManager.getInstance().inflate(R.layout.view_feedback_check, this, true);
		logUploadBtn = (SettingCommonButton) findViewById(R.id.setting_feedback_start_record_btn);
		logUploadBtn.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.common_bg_list_normal));
		logUploadBtn.setData(ResManager.getInstance().getString(R.string.feedback_btn_start_record));
		logUploadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (viewClickListener != null) {
					// Sends the fixed layout id instead of v.getId(), which gives the same value
					// because the handler is attached only to this button.
					viewClickListener.onValue(R.id.setting_feedback_start_record_btn);
				}
			}
		});
	}
}
