/*
 * Tag chip variant for the learn park header. It inflates its own layout in place of
 * ContentTagItemView's, ellipsizes the tag text and adds text scrolling. The unselected and
 * selected styles stop the scrolling, while the highlight style starts it and clears the text
 * background. Scrolling happens only when the layout supplies a ScrollingTextView.
 */
package com.app.kids.learncourse.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.app.kids.R;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.telvino.lib.uisdk.widget.ScrollingTextView;
import com.plugin.res.ResManager;

/**
 * 学习中心标签item项
 */

public class NewLearnParkTagItemView extends ContentTagItemView {
    public NewLearnParkTagItemView(Context context) {
        super(context);
        initView();
    }

    public NewLearnParkTagItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public NewLearnParkTagItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @Override
    protected void initView() {
        ResManager.getInstance().inflate(R.layout.view_new_learn_park_tag_item, this, true);

        tagText = (FocusTextView) findViewById(R.id.content_tag);
        tagText.setEllipsize(TextUtils.TruncateAt.END);
        tagText.setIncludeFontPadding(false);

        FocusDrawable focusDrawable = new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.kids_cat_item_bg_focused));
        FocusParams params = new FocusParams(1f, 1f, 0f, 1f);
        params.setFocusDrawable(focusDrawable);
        setFocusParams(params);
        setFocusable(true);
        setClipChildren(false);
        setClipToPadding(false);
        setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.kids_cat_item_bg_normal));
        setOverlayRoundedConnerRadius(4);
        setFocusPadding(new Rect(13, 12, 13, 23));
        setDrawFocusAboveContent(false);
    }

    @Override
    public void applyUnselectedStyle() {
        // The parent clears the selection, sets its unselected colour and normal weight, and
        // removes the text background; scrolling then stops.
        super.applyUnselectedStyle();
        setTextScrolling(false);
    }

    @Override
    public void applySelectedStyle() {

        // Repeats the parent's selected style instead of calling super, loading the background
        // through ResManager.getDrawable, and stops scrolling first.
        setTextScrolling(false);

        setSelected(true);

        tagText.setTextColor(ResManager.getInstance().getColor(R.color.white));
        tagText.setTypeface(null, Typeface.BOLD);
        tagText.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.kids_cat_item_bg_selected));
    }

    @Override
    public void applyHighlightStyle() {
        // The parent sets white bold text without touching the selection; this override also
        // scrolls the text and drops its background, so a highlighted chip shows no selected
        // background on its text.
        super.applyHighlightStyle();

        setTextScrolling(true);

        tagText.setBackgroundDrawable(null);
    }

    private void setTextScrolling(boolean scrolling) {
        // Does nothing when the text view is not yet bound or is a plain FocusTextView.
        if (tagText != null && tagText instanceof ScrollingTextView) {
            if (scrolling) ((ScrollingTextView) tagText).startScroll();
            else ((ScrollingTextView) tagText).stopScroll();
        }
    }
}
