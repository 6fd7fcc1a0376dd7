/*
 * A subtitle style editor panel made of four setting rows (size, position, color, thickness) and
 * an example text. setData stores a style, focuses the size row and applies the style to the
 * example text. Left/right keys move focus across the rows by index 0 to 3 through setFocus.
 * setFocus selects the focused row with the current style value and resets the other three.
 * Up/down keys go to the focused row, and BACK hands the style to the callback. For position, the
 * row's range and step come from the measured height of the example text.
 */
package com.quadarix.baseView.SubtitleSet;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.quadarix.data.SubtitleStyle;
import com.quadarix.helper.DimenUtil;
import com.quadarix.helper.LogUtil;
import com.quadarix.kids.R;

public class SubtitleSetView extends AbsoluteLayout {

	/**
	 * Fixed height used only for the lower limit of the bottom position range.
	 */
	private int viewHeight = 720;
	TextView exampleText;
	
	private SubtitleSetSigleControl positionControl;
	private SubtitleSetSigleControl colorControl;
	private SubtitleSetSigleControl sizeControl;
	private SubtitleSetSigleControl thicknessControl;
	
	// 当前被选中的设置
	private int focusIndex = -1;
	
	SubtitleStyle subtitleStyle;
	
	/**
	 * Titles are given in the order of indices 0 to 3 that getControl and setFocus use.
	 */
	private String[] controlTitles = {"字体大小","字体位置","字体颜色","字体粗细"};
	
	
	
	public SubtitleSetView(Context context) {
		super(context);
		initViews();
	}

	public SubtitleSetView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public SubtitleSetView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	private void initViews()
	{
		LayoutInflater.from(getContext()).inflate(R.layout.view_subtitle_view, this);

		sizeControl = (SubtitleSetSigleControl) findViewById(R.id.subtitle_view_control_size);
		positionControl = (SubtitleSetSigleControl) findViewById(R.id.subtitle_view_control_position);
		colorControl = (SubtitleSetSigleControl) findViewById(R.id.subtitle_view_control_color);
		thicknessControl = (SubtitleSetSigleControl) findViewById(R.id.subtitle_view_control_thickness);
		
		exampleText = (TextView) this.findViewById(R.id.sutitle_view_example_text);
		
		// controlListener is already set here: field initializers run before the constructor body,
		// even though the field is declared lower down.
		sizeControl.setTitle(controlTitles[0],controlListener);
		positionControl.setTitle(controlTitles[1],controlListener);
		colorControl.setTitle(controlTitles[2],controlListener);
		thicknessControl.setTitle(controlTitles[3],controlListener);
	}
	
	
	private SubtitleControlListener controlListener = new SubtitleControlHandler(this);
	
	private int topPartTopY;
	private int topPartBottomY;
	private int bottomPartTopY;
	private int bottomPartBottomY;
	
	/**
	 * The measure call is made on positionControl, but the result is the last measured height of
	 * exampleText.
	 */
	private int getTextSize()
	{
		int measuredWidth = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int measuredHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		positionControl.measure(measuredWidth, measuredHeight);
		return exampleText.getMeasuredHeight();
	}
	
	private void getViewH()
	{
		int measuredWidth = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int measuredHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		
		positionControl.measure(measuredWidth, measuredHeight);
		// With a text height of 40, the top range is 10 to 251 and the bottom range is 435 to 670;
		// the position row skips the gap between them.
		topPartTopY = 10;
		
		topPartBottomY = 291 - getTextSize();
		bottomPartTopY = 435;
		bottomPartBottomY = viewHeight - 10 - getTextSize();
		LogUtil.debug("TAG", "topPartTopY =" + topPartTopY+ " topPartBottomY " + topPartBottomY + " bottomPartTopY" + bottomPartTopY + " bottomPartbottomY =" + bottomPartBottomY);
	}
	
	/**
	 * An index outside 0 to 3 gives null. focusIndex is -1 until setData, so setData must run
	 * before up/down keys arrive.
	 */
	private SubtitleSetSigleControl getControl(int index)
	{
		SubtitleSetSigleControl control = null;
		switch(index)
		{
		case 0:
			control = sizeControl;
			break;
		case 1:
			control = positionControl;
			break;
		case 2:
			control = colorControl;
			break;
		case 3:
			control = thicknessControl;
			break;
		}
		return control;
	}
	
