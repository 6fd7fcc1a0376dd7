/*
 * A focusable title button that paints its own normal background while unfocused and uses a focus
 * drawable from its focus params when focused. Each constructor runs initView, which inflates the
 * title layout and sets up focus drawing. onFocusChanged records focus state in the focused field,
 * which dispatchDraw reads on the next draw, and it also switches the title's text color.
 */
package com.app.basic.vod.menu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.app.basic.R;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.plugin.res.ResManager;

public class FocusButtonView extends FocusRelativeLayout{
    private FocusTextView titleView;
    /**
     * Per-side margin (left, top, right, bottom) given to setFocusPadding; the bottom margin is
     * the largest.
     */
    private Rect focusPadding = new Rect(16 , 6 , 16 , 36);
    private Rect backgroundBounds = new Rect();
    private Drawable normalBackground;
    /**
     * Copy of the last onFocusChanged result, so that dispatchDraw can choose whether to paint
     * normalBackground.
     */
    private boolean focused;

    public FocusButtonView(Context context) {
        super(context);
        initView();
    }

    public FocusButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FocusButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        setFocusable(true);
        setClipChildren(false);
        setClipToPadding(false);
        setBackgroundColor(Color.parseColor("#16ffffff"));
        // The layout is attached to this view, so findViewById on the next line can find the
        // title.
        ResManager.getInstance().inflate(R.layout.vod_focus_button_view , this , true);

        titleView = (FocusTextView) findViewById(R.id.vod_focus_button_title);

        FocusDrawable focusDrawable = new FocusDrawable(ResManager.getInstance().getDrawable(com.lib.common.R.drawable.custom_button_btn_focused));;

        setFocusable(true);
        setDrawFocusAboveContent(false);
        // The focus frame drawable is carried inside mFocusParams, so setFocusDrawable must run
        // before setFocusParams hands the params to the base layout.
        mFocusParams = new FocusParams(1.1f , 1.1f ,
                0f , 1.0f);
        mFocusParams.setFocusDrawable(focusDrawable);
        setFocusParams(mFocusParams);
        setFocusPadding(focusPadding);

        normalBackground = ResManager.getInstance().getDrawable(com.lib.common.R.drawable.custom_button_btn_normal);

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The background is drawn before super.dispatchDraw so the title stays on top. Its bounds
        // extend past the view by the scaled padding rect on each side; a left padding of 16 gives
        // left = -scale(16), and right = width + scale(right padding).
        if(!focused){
            backgroundBounds.left = 0 - ScaleUtil.scale(getPaddingRect().left);
            backgroundBounds.right = getWidth() + ScaleUtil.scale(getPaddingRect().right);
            backgroundBounds.top = 0 - ScaleUtil.scale(getPaddingRect().top);
            backgroundBounds.bottom = getHeight() + ScaleUtil.scale(getPaddingRect().bottom);

            normalBackground.setBounds(backgroundBounds);
            normalBackground.draw(canvas);
        }

        super.dispatchDraw(canvas);
    }

    public void setTitle(String text){
        titleView.setText(text);
    }


    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // dispatchDraw reads this state, so the normal background appears or disappears on the
        // next redraw.
        this.focused = gainFocus;

        if(gainFocus) {
            // Full-alpha white marks the focused button; the unfocused color is the same white
            // with partial alpha.
            titleView.setTextColor(Color.parseColor("#ffffff"));
        }else{
            titleView.setTextColor(Color.parseColor("#99ffffff"));

        }
    }

}
