/*
 * Fixed-size text button on AbstractPlayRelativeLayout that paints its own background in
 * dispatchDraw, extended past its bounds by the focus padding. Focus gives the centred label bold,
 * white, shadowed text and shows the focus drawable from focusParams; losing focus undoes the text
 * changes. The background is painted in every state, focused or not.
 */
package com.hm.playsdk.viewModule.baseview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.hm.playsdk.R;
import com.hm.playsdk.resource.ColorPalette;
import com.hm.playsdk.resource.DrawableUtil;
import com.plugin.res.ResManager;

/**
 * Button whose background is drawn under the children using the focus padding, with bold and
 * shadowed text while focused.
 */
public class PlayFocusButton extends AbstractPlayRelativeLayout {

    private FocusTextView textView;
    private int normalTextColor =  ColorPalette.colorWhite80;//字体颜色
    private int focusTextColor =  ColorPalette.colorWhite;//字体颜色
    /**
     * Loaded in initBackground and drawn on every frame by dispatchDraw, so it has to be set
     * before the first draw.
     */
    private Drawable normalBackground;
    
    public PlayFocusButton(Context context) {
        super(context);
        initViews(context);
    }

    public PlayFocusButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PlayFocusButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * 初始化View
     */
    private void initViews(Context context){
    	setDrawFocusAboveContent(false);
    	setClipChildren(false);
    	setFocusable(true);
    	// Default size in scaled units; params passed when a parent adds the button take its
    	// place.
    	setLayoutParams(new LayoutParams(ScaleUtil.scale(360), ScaleUtil.scale(90)));
        textView = DrawableUtil.createTextView(context, normalTextColor, "", ScaleUtil.scale(36));
        // Not focusable, so focus, and with it the focus drawable, stays on the button and not on
        // the label.
        textView.setFocusable(false);
        textView.setGravity(Gravity.CENTER);
        LayoutParams labelParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        labelParams.topMargin = ScaleUtil.scale(4);
        addView(textView, labelParams);
        initBackground(context);
    }

    /**
     * 初始化两种状态的背景色和焦点状态的背景色
     */
    private void initBackground(Context context){
        // Focus drawable shown while focused; normalBackground below is drawn separately in
        // dispatchDraw.
        focusParams = new FocusParams(1.1f, 1.1f, 0, 1f, 15, 0);
        focusParams.setFocusDrawable(new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.playing_custom_button_btn_focused_kids)));
        setFocusParams(focusParams);
        // Padding in unscaled units that dispatchDraw scales; at a scale of 1, a 360 by 90 button
        // gets background bounds (-16, -6, 376, 126).
        setFocusPadding(16, 6, 16, 36);
        normalBackground = ResManager.getInstance().getDrawable(R.drawable.playing_custom_button_btn_normal_kids);
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
    	// The background is drawn before the children, so the label lies on top of it.
    	// A new Rect is created each frame; the bounds follow the current size and padding.
    	Rect bgRect = new Rect();
    	bgRect.left = 0 - ScaleUtil.scale(getPaddingRect().left);
    	bgRect.right = getWidth() + ScaleUtil.scale(getPaddingRect().right);
    	bgRect.top = 0 - ScaleUtil.scale(getPaddingRect().top);
    	bgRect.bottom = getHeight() + ScaleUtil.scale(getPaddingRect().bottom);
    	normalBackground.setBounds(bgRect);
    	normalBackground.draw(canvas);
    	super.dispatchDraw(canvas);
    }
    
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		if (gainFocus) {
			setBoldText(true);
			// Bold and shadow are set together on gain and both cleared on loss, so a refocused
			// label starts from the plain look.
			setTextShadow(true);
			textView.setTextColor(focusTextColor);
		} else {
			textView.setTextColor(normalTextColor);
			setBoldText(false);
			setTextShadow(false);
		}
	}

	/**
	 * 设置粗体字
	 */
	private void setBoldText(boolean isBold) {
		TextPaint tp = textView.getPaint();
		if (tp != null) {
			if (isBold) {
				tp.setFakeBoldText(true);
			} else {
				tp.setFakeBoldText(false);
			}
		}
	}
	
	private void setTextShadow(boolean textShadow) {
		if (textShadow) {
			// Shadow radius 1 and a downward offset of 4, both scaled, with no horizontal offset.
			textView.setShadowLayer(ScaleUtil.scale(1), 0, ScaleUtil.scale(4), ColorPalette.colorBlack8);
		} else {
			// A zero radius removes the shadow layer.
			textView.setShadowLayer(0, 0, 0, 0);
		}
	}

	public void setText(String text) {
		// Colour and boldness are left to focus changes.
		textView.setText(text);
	}
}