	private void setFocus(int index)
	{
		switch(index)
		{
		// Each case selects one row and resets the other three, so only one row looks focused.
		case 0:
			sizeControl.setSelection(index, this.subtitleStyle.size);
			positionControl.reset();
			colorControl.reset();
			thicknessControl.reset();
			break;
		case 1:
			// The range is recomputed on every focus so it follows the current text height, which
			// is also the step size.
			getViewH();
			
			// 步长为示例文字的高度
			positionControl.setRange(getTextSize(),
					topPartTopY,topPartBottomY,
					bottomPartTopY,bottomPartBottomY);
			
			positionControl.setSelection(index, subtitleStyle.position);
			sizeControl.reset();
			colorControl.reset();
			thicknessControl.reset();
			break;
		case 2:
			colorControl.setSelection(index,subtitleStyle.color);
			sizeControl.reset();
			positionControl.reset();
			thicknessControl.reset();
			break;
		case 3:
			thicknessControl.setSelection(index,subtitleStyle.weight);
			sizeControl.reset();
			positionControl.reset();
			colorControl.reset();
			break;
		}
	}
	
	
	
	
	
	
	/**
	 * y is in unscaled units and is converted by DimenUtil.scale; the text must sit in an
	 * AbsoluteLayout for this cast to hold.
	 */
	final void setexampleText(int y)
	{
		AbsoluteLayout.LayoutParams p = (LayoutParams) exampleText.getLayoutParams();
		p.y = DimenUtil.scale(y);
		exampleText.setLayoutParams(p);
	}
	
	
	private void applyStyle(SubtitleStyle subtitleStyle)
	{
		this.exampleText.setTextSize(subtitleStyle.size);
		this.setexampleText(subtitleStyle.position);
		// Only the grey color gets a white shadow; every other color clears the shadow.
		if(subtitleStyle.color == this.getResources().getColor(R.color.subtitle_contorl_example_grey))
		{
			exampleText.setShadowLayer(2.5F, 3F, 3F, Color.WHITE);
		}
		else
		{
			exampleText.setShadowLayer(0, 0, 0, Color.WHITE);
		}
		exampleText.setTextColor(subtitleStyle.color);
		
		
		// Weight 0 gives normal and 1 gives bold; any other weight leaves the typeface as it is.
		if( subtitleStyle.weight == 0)
		{
			exampleText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		}
		else if(subtitleStyle.weight == 1)
		{
			exampleText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		}
	}
	
	
	public void setData(SubtitleStyle subtitleStyle) {
		// The style must be stored before setFocus, which reads it; applyStyle then draws it on
		// the example text.
		this.subtitleStyle = subtitleStyle;
		//显示第一个控件的焦点(两个箭头都显示)
		focusIndex = 0;
		setFocus(focusIndex);
		getViewH();
		applyStyle(subtitleStyle);
	}
	
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean handled = true;
		// Any key-down passes this check, and up/down pass in every action, so up/down key-up
		// events reach the row and restore its arrows, while left, right and BACK act only on key
		// down.
		if(event.getAction() == KeyEvent.ACTION_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN)
		{
			switch(event.getKeyCode())
			{
			case KeyEvent.KEYCODE_BACK:
				
				if(callback != null)
					callback.onStyleSet(subtitleStyle);
				
				break;
				
			case KeyEvent.KEYCODE_DPAD_LEFT:

				if(focusIndex == 3)
				{
					focusIndex = 2;
				}
				else if(focusIndex == 2)
				{
					focusIndex = 1;
				}
				else if(focusIndex == 1)
				{
					focusIndex = 0;
				}
				setFocus(focusIndex);
				
				return handled;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if(focusIndex == 0)
				{
					focusIndex = 1;
				}
				else if(focusIndex == 1)
				{
					focusIndex = 2;
				}
				else if(focusIndex == 2)
				{
					focusIndex = 3;
				}
				setFocus(focusIndex);
				
				return handled;
			case KeyEvent.KEYCODE_DPAD_UP:
				// Returns the row's result, which is always false.
				return getControl(focusIndex).dispatchKeyEvent(event);
			case KeyEvent.KEYCODE_DPAD_DOWN:
				return getControl(focusIndex).dispatchKeyEvent(event);
					
			default:
				break;
			}
			// BACK and any other key that passed the check end here as unhandled.
			handled = false;
		}
		return handled;
	}


	private SubtitleSetCallback callback;
	
	public void setCallBack(SubtitleSetCallback callback)
	{
		this.callback = callback;
	}
}
