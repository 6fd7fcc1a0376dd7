/*
 * Poster card for one content item: a cover image with a scrolling title, inside an inner focus
 * layout that carries the focus drawable and focus params. Focus on the inner layout, not on this
 * frame, starts and stops the title scroll. The inner layout's fade callbacks drive the title's
 * opacity between 60% and 100% white as the focus effect animates. setData loads the cover, using
 * the shared default drawable for every placeholder, and sets the title.
 */
package com.app.kids.learncourse.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.app.kids.R;
import com.app.kids.learncourse.util.AssetReader;
import com.app.kids.learncourse.model.ContentItem;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusFrameLayout;
import com.telvino.lib.uisdk.widget.ScrollingTextView;
import com.lib.baseView.widget.FocusDrawRelativeLayout;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

public class FilteredContentItemView extends FocusFrameLayout {
    /**
     * The inner layout, not this frame, is the focus target; focus padding, params and both
     * listeners are set on it.
     */
    private FocusDrawRelativeLayout focusLayout;
    private NetFocusImageView coverImage;
    private ScrollingTextView nameText;
    /**
     * Opacity range for the title; updateTextAlpha interpolates between these two values by the
     * fade percent.
     */
    private float unfocusedAlpha = 0.6f;
    private float focusedAlpha = 1.0f;

    public FilteredContentItemView(Context context) {
        super(context);
        initView();
    }

    public FilteredContentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FilteredContentItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        ResManager.getInstance().inflate(R.layout.view_learn_detail_filtered_item, this, true);

        focusLayout = (FocusDrawRelativeLayout) findViewById(R.id.drawable_layout_view);
        coverImage = (NetFocusImageView) findViewById(R.id.content_image);
        nameText = (ScrollingTextView) findViewById(R.id.content_name);

        FocusDrawable focusDrawable = new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.common_normal_focused));
        FocusParams focusParams = new FocusParams(1.05f, 1.05f, 0f, 1f);
        focusParams.setFocusDrawable(focusDrawable);

        focusLayout.setFocusPadding(30, 18, 30, 54);
        focusLayout.setFocusable(true);
        focusLayout.setFocusParams(focusParams);
        // Turning off clipping lets the inner layout draw outside this frame's bounds, as a
        // focused item that grows would.
        setClipChildren(false);
        setClipToPadding(false);
        focusLayout.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The title scrolls only while the inner layout holds focus, and losing focus
                // stops it.
                if (hasFocus)
                    nameText.startScroll();
                else
                    nameText.stopScroll();
            }
        });
        // Fade-in and fade-out of the focus effect both report a percent that updateTextAlpha
        // turns into the title's alpha.
        focusLayout.setOnDrawFocusListener(focusListener);
    }

    public void setData(ContentItem contentItem) {
        if (contentItem != null) {
            // The same drawable is passed for all three placeholder arguments below.
            Drawable mDefaultDrawable = AssetReader.getDefaultDrawable();
            // Corner radius of 20 design units, scaled for the screen.
            coverImage.displayImageWithPlaceholders(contentItem.imgUrl, ScaleUtil.scale(20),
                    mDefaultDrawable, mDefaultDrawable, mDefaultDrawable);
            nameText.setText(contentItem.title);
        }
    }

    /**
     * 为文本更新透明通道
     */
    private void updateTextAlpha(float percent) {
        // Linear mix of the two opacities: percent 0 gives 0.6, percent 1 gives 1.0, and percent
        // 0.5 gives 0.6 + 0.4 * 0.5 = 0.8.
        float selectPercent = unfocusedAlpha + ((focusedAlpha - unfocusedAlpha) * percent);
        // For 0.8 this is (int)(255 * 0.8) = 204; the cast truncates any fraction.
        int alpha = (int) (255f * selectPercent);
        // The same variable then holds a white ARGB colour with that alpha; for example alpha 204
        // gives 0xCCFFFFFF.
        alpha = Color.argb(alpha, 255, 255, 255);
        nameText.setTextColor(alpha);
    }

    /**
     * Both directions use one mapping, so the percent that the layout reports is all that decides
     * the alpha.
     */
    private FocusDrawRelativeLayout.DrawFocusListener focusListener = new FocusDrawRelativeLayout.DrawFocusListener() {
        @Override
        public void onFadeIn(float percent) {
            updateTextAlpha(percent);
        }

        @Override
        public void onFadeOut(float percent) {
            updateTextAlpha(percent);
        }
    };

}
