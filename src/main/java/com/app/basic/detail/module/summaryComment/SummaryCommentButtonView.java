/*
 * Draws a focusable text button with a centred label over a background drawable. initViews builds
 * the label and sets the focus look: a 1.1 scale and its own focus drawable, painted below the
 * content. dispatchDraw paints the background on every pass before the label. onFocusChanged
 * switches the label between white bold and the white_60 colour in normal weight. The button wraps
 * its label but never shrinks below 182 by 64 scaled pixels.
 */
package com.app.basic.detail.module.summaryComment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.app.basic.R;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.plugin.res.ResManager;

public class SummaryCommentButtonView extends FocusRelativeLayout {
    /**
     * Scaled once, when the class is initialised, and shared by every instance.
     */
    private static final int buttonMinWidth = ScaleUtil.scale(182);
    private static final int buttonMinHeight = ScaleUtil.scale(64);

    private FocusTextView textView;

    private Drawable bgDrawable;


    public SummaryCommentButtonView(Context context) {
        super(context);
        initViews();
    }

    public SummaryCommentButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public SummaryCommentButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        setClipChildren(false);
        // Wrap-content params are only a default; a parent that adds this view with its own params
        // replaces them.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        LayoutParams textLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centring the wrap-content label keeps short text in the middle of a button held at its
        // minimum size.
        textLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        textView = new FocusTextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(28.0f));
        textView.setTextColor(ResManager.getInstance().getColor(R.color.white_60));
        addView(textView, textLayoutParams);

        setFocusable(true);
        setDrawFocusAboveContent(false);
        // mFocusParams is a field inherited from the base class. The params are set before
        // setFocusPadding, the same order CommentItemView follows.
        mFocusParams = new FocusParams(1.1f, 1.1f, 0.0f, 1.0f);
        FocusDrawable focusDrawable = new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.custom_button_btn_focused));
        mFocusParams.setFocusDrawable(focusDrawable);
        setFocusParams(mFocusParams);
        setFocusPadding(ScaleUtil.scale(16), ScaleUtil.scale(5), ScaleUtil.scale(16), ScaleUtil.scale(36));

        // Not passed to setBackground; dispatchDraw paints it itself, with bounds stretched past
        // the view by the focus padding.
        bgDrawable = ResManager.getInstance().getDrawable(R.drawable.custom_button_btn_normal);
        setMinimumWidth(buttonMinWidth);
        setMinimumHeight(buttonMinHeight);
    }

    /**
     * The background is drawn before the children, so the text stays on top of it. Its bounds
     * extend past the view by the focus padding, for example 16 left and right, so it lines up
     * with the focus drawable.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // the normal background covers the view plus its focus padding
        Rect mPaddingRect = new Rect();
        mPaddingRect.left = 0 - getPaddingRect().left;
        mPaddingRect.right = getWidth() + getPaddingRect().right;
        mPaddingRect.top = 0 - getPaddingRect().top;
        mPaddingRect.bottom = getHeight() + getPaddingRect().bottom;
        bgDrawable.setBounds(mPaddingRect);
        bgDrawable.draw(canvas);
        super.dispatchDraw(canvas);
    }

    /**
     * Only the label changes; wrap-content and the minimum size let the button fit it.
     */
    public void setBtnText(String text) {
        textView.setText(text);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Focus switches the label to white bold. Losing focus goes back to white_60 in normal
        // weight, the state initViews starts in.
        if (focused) {
            textView.setTextColor(ResManager.getInstance().getColor(R.color.white));
            textView.setTypeface(null, Typeface.BOLD);
        } else {
            textView.setTextColor(ResManager.getInstance().getColor(R.color.white_60));
            textView.setTypeface(null, Typeface.NORMAL);
        }


    }
}
