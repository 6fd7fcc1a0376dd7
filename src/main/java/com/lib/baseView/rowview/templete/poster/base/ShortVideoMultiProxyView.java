/*
 * Shows a short-video card whose bottom title strip is a single ellipsized line while unfocused
 * and grows to two lines with the full text when focused. setTitle keeps two strings: the
 * ellipsized displayText and the untruncated fullText. postDrawerAndItem switches between them
 * partway through the focus fade. On every frame it also rebuilds the strip background, with an
 * alpha that follows fadeProgress, and slides the strip up when the title was truncated. The
 * focused flag comes from onFocusChange.
 */
package com.lib.baseView.rowview.templete.poster.base;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.focus.FocusItem;
import com.telvino.lib.uisdk.focus.animation.BaseFocusDrawer;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.baseView.rowview.drawable.RoundCornerDrawable;
import com.lib.common.R;

/**
 * ShortVideoMultiProxyView
 *
 * 获得焦点时标题展开为两行显示
 */
public class ShortVideoMultiProxyView extends ShortVideoProxyView {

    /**
     * Title strip height in design units, returned by getBottomHeight. The text view is made
     * VERTICAL_PADDING taller than this.
     */
    private static final int MAX_HEIGHT = 60;
    private static final int VERTICAL_PADDING = 40;

    /**
     * displayText is the ellipsized title shown unfocused; fullText is the whole title shown when
     * focused. Both are "" for an empty title.
     */
    private CharSequence displayText = "";
    private String fullText = "";

    private int backgroundColor;
    private int lightBackgroundColor;
    private boolean focused;

    public ShortVideoMultiProxyView(Context context) {
        super(context);
    }

    @Override
    protected void initColors(Context context) {
        normalTextColor = context.getResources().getColor(R.color.white_60);
        focusTextColor = context.getResources().getColor(R.color.black_80);
        backgroundColor = context.getResources().getColor(R.color.white_10);
        lightBackgroundColor = Color.parseColor("#FFF5F5F5");
    }

    @Override
    protected void initViews(Context context) {
        FocusTextView textView = new FocusTextView(context);
        textView.setPadding(ScaleUtil.scale(18), ScaleUtil.scale(15),
                ScaleUtil.scale(18), 0);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(30));
        textView.setGravity(Gravity.TOP);
        textView.setTextColor(normalTextColor);
        textView.setSingleLine();
		textView.setIncludeFontPadding(false);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setLineSpacing(ScaleUtil.scale(40), 0);
        RoundCornerDrawable bg = new RoundCornerDrawable(
                getRoundCorner(), backgroundColor, ScaleUtil.scale(VERTICAL_PADDING));
        textView.setBackgroundDrawable(bg);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                ScaleUtil.scale(getBottomHeight() + VERTICAL_PADDING));
        params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        container.addView(textView, params2);
        textView.setTranslationY(ScaleUtil.scale(VERTICAL_PADDING));
        this.titleView = textView;
    }

    @Override
    protected void setTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            fullText = "";
            displayText = "";
        } else {
            TextPaint paint = titleView.getPaint();
            int widthNeedToShow = (int) paint.measureText(title);
            // Available width is the view width minus left and right padding. With width 300 and
            // 18 px padding each side, that leaves 264 px, and a title measuring 400 px is
            // ellipsized to fit 264.
            int totalWidth = width - titleView.getPaddingLeft() - titleView.getPaddingRight();// 四周留白.
            if (widthNeedToShow > totalWidth) {
                displayText = TextUtils.ellipsize(title, paint, totalWidth, TextUtils.TruncateAt.END);
            } else {
                displayText = title;
            }
            fullText = title;
        }
        // Applies the version that matches the current focus state, so a rebind while focused
        // keeps the full text.
        titleView.setText(focused ? fullText : displayText);
    }

    @Override
    public void postDrawerAndItem(BaseFocusDrawer drawer, FocusItem item) {
        super.postDrawerAndItem(drawer, item);
        if (item != null) {
            // The switch points differ by direction: the text changes at 0.6 or more while fading
            // in, and at 0.4 or less while fading out. refreshDisplayText skips setText when the
            // text is already right.
            boolean refresh = fadedIn ? fadeProgress >= 0.6f : fadeProgress <= 0.4f;
            if (refresh) {
                refreshDisplayText();
            }
            int background = backgroundColor;
            // Above 0.1 progress, the background becomes light grey with alpha 255 * progress; at
            // 0.5 the alpha is 127.
            if (fadeProgress > 0.1f) {
                background = Color.argb((int) (255 * fadeProgress), 245, 245, 245);
            }
            float paddingTop = ScaleUtil.scale(VERTICAL_PADDING);
            // The strip slides up only for truncated titles. At progress 0.5 the offset is half of
            // the scaled 40; a title that fits keeps the full offset.
            if (displayText != null && fullText != null && !displayText.equals(fullText)) {
                paddingTop = (1 - fadeProgress) * ScaleUtil.scale(VERTICAL_PADDING);
            }
            RoundCornerDrawable bg = new RoundCornerDrawable(
                    getRoundCorner(), background, (int) paddingTop);
            titleView.setBackgroundDrawable(bg);
            // The offset is multiplied by the view's Y scale so the slide still lines up while the
            // focus zoom is applied.
            titleView.setTranslationY(paddingTop * titleView.getScaleY());
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        super.onFocusChange(v, hasFocus);
        focused = hasFocus;
    }

    private void refreshDisplayText() {
        if (focused) {
            // Text and line settings are changed only when the shown text differs, which avoids
            // resetting the view on every animation frame.
            if (!fullText.equals(titleView.getText())) {
                titleView.setSingleLine(false);
                titleView.setMaxLines(2);
                if (fullText != null) {
                    titleView.setText(fullText);
                }
            }
        } else {
            if (!displayText.equals(titleView.getText())) {
                titleView.setMaxLines(1);
                titleView.setSingleLine(true);
                if (displayText != null) {
                    titleView.setText(displayText);
                }
            }
        }
    }

    @Override
    protected int getBottomHeight() {
        return MAX_HEIGHT;
    }
}
