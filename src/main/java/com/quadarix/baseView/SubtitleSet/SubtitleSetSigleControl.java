/*
 * A single subtitle-setting row with a title, an icon and up/down arrows that lets D-pad keys step
 * through one setting. setSelection puts it into one of four modes and seeds it. For size, color
 * and thickness the seed is an index into a fixed option list; for position it is a free integer
 * kept in currentValue. dispatchKeyEvent sends up/down keys to an index handler or a value
 * handler. On key down the new index or value is reported to the listener through setEvent and
 * notifySelected; on key up the arrows are refreshed through setFocus. setTitle supplies the
 * listener, and setRange must run before position mode.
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

import com.quadarix.kids.R;

import java.util.ArrayList;

public class SubtitleSetSigleControl extends AbsoluteLayout {
	private TextView titleText;
	private ImageView upArrow;
	private ImageView downArrow;


	private ImageView icon;

	
	// 当前选中项在列表中的index
	private int focusIndex = -1;
	// 0:大小 1:位置 2:颜色 3:粗细
	private int mode ;
	

	
	// 一旦选中，则用此方法处理回调
	private void setEvent(int i)
	{
		// i is an index in modes 0, 2 and 3. A negative index, meaning indexOf found no match,
		// sends nothing. Mode 1 ignores i and reports currentValue.
		switch(mode)
		{
		case 0:
		case 2:
			if(i >= 0)
				notifySelected(mode,i);
			break;
		case 1:
			notifySelected(mode,currentValue);
			break;
		case 3:
			if(i >= 0)
				notifySelected(mode,i);
			break;
		default:
			break;
		}
	}	
	
	// 一旦改变，则用此函数处理界面
	private void setFocus(int i)
	{
		// Sets the arrows from the index for the three-entry size and color lists, from the bounds
		// for position, and from the two thickness states.
		switch(mode)
		{
		case 0:
		case 2:
			setArrowByIndex(i);
			break;
		case 1:
			updateArrowByValue(currentValue);
			break;
		case 3:
			showArrow(i);
			break;
		default:
			break;
		}
	}
	
	/*
	 * 线条粗细，单独处理
	 */
	private void showArrow(int i)
	{
		// With two thickness options, index 0 shows only the down arrow and index 1 only the up
		// arrow; any other value leaves both arrows as they are.
		switch(i)
		{
		case 0:
			downArrow.setVisibility(View.VISIBLE);
			upArrow.setVisibility(View.INVISIBLE);
			break;
		case 1:
			upArrow.setVisibility(View.VISIBLE);
			downArrow.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}
	
	public SubtitleSetSigleControl(Context context) {
		super(context);
		initViews();
		
	}

	public SubtitleSetSigleControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public SubtitleSetSigleControl(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initViews();
		
	}
	
	
	/**
	 * Position-mode range, set by setRange; currentValue is the position being edited and is
	 * seeded by setSelection(1, value).
	 */
	private int step;
	private int lowerBound;
	private int middleValue;
	private int upperBound;
	private int upperMiddleValue;
	private int currentValue;
	
	private ArrayList sizeOptions;
	private ArrayList colorOptions;
	private ArrayList thicknessOptions;
	
	
	private void initOptions()
	{
		// Sizes are boxed Integers, so indexOf in setSelection matches by value; a size that is
		// not in the list gives -1.
		sizeOptions = new ArrayList();
		sizeOptions.add(26);
		sizeOptions.add(32);
		sizeOptions.add(38);
		
		colorOptions = new ArrayList();
		// Colors are resolved from resources to int values and compared with the color passed to
		// setSelection.
		colorOptions.add(this.getResources().getColor(R.color.subtitle_contorl_example_grey));
		colorOptions.add(this.getResources().getColor(R.color.subtitle_contorl_example_gold));
		colorOptions.add(this.getResources().getColor(R.color.subtitle_contorl_text_f));
		
		thicknessOptions = new ArrayList();
		thicknessOptions.add(0);
		thicknessOptions.add(1);
		
	}
	
	// 设置滑动范围，step为步长，middleValue与upperMiddleValue之间的值会被跳过
	public void setRange(int step,int lower,int middleValue,int upperMiddleValue,int upper)
	{
		// The stepping in handleKeyValue relies on lower < middleValue < upperMiddleValue < upper;
		// nothing here checks that order.
		this.step = step;
		this.lowerBound = lower;
		this.middleValue = middleValue;
		this.upperBound = upper;
		this.upperMiddleValue = upperMiddleValue;
	}
	

	
	private void updateArrowByValue(int currentValue)
	{
		// Only the last branch shows both arrows again, so an arrow hidden at one limit comes back
		// only once the value is strictly between the bounds.
		if(currentValue >= upperBound)
		{
			downArrow.setVisibility(View.INVISIBLE);
		}
		else if(currentValue <= lowerBound)
		{
			upArrow.setVisibility(View.INVISIBLE);
		}
		else
		{
			upArrow.setVisibility(View.VISIBLE);
			downArrow.setVisibility(View.VISIBLE);
		}
	}
	
	private void setArrowByIndex(int currentIndex)
	{
		// For a three-entry list, index 0 hides the up arrow, index 2 hides the down arrow and
		// index 1 shows both; -1 leaves them unchanged.
		switch(currentIndex)
		{
		case 0:
			upArrow.setVisibility(View.INVISIBLE);
			break;
		case 1:
			if(downArrow.getVisibility() == View.INVISIBLE){
				downArrow.setVisibility(View.VISIBLE);
			}
			
			if(upArrow.getVisibility() == View.INVISIBLE)
			{
				upArrow.setVisibility(View.VISIBLE);
			}
			break;
		case 2:
			downArrow.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Unfocused look, applied by the parent panel to every row except the focused one.
	 */
	public void reset()
	{
		// 把两个箭头设为不可见
		upArrow.setVisibility(View.INVISIBLE);
		downArrow.setVisibility(View.INVISIBLE);
		
		// 字体设为未选中的颜色
		titleText.setTextColor(this.getResources().getColor(R.color.subtitle_contorl_text_n));
		
		// 按钮也设为未选中的状态
		icon.setImageResource(R.drawable.subtitle_control_n);
	}
	
	
	public void setTitle(String string, SubtitleControlListener listener)
	{
		// 把监听器也保存起来
		this.listener = listener;
		
		// A null or empty title keeps the layout's own text; in either case focusIndex becomes 1,
		// the middle of a three-option list.
		if(string != null && !"".equals(string))
		{
			titleText.setText(string);
			titleText.setTextColor(this.getResources().getColor(R.color.subtitle_contorl_text_n));
		}
		focusIndex = 1;
	}
	
	private SubtitleControlListener listener;
	
	public void setSelection(int mode,int current)
	{
		// The mode is stored first because setFocus and later key dispatch both switch on it.
		this.mode = mode;
		// 把两个箭头设为可见
		if(upArrow.getVisibility() == View.INVISIBLE)
			upArrow.setVisibility(View.VISIBLE);
		if(downArrow.getVisibility() == View.INVISIBLE)
			downArrow.setVisibility(View.VISIBLE);
		
		this.upArrow.setBackgroundResource(R.drawable.subtitle_control_up_n);
		this.downArrow.setBackgroundResource(R.drawable.subtitle_control_down_n);
				
		titleText.setTextColor(this.getResources().getColor(R.color.subtitle_contorl_text_f));
		icon.setImageResource(R.drawable.subtitle_control_f);
		if(mode == 0)
		{
			// For example, setSelection(0, 32) gives focusIndex 1, so both arrows stay visible.
			this.focusIndex = sizeOptions.indexOf(current);
			setFocus(focusIndex);
		}
		else if(mode == 1)
		{
			this.currentValue = current;
			// In mode 1, setFocus ignores its argument and reads currentValue.
			setFocus(currentValue);
		}
		else if(mode == 2)
		{
			focusIndex = colorOptions.indexOf(current);
			setFocus(focusIndex);
		}
		else if(mode == 3)
		{
			focusIndex = thicknessOptions.indexOf(current);
			setFocus(focusIndex);
		}
	}
	
	
	private boolean handleKeyValue(KeyEvent event)
	{
		boolean handled = true;
		switch(event.getKeyCode())
		{
		case KeyEvent.KEYCODE_DPAD_UP:
			if(event.getAction() == KeyEvent.ACTION_DOWN)
			{
				upArrow.setBackgroundResource(R.drawable.subtitle_control_up_f);
				
				// Up lowers the value. With step 40, lower 10, middle 251, upperMiddle 435 and
				// upper 670: 475 goes to 435, 435 jumps to 251, 470 would land at 430 inside the
				// gap so it goes to 435, and 40 clamps to 10.
				if(currentValue - step <= lowerBound)
				{
					currentValue = lowerBound;
				}
				else if(currentValue == upperMiddleValue)
				{
					currentValue = middleValue;
				}
				else if((currentValue - step < upperMiddleValue) && (currentValue - step > middleValue))
				{
					currentValue = upperMiddleValue;
				}
				else
				{
					currentValue = currentValue-step;
				}
				// The value is reported on key down; the arrow images are refreshed only on key
				// up.
				setEvent(currentValue);
			}
			else if(event.getAction() == KeyEvent.ACTION_UP)
			{
				upArrow.setBackgroundResource(R.drawable.subtitle_control_up_n);
				setFocus(currentValue);
			}
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if(event.getAction() == KeyEvent.ACTION_DOWN)
			{
				downArrow.setBackgroundResource(R.drawable.subtitle_control_down_f);
				
				// Down raises the value, mirroring up: 251 jumps to 435, 240 would land at 280
				// inside the gap so it goes to 251, and anything that reaches the upper bound
				// clamps to it.
				if(currentValue + step >= upperBound)
				{
					currentValue = upperBound;
				}
				else if(currentValue == middleValue)
				{
					currentValue = upperMiddleValue;
				}
				else if((currentValue + step > middleValue) && (currentValue + step < upperMiddleValue))
				{
					currentValue = middleValue;
				}
				else
				{
					currentValue = currentValue+step;
				}
			
				setEvent(currentValue);
			}
			else if(event.getAction() == KeyEvent.ACTION_UP)
			{
				downArrow.setBackgroundResource(R.drawable.subtitle_control_down_n);
				setFocus(currentValue);
			}
			break;
		default:
			handled = false;
		}
		
		return handled;
	}
	
	private boolean handleKeyOption(KeyEvent event)
	{
		boolean handled = true;
		switch(event.getKeyCode())
		{
		case KeyEvent.KEYCODE_DPAD_UP:
			if(event.getAction() == KeyEvent.ACTION_DOWN)
			{
				this.upArrow.setBackgroundResource(R.drawable.subtitle_control_up_f);
				// The index moves only within 0 to 2. At 0, up stays at 0 and is reported again;
				// -1 stays -1 and sends nothing.
				if(focusIndex == 1)
				{
					focusIndex = 0;
				}
				else if(focusIndex == 2)
				{
					focusIndex = 1;
				}
				setEvent(focusIndex);
			}
			else if(event.getAction() == KeyEvent.ACTION_UP)
			{
				this.upArrow.setBackgroundResource(R.drawable.subtitle_control_up_n);
				setFocus(focusIndex);
			}
			break;
			
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if(event.getAction() == KeyEvent.ACTION_DOWN)
			{
				this.downArrow.setBackgroundResource(R.drawable.subtitle_control_down_f);

				if(focusIndex == 0)
				{
					focusIndex = 1;
				}
				else if(focusIndex == 1)
				{
					focusIndex = 2;
				}
				
				setEvent(focusIndex);
			}
			else if(event.getAction() == KeyEvent.ACTION_UP)
			{
				this.downArrow.setBackgroundResource(R.drawable.subtitle_control_down_n);
				setFocus(focusIndex);
			}
			break;
		default:
			handled = false;
		}
		
		return handled;
	}
	
	private boolean handleKeyList(KeyEvent event)
	{
		boolean handled = true;
		switch(event.getKeyCode())
		{
		case KeyEvent.KEYCODE_DPAD_UP:
			if(event.getAction() == KeyEvent.ACTION_DOWN)
			{
				this.upArrow.setBackgroundResource(R.drawable.subtitle_control_up_f);
				// The two-entry thickness list moves only between 0 and 1.
				if(focusIndex == 1)
				{
					focusIndex = 0;
				}
				setEvent(focusIndex);
			}
			else if(event.getAction() == KeyEvent.ACTION_UP)
			{
				this.upArrow.setBackgroundResource(R.drawable.subtitle_control_up_n);
				setFocus(focusIndex);
			}
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if(event.getAction() == KeyEvent.ACTION_DOWN)
			{
				this.downArrow.setBackgroundResource(R.drawable.subtitle_control_down_f);
				if(focusIndex == 0)
				{
					focusIndex = 1;
				}
				
				setEvent(focusIndex);
			}
			else if(event.getAction() == KeyEvent.ACTION_UP)
			{
				this.downArrow.setBackgroundResource(R.drawable.subtitle_control_down_n);
				setFocus(focusIndex);
			}
			break;
		default:
			handled = false;
		}
		
		return handled;
	}

	
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		
		// 键盘指令传到重置过focus的view中
		if(mode == 0
				|| mode == 2)
		{
			// Size and color share the three-option handler, position uses the value handler, and
			// thickness uses the two-entry handler.
			handleKeyOption(event);
		}
		else if(mode == 1)
		{
			handleKeyValue(event);
		}
		else if(mode == 3)
		{
			handleKeyList(event);
		}
	
		// Returns false in every mode, so a caller that passes this result on reports the key as
		// unhandled.
		return false;
	}
	
	private void notifySelected(int mode,int i)
	{
		// Turns an index back into an option value; for example, mode 0 with index 2 reports size
		// 38.
		switch(mode)
		{
		case 0:

			if(listener != null)
			{
				listener.onSelected(mode, (Integer) sizeOptions.get(i));
			}
			
			break;
		case 1:
			
			if(listener != null)
			{
				listener.onSelected(mode, currentValue);
			}
			
			break;
		case 2:
			
			if(listener != null)
			{
				listener.onSelected(mode, (Integer) this.colorOptions.get(i));
			}
			
			break;

		case 3:
			
			if(listener != null)
			{
				listener.onSelected(mode, (Integer) thicknessOptions.get(i));
			}
			break;	
			
		default:
			break;
		}
	}
	
	
	private void initViews()
	{
		// The views and the option lists are set up at construction, before setTitle or
		// setSelection can use them.
		LayoutInflater.from(getContext()).inflate(R.layout.view_set_subtitle, this);
		
		upArrow = (ImageView) this.findViewById(R.id.subtitle_control_up);
		titleText = (TextView) this.findViewById(R.id.subtitle_control_text);
		downArrow = (ImageView) this.findViewById(R.id.subtitle_control_down);
		
		icon = (ImageView) this.findViewById(R.id.subtitle_control_image);
		icon.setImageResource(R.drawable.subtitle_control_n);
		
		initOptions();
		
	}
	
	
}
