/*
 * Builds a right-aligned text bubble for the user's words and tracks whether it is currently added
 * to a DialogContainer. showStart adds it and hide removes it, both guarded by visible, so
 * repeated calls never add or remove it twice. showRecognizing and showRetry change the text only
 * while it is shown, whereas showText and addText change it at any time.
 */
package com.iflytek.innerxiriview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.xiri.utility.NinePatchUtils;
import com.iflytek.xiri.utility.XiriUtil;

public class UserItem extends FrameLayout {

	private TextView questionText;

	/**
	 * True between showStart adding the view and hide removing it.
	 */
	private boolean visible = false;

	public void addText(String text){
		// Appends to the current text instead of replacing it.
		questionText.setText(questionText.getText()+text);
	}


	public String getText(){
		return questionText.getText().toString();
	}

	public void hide(DialogContainer dialogContainer){
		if(visible){
			dialogContainer.removeMyView(this, 3, false);
			visible = false;
		}
	}


	public void showRecognizing(){
		if(visible){
			showText("识别中...");
		}
	}


	public void showRetry(int i){
		if(visible){
			showText("正在重试("+i+")...");
		}
	}


	public void showStart(DialogContainer dialogContainer){
		// The text resets to the waiting prompt on every call, even when the item is already
		// shown.
		showText("请稍候");
		if(!visible){
			visible = true;
			dialogContainer.addMyView(this, true, 1, false,null);
		}
	}

	public void showText(String text){
		questionText.setVisibility(View.VISIBLE);
		questionText.setText(text);
	}




	public UserItem(Context context) {
		super(context, null);
		RelativeLayout userLayout = new RelativeLayout(context);
		userLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		userLayout.setPadding(XiriUtil.dp2px(context, 10), 0, XiriUtil.dp2px(context, 18), 0);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
		params.topMargin = XiriUtil.dp2px(context, 16);


		questionText = new TextView(context);
		// If the nine-patch background fails to load, the error is printed and the text is shown
		// without it.
		try {
			questionText.setBackgroundDrawable(NinePatchUtils.decodeDrawableFromAsset(context,
					"no5_usr_text.9.png"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		questionText.setPadding(XiriUtil.dp2px(context, 10), 0, XiriUtil.dp2px(context, 20), 0);
		questionText.setTextColor(Color.BLACK);
		questionText.setText("请说话");
		questionText.setTextSize(XiriUtil.sp2px(context, 24));
		questionText.setGravity(Gravity.CENTER_VERTICAL);
		userLayout.addView(questionText,params);
		addView(userLayout);
	}

}
