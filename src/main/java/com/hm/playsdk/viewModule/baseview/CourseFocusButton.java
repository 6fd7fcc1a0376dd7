/*
 * Focusable button that inflates an icon and a text label and changes their look on focus. While
 * focused, the label turns bold and full white, the focused icon shows, and the unfocused
 * background is removed, so only the focus drawable from the focus params remains. Losing focus
 * restores all three. Icons change only after setIconRes has supplied positive resource ids.
 */
package com.hm.playsdk.viewModule.baseview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.hm.playsdk.R;
import com.hm.playsdk.resource.ColorPalette;
import com.plugin.res.ResManager;

public class CourseFocusButton extends FocusRelativeLayout {

	private View rootView;
    private FocusImageView iconView;
    private FocusTextView textView;
    private int normalTextColor =  ColorPalette.colorWhite80;//字体颜色
    private int focusTextColor =  ColorPalette.colorWhite;//字体颜色
    private Drawable normalBackground;
    /**
     * -1 means no icon has been set; onFocusChanged only swaps icons whose id is above zero.
     */
    private int normalIconRes = -1;
    private int focusIconRes = -1;
    
    public CourseFocusButton(Context context) {
        super(context);
        initViews(context);
    }

    public CourseFocusButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CourseFocusButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context){
    	setDrawFocusAboveContent(false);
    	setClipChildren(false);
    	setFocusable(true);
    	setClickable(true);
    	// Attaches view_course_button to this layout, so the findViewById lookups below find its
    	// image and text children.
    	rootView = ResManager.getInstance().inflate(R.layout.view_course_button, this, true);
    	iconView = (FocusImageView) findViewById(R.id.course_button_image);
    	textView = (FocusTextView) findViewById(R.id.course_button_text);
    	// Must run after the inflate, because it sets rootView's background.
    	initDrawables(context);
    }

    private void initDrawables(Context context){
        FocusParams fParams = new FocusParams(1.1f, 1.1f, 0, 1f, 15, 0);
        fParams.setFocusDrawable(new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.btn_exit_focused)));
        setFocusParams(fParams);
        setFocusPadding(24, 12, 24, 48);
        normalBackground = ResManager.getInstance().getDrawable(R.drawable.btn_exit_normal);
        rootView.setBackgroundDrawable(normalBackground);
    }

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		if (gainFocus) {
			setBoldText(true);
			textView.setTextColor(focusTextColor);
			if(focusIconRes > 0) {
				iconView.setImageResource(focusIconRes);
			}
			// Dropping the normal background keeps it from showing together with the focus
			// drawable; the else branch puts it back.
			rootView.setBackgroundDrawable(null);
		} else {
			textView.setTextColor(normalTextColor);
			setBoldText(false);
			if(normalIconRes > 0) {
				iconView.setImageResource(normalIconRes);
			}
			rootView.setBackgroundDrawable(normalBackground);
		}
	}

	/**
	 * 设置粗体字
	 */
	private void setBoldText(boolean isBold) {
		TextPaint tp = textView.getPaint();
		// Fake bold thickens the strokes through the paint without a bold typeface.
		if (tp != null) {
			if (isBold) {
				tp.setFakeBoldText(true);
			} else {
				tp.setFakeBoldText(false);
			}
		}
	}

	public void setText(String text) {
		textView.setText(text);
	}
	
	public void setIconRes(int normalResId, int focusResId) {
		normalIconRes = normalResId;
		focusIconRes = focusResId;
		// Shows the normal icon at once, even if the button is focused; the focused icon appears
		// on the next focus gain.
		iconView.setImageResource(normalIconRes);
	}

	public void setNoIcon(boolean isNoIcon) {
		if(isNoIcon) {
			// GONE removes the icon from layout, not just from view.
			iconView.setVisibility(GONE);
		} else {
			iconView.setVisibility(VISIBLE);
		}
	}
}
