/*
 * Inflated status strip that shows either a download speed with its unit label or a source
 * message, never both. showMessage switches between the two modes, and getProgressText reads back
 * the source message.
 */
package com.quadarix.baseCtrl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.quadarix.kids.R;

public class LiveProgressbar extends AbsoluteLayout {
	
	public LiveProgressbar(Context context) {
		super(context);
		initViews();
	}

	public LiveProgressbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public LiveProgressbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	
	TextView speedText, speedKbText, sourceText;
	
	private void initViews(){
		LayoutInflater li = LayoutInflater.from(getContext());
		View v = li.inflate(R.layout.view_live_progressbar, this, true);
		
		speedText =(TextView) v.findViewById(R.id.live_progressbar_speed);
		speedKbText =(TextView) v.findViewById(R.id.live_progressbar_speed_kb);
		sourceText =(TextView) v.findViewById(R.id.live_progressbar_source);

	}
	
	/**
	 * Type 1 selects speed mode and any other value selects source mode. Views for the other mode
	 * are hidden with GONE, so they take no space.
	 */
	public void showMessage(int type, String message) {
		if(type==1){
			speedText.setText(message);
			speedText.setVisibility(View.VISIBLE);
			speedKbText.setVisibility(View.VISIBLE);
			sourceText.setVisibility(View.GONE);
		}else{
			sourceText.setText(message);
			sourceText.setVisibility(View.VISIBLE);
			speedText.setVisibility(View.GONE);
			speedKbText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Returns the source line's text, which keeps its last value while speed mode is showing; a
	 * null text becomes "".
	 */
	public String getProgressText(){
		String text = (String) sourceText.getText();
		if(text==null||text.length()<0){
			text="";
		}
		return text;
	}
	
}
