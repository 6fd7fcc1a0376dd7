/*
 * Builds a subscribe button from an inflated layout in which the inner relative layout takes
 * focus, not this frame. The focus listener installed in initView switches the title colour, the
 * icon alpha and the icon between the two drawables stored by setBtnIcons. setTagText and
 * setSubscribeClickListener forward to the inner number view and the inner layout.
 */
package com.app.basic.tag.home.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.app.basic.R;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusFrameLayout;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.baseView.widget.FocusDrawRelativeLayout;
import com.plugin.res.ResManager;

/**
 * 标签 订阅按钮
 */
public class TagSubscribeButton extends FocusFrameLayout {

    private FocusDrawRelativeLayout subscribeLayout;
    private FocusImageView iconView;
    private FocusTextView titleView;
    private FocusTextView numberView;


    /**
     * Icons for the unfocused and focused states. Either one may be null on its own, which clears
     * the image in that state.
     */
    private Drawable normalIcon;
    private Drawable focusedIcon;

    public TagSubscribeButton(Context context) {
        super(context);
        initView(context);
    }

    public TagSubscribeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TagSubscribeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * All three constructors end here, so the child view fields are set only after the layout has
     * been inflated into this view.
     */
    private void initView(Context context) {
        // Clipping is off so the shadow and the focus drawable, drawn around the inner layout, are
        // not cut off at its bounds.
        setClipChildren(false);
        // This frame stays unfocusable so that focus lands on the inner layout, whose listener
        // drives the visual state.
        setFocusable(false);

        ResManager.getInstance().inflate(R.layout.tag_subscribe_button, this, true);

        subscribeLayout = (FocusDrawRelativeLayout) findViewById(R.id.tag_subscribe_btn_r);
        iconView = (FocusImageView) findViewById(R.id.tag_subscribe_btn_img);
        titleView = (FocusTextView) findViewById(R.id.tag_subscribe_btn_txt);
        numberView = (FocusTextView) findViewById(R.id.tag_subscribe_btn_num);

        subscribeLayout.setFocusable(true);
        subscribeLayout.setShadow(ResManager.getInstance().getDrawable(R.drawable.tag_btn_normal),
                new Rect(ScaleUtil.scale(27), ScaleUtil.scale(7), ScaleUtil.scale(27), ScaleUtil.scale(47)));
        focusParams = new FocusParams(1.0f, 1.0f, 0.0f, 1.0f, 15, 250);
        focusParams.setFocusDrawable(new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.tag_btn_focused)));
        subscribeLayout.setFocusParams(focusParams);
        subscribeLayout.setFocusPadding(27, 7, 27, 47);
        subscribeLayout.setDrawFocusAboveContent(false);

        subscribeLayout.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focused state uses an opaque white title and full icon alpha. Unfocused state
                // uses #66ffffff, a translucent white, and an icon alpha of 0.6.
                if (hasFocus) {
                    titleView.setTextColor(Color.WHITE);
                    iconView.setAlpha(1.0f);
                    setBtnIcon(focusedIcon);
                } else {
                    titleView.setTextColor(Color.parseColor("#66ffffff"));
                    iconView.setAlpha(0.6f);
                    setBtnIcon(normalIcon);
                }
            }
        });
    }

    @Override
    public boolean canInside() {
        return false;
    }

    public void setTagText(String txt) {
        numberView.setText(txt);
    }

    public void setBtnIcons(Drawable normalIcon, Drawable focusedIcon) {
        this.normalIcon = normalIcon;
        this.focusedIcon = focusedIcon;
        // With no icons at all the icon view is GONE and takes no layout space. Otherwise the icon
        // matching the current state is applied at once, instead of waiting for the next focus
        // change.
        if (this.normalIcon == null && this.focusedIcon == null) {
            iconView.setVisibility(GONE);
        } else {
            iconView.setVisibility(VISIBLE);
            if (isFocused()) {
                setBtnIcon(focusedIcon);
            } else {
                setBtnIcon(normalIcon);
            }
        }

    }

    public void setBtnIcon(Drawable icon) {
        iconView.setImageDrawable(icon);
    }

    public void setSubscribeClickListener(View.OnClickListener listener) {
        // A null listener is ignored, so this method cannot clear a click listener that is already
        // set.
        if (subscribeLayout != null && listener != null) {
            subscribeLayout.setOnClickListener(listener);
        }
    }
}
