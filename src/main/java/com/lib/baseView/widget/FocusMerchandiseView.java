/*
 * Shows a merchandise card made of a poster and a title, where the root view itself takes focus.
 * initView inflates the layout and gives the root the shared focused frame, a rounded overlay and
 * an unscaled focus padding. setData then fills in the poster and the title.
 */
package com.lib.baseView.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.common.R;
import com.plugin.res.ResManager;

public class FocusMerchandiseView extends FocusRelativeLayout {

    private NetShadowFocusImageView poster;
    private FocusTextView titleText;

    public FocusMerchandiseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public FocusMerchandiseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FocusMerchandiseView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        setClipChildren(false);
        // Unlike the long-video card, focus and the focus frame live on this root view, not on an
        // inner layout.
        setFocusable(true);
        LayoutInflater.from(context).inflate(R.layout.focus_merchandise_view, this, true);

        poster = findViewById(R.id.focus_merchandise_view_poster);
        titleText = findViewById(R.id.focus_merchandise_view_title);

        FocusParams focusParams = new FocusParams(1.1f, 1.1f, 0.0f, 1, 0, -10, 12, 200);
        FocusDrawable focusDrawable = new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.common_normal_focused));
        focusParams.setFocusDrawable(focusDrawable);

        setOverlayRoundedConnerRadius(4);
        setFocusPadding(new Rect(48, 16, 48, 90));
        setFocusParams(focusParams);
    }

    public void setData(String posterUrl, String title) {
        // Passes 4 as the radius, the same value given to setOverlayRoundedConnerRadius in
        // initView.
        poster.displayImageWithRadius(posterUrl, 4);
        titleText.setText(title);
    }
}
