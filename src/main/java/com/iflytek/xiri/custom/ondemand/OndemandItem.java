/*
 * Builds a LinearLayout holding a FrameLayout holding a Button, gives the button a background that
 * depends on focus, and binds one click handler to both the button and the row. setContent stores
 * the JSON that the handler reads later and updates the label.
 */
package com.iflytek.xiri.custom.ondemand;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.iflytek.xiri.app.manager.VideoManager;
import com.iflytek.xiri.utility.XiriUtil;

import org.json.JSONObject;

/**
 * One result tile of the on-demand search: a focusable button (inside a frame, inside this row
 * cell) that shows the video's name and, when clicked, asks the chosen app to open the video.
 */
public class OndemandItem extends LinearLayout {
	private final Button mButton;
	private JSONObject mContent;

	public OndemandItem(Context context) {
		super(context);
		FrameLayout frame = new FrameLayout(context);
		mButton = new Button(context);
		mButton.setTextColor(Color.WHITE);
		mButton.setTextSize(XiriUtil.sp2px(context, 14));
		mButton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		StateListDrawable bg = new StateListDrawable();
		// The focused state is added first because StateListDrawable picks the first entry that
		// matches; the empty state set matches anything, so it must stay last.
		bg.addState(new int[] { android.R.attr.state_focused }, new ColorDrawable(0xFF2E7DD7));
		bg.addState(new int[0], new ColorDrawable(0xFF394150));
		mButton.setBackgroundDrawable(bg);
		OnClickListener open = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks before setContent, or after setContent(null), do nothing; a missing
				// "extends" field is passed on as an empty string.
				if (mContent != null)
					VideoManager.callDetail(mContent.optString("extends", ""));
			}
		};
		mButton.setOnClickListener(open);
		setOnClickListener(open);
		frame.addView(mButton, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(frame, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** null clears the tile. */
	public void setContent(JSONObject content) {
		mContent = content;
		mButton.setText(content == null ? "" : content.optString("name", ""));
	}

	public Button getButton() {
		return mButton;
	}
}
