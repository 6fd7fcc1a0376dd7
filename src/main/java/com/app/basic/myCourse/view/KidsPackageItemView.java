/*
 * An item tile: inflates a layout whose inner FocusDrawRelativeLayout takes focus with a rounded
 * focus frame. The tile ties the opacity of the time text to that layout's focus fade animation.
 * Each fade-in or fade-out callback passes its scale to applyAlpha, which sets the time text to
 * white with an alpha between 60% and 100%.
 */
package com.app.basic.myCourse.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.app.basic.R;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.widget.FocusFrameLayout;
import com.telvino.lib.uisdk.widget.ScrollingTextView;
import com.lib.baseView.widget.FocusDrawRelativeLayout;
import com.plugin.res.ResManager;

public class KidsPackageItemView extends FocusFrameLayout {

    private FocusDrawRelativeLayout packageLayout;
    private ScrollingTextView timeTextView;
    /**
     * Both fade callbacks route to applyAlpha, so the time text's opacity follows the scale the
     * focus animation reports in either direction.
     */
    private FocusDrawRelativeLayout.DrawFocusListener focusListener=new FocusDrawRelativeLayout.DrawFocusListener() {
        @Override
        public void onFadeIn(float scale) {
            applyAlpha(scale);
        }

        @Override
        public void onFadeOut(float scale) {
            applyAlpha(scale);
        }
    };

    /**
     * Alpha bounds: scale 0 maps to 0.6 and scale 1 maps to fully opaque.
     */
    private float minAlpha = 0.6f;
    private float maxAlpha = 1f;

    public KidsPackageItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public KidsPackageItemView(Context context) {
        super(context);
        init(context);
    }

    public KidsPackageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setClipChildren(false);
        // The outer frame takes no focus; packageLayout, made focusable below, is the focus
        // target.
        setFocusable(false);

        LayoutInflater.from(context).inflate(R.layout.view_kids_package_item, this, true);

        packageLayout = (FocusDrawRelativeLayout) findViewById(R.id.kids_package);
        packageLayout.setFocusable(true);

        timeTextView=(ScrollingTextView) findViewById(R.id.kids_package_time);

        FocusParams params = new FocusParams(1.05f, 1.05f, 0, 1f, 0, 0, 12, 200);
        params.setFocusDrawable(new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.common_normal_focused)));

        setOverlayRoundedConnerRadius(4);
        packageLayout.setFocusPadding(new Rect(30, 18, 30, 54));
        packageLayout.setFocusParams(params);
        packageLayout.setOnDrawFocusListener(focusListener);

    }

    /**
     * Maps scale linearly into the alpha range and applies it as white text. For example, scale 0
     * gives (int)(0.6 * 255) = 153, and scale 1 gives 255, fully opaque.
     */
    private void applyAlpha(float scale) {
        float alpha = minAlpha + (maxAlpha - minAlpha) * scale;
        int color = Color.argb((int) (alpha * 255), 255, 255, 255);
        timeTextView.setTextColor(color);
    }

}
