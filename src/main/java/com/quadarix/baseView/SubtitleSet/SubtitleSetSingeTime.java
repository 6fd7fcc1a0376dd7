/*
 * A subtitle timing row that changes a delay in half-second steps with left/right keys and shows
 * it as text. setDate seeds the value and the focused look. dispatchKeyEvent changes the value on
 * key down and restores the arrow images on key up. On BACK it passes the value to the callback
 * set by setCallBack. updateDelayText hides the arrow at whichever limit, 20 or -20, has been
 * reached and formats the label.
 */
package com.quadarix.baseView.SubtitleSet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadarix.helper.LogUtil;
import com.quadarix.kids.R;

public class SubtitleSetSingeTime extends AbsoluteLayout {
	
	
	/**
	 * Positive values are labelled as a delay and negative values as an advance, each with an S
	 * suffix.
	 */
	private float delay = 0;
	
	private TextView valueText;
	private ImageView rightArrow;
	private ImageView leftArrow;
	
	private ImageView icon;
	
	private SubtitleTimeListener callback;

	public SubtitleSetSingeTime(Context context) {
		super(context);
		initViews();
	}

	public SubtitleSetSingeTime(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public SubtitleSetSingeTime(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}
	
	public void setCallBack(SubtitleTimeListener callback)
	{
		this.callback = callback;
	}
	
	
	private void initViews()
	{
		LayoutInflater.from(getContext()).inflate(R.layout.view_set_subtitle_time, this);
		
		leftArrow = (ImageView) this.findViewById(R.id.subtitle_time_left);
		rightArrow =(ImageView) this.findViewById(R.id.subtitle_time_right);
		valueText = (TextView) this.findViewById(R.id.subtitle_time_text);
		
		icon = (ImageView) this.findViewById(R.id.subtitle_time_image);
	}
	
	public void setDate(float delay)
	{	
		LogUtil.debug("subtitleView", "---setData---time:" + delay);
		this.leftArrow.setImageResource(R.drawable.subtitle_time_left_n);
		this.rightArrow.setImageResource(R.drawable.subtitle_time_right_n);
		
		this.icon.setImageResource(R.drawable.subtitle_control_f);
		
		this.delay = delay;
		updateDelayText(this.delay);
	}
	
	
	private void updateDelayText(float delay)
	{
		// Zero and positive values share this branch; only exactly 20 hides the right arrow.
		if(delay >= 0)
		{
			if(delay == 20)
			{
				rightArrow.setVisibility(View.INVISIBLE);
			}
			else
			{
				if(leftArrow.getVisibility() == View.INVISIBLE)
				{
					leftArrow.setVisibility(View.VISIBLE);
				}
				if(rightArrow.getVisibility() == View.INVISIBLE)
				{
					rightArrow.setVisibility(View.VISIBLE);
				}
			}
			
			if(delay == 0)
			{
				// Float concatenation makes zero show as "0.0S".
				valueText.setText(delay + "S");
			}
			else if(delay == 20)
			{
				// The int cast shows 20 as "20S" rather than "20.0S".
				valueText.setText("延迟 " + (int)delay+ "S");
			}
			else
			{
				valueText.setText("延迟 " + delay + "S");
			}
		}
		else
		{
			// The negative side mirrors the positive one: exactly -20 hides the left arrow, and
			// the label shows the magnitude, so -1.5 becomes "提前 1.5S".
			if(delay == -20)
			{
				leftArrow.setVisibility(View.INVISIBLE);
			}
			else
			{
				if(leftArrow.getVisibility() == View.INVISIBLE)
				{
					leftArrow.setVisibility(View.VISIBLE);
				}
				if(rightArrow.getVisibility() == View.INVISIBLE)
				{
					rightArrow.setVisibility(View.VISIBLE);
				}
			}
			
			if(delay == -20)
			{
				valueText.setText("提前 " + (int)(-delay) + "S");
			}
			else
			{
				valueText.setText("提前 " + (-delay) + "S");
			}
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean handled = true;
		
		switch(event.getKeyCode())
		{
		case KeyEvent.KEYCODE_DPAD_LEFT:
			if(event.getAction() == KeyEvent.ACTION_DOWN)
			{
				this.leftArrow.setImageResource(R.drawable.subtitle_time_left_f);
		
				
				// At or below -20 the value is pinned to -20; otherwise 0.5 is subtracted, so
				// -19.5 becomes exactly -20.0. Halves are exact in binary floats, so the == checks
				// in updateDelayText match.
				if(delay <= -20)
				{
					delay = -20;
				}
				else
				{
					delay -= 0.5;
				}
				
				updateDelayText(delay);
				
			}
			else if(event.getAction() == KeyEvent.ACTION_UP)
			{
				this.leftArrow.setImageResource(R.drawable.subtitle_time_left_n);
			}
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if(event.getAction() == KeyEvent.ACTION_DOWN)
			{
				this.rightArrow.setImageResource(R.drawable.subtitle_time_right_f);
				
				

				// Mirror of the left clamp: 19.5 becomes 20.0, which hides the right arrow.
				if(delay >= 20)
				{
					delay = 20;
				}
				else
				{
					delay += 0.5;
				}
				
				updateDelayText(delay);
				
			}
			else if(event.getAction() == KeyEvent.ACTION_UP)
			{
				this.rightArrow.setImageResource(R.drawable.subtitle_time_right_n);
			}
			break;
			
			
			
		// The action is not checked here, so both the down and the up event of BACK call
		// onTimeSet.
		case KeyEvent.KEYCODE_BACK:
			
			if(callback != null)
				callback.onTimeSet(delay);
			
			break;
			
		default:
			// Other keys are reported as unhandled.
			handled = false;
			break;
		}
		return handled;
	}
	
	
}
