/*
 * Help entry made of an icon and a label. setData fills the label and resets the icon to its
 * normal image, and setViewFocus swaps the icon and text colour between the selected and normal
 * looks.
 */
package com.quadarix.baseView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadarix.kids.R;

public class HelpBaseView extends AbsoluteLayout {

	private ImageView icon;
	private TextView text;
	
	public HelpBaseView(Context context) {
        super(context);
        initViews();
	}
	
	public HelpBaseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}
	
	public HelpBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	
	private void initViews(){
		LayoutInflater li = LayoutInflater.from(getContext());
        // Inflating with this as root attaches the layout, so findViewById on this view finds its
        // children.
        li.inflate(R.layout.view_feedback_help, this);
        
        icon = (ImageView)findViewById(R.id.view_help_image);
        text = (TextView)findViewById(R.id.view_help_text);
	}
	
	/**
	 * The text colour is left as set by the last setViewFocus call.
	 */
	public void setData(String textValue) {
		icon.setImageResource(R.drawable.common_icon_help_normal);
		text.setText(textValue);
	}
	
	public void setViewFocus(boolean isFocused){
		
		if(isFocused){
			icon.setImageResource(R.drawable.common_icon_help_selected);
			text.setTextColor(getResources().getColor(R.color.color_home_title));
		}
		else{
			icon.setImageResource(R.drawable.common_icon_help_normal);
			text.setTextColor(getResources().getColor(R.color.feedback_page_time_help));
		}
	}
	
}
