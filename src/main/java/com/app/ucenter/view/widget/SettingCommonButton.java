/*
 * A focusable settings button that inflates a layout holding one text view, shows a string title
 * in it, and sets the text color to white when focused and to an unfocused color otherwise. Before
 * its children draw, dispatchDraw paints a background drawable stretched past the button's own
 * bounds by a scaled padding. Each constructor calls initView after the superclass constructor,
 * and initView builds the FocusParams (scale values plus a focus drawable) that getFocusParams
 * hands back.
 */
package com.app.ucenter.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.app.ucenter.R;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.plugin.res.ResManager;

public class SettingCommonButton extends FocusRelativeLayout{
    private FocusTextView titleView;
    private Drawable background;
    private Rect backgroundPadding;
    /**
     * getPaddingRect returns these raw values, while backgroundPadding passes the same 16/6/16/36
     * through ScaleUtil.scale.
     */
    public static final Rect DEFAULT_PADDING=new Rect(16,6,16,36);

    public SettingCommonButton(Context context) {
        super(context);
        initView();
    }

    public SettingCommonButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public SettingCommonButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Only a String sets the title; any other type, including null, leaves the current text as it
     * was.
     */
    public void setData(Object o){
        if(o instanceof String){
            String title=(String)o;
            this.titleView.setText(title);
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Runs after the superclass handles focus, so the color matches the new focus state on
        // every change.
        titleView.setTextColor(ResManager.getInstance().getColor(gainFocus?R.color.white:R.color.setting_button_unfocus));
    }

    public String getTitle(){
        return this.titleView.getText().toString();
    }

    @Override
    public FocusParams getFocusParams() {
        return mFocusParams;
    }

    @Override
    public Rect getPaddingRect() {
        return DEFAULT_PADDING;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        Rect rect = new Rect();
        // Left and top go negative so the background starts outside the view; e.g. a width of 200
        // with a scaled side padding of 16 gives left -16 and right 216.
        rect.left = 0 - backgroundPadding.left;
        rect.right = getWidth() + backgroundPadding.right;
        rect.top = 0 - backgroundPadding.top;
        rect.bottom = getHeight() + backgroundPadding.bottom;
        background.setBounds(rect);
        background.draw(canvas);
        // The background is drawn first so the title and other children paint over it.
        super.dispatchDraw(canvas);
    }

    private void initView() {
        ResManager.getInstance().inflate(R.layout.view_setting_commonbutton,this,true);
        titleView=(FocusTextView)findViewById(R.id.viewsettingcommonbutton_text_text);
        setFocusable(true);
        setClipChildren(false);
        setDrawFocusAboveContent(false);
        // The FocusParams instance must exist before the next line attaches the focus drawable to
        // it; getFocusParams returns this same object.
        mFocusParams = new FocusParams(1.05f, 1.0f, 0.0f, 1.0f);
        this.mFocusParams.setFocusDrawable(new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.def_btn_focused_bg)));
        backgroundPadding=new Rect(ScaleUtil.scale(16),ScaleUtil.scale(6),ScaleUtil.scale(16),ScaleUtil.scale(36));
        background=ResManager.getInstance().getDrawable(R.drawable.detail_episode_bg_mormal);
    }
}
