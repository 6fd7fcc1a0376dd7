/*
 * Shows an error screen inflated from a layout, made of a fixed error icon, a title and an
 * optional hint. The view itself is not focusable. Callers fill it through setData, which relies
 * on the child references that initViews finds during construction.
 */
package com.lib.baseView.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.common.R;
import com.plugin.res.ResManager;

public class CommonErrorView extends FocusRelativeLayout {

    private FocusImageView iconView;

    private FocusTextView titleView;
    private FocusTextView hintView;

    public CommonErrorView(Context context) {
        super(context);
        initViews();
    }

    public CommonErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public CommonErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        setFocusable(false);
        setClipChildren(false);
        // Inflated with attach set to true, so the layout's views become children of this view,
        // and the casts below depend on their types in that layout.
        ResManager.getInstance().inflate(R.layout.view_common_error_view, this, true);
        iconView = (FocusImageView) findViewById(R.id.common_error_icon);
        titleView = (FocusTextView) findViewById(R.id.common_error_title);
        hintView = (FocusTextView) findViewById(R.id.common_error_hint_content);

    }

    public void setData(int errorCode, String errorTitle, String errorHint) {

        Drawable icon = ResManager.getInstance().getDrawable(R.drawable.common_img_unnormal);

        iconView.setImageDrawable(icon);

        // An empty or null title keeps whatever text the title already has.
        if(!TextUtils.isEmpty(errorTitle)) {
            titleView.setText(errorTitle);
            titleView.setTextColor(ResManager.getInstance().getColor(R.color.white_40));
        }
        if(!TextUtils.isEmpty(errorHint)) {
            hintView.setVisibility(VISIBLE);
            hintView.setText(errorHint);
            // Overrides the white_40 set above, and applies even when no title was given.
            titleView.setTextColor(ResManager.getInstance().getColor(R.color.white_80));
        }else {
            // INVISIBLE rather than GONE, so the hint keeps its space in the layout.
            hintView.setVisibility(INVISIBLE);
        }
    }

}
