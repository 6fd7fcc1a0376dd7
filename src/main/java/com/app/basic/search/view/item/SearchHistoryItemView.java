/*
 * Shows one search-history entry as a focusable tile with scrolling title text and the same focus
 * scale and background as the associate rows. Unlike those rows, the tile itself takes focus. Its
 * own onFocusChanged override switches the title between a bold, shadowed, scrolling white style
 * and a plain 60% white style.
 */
package com.app.basic.search.view.item;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.app.basic.R;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.ScrollingTextView;
import com.plugin.res.ResManager;

public class SearchHistoryItemView extends FocusRelativeLayout {

    private ScrollingTextView titleText;

    public SearchHistoryItemView(Context context) {
        super(context);
        initView(context);
    }

    public SearchHistoryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SearchHistoryItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        ResManager.getInstance().inflate(R.layout.search_hot_history_item_view, this, true);
        // The default background stays set while focused; the focus drawable is drawn behind the
        // content, not in place of it.
        setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.search_list_history_bg_default));
        titleText = (ScrollingTextView) findViewById(R.id.search_hot_history_item_title);
        setFocusable(true);
        FocusParams fp = new FocusParams(1.1f, 1.1f, 0, 1f);
        fp.setFocusDrawable(new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.search_list_history_bg_focused)));
        setFocusPadding(30, 18, 30, 54);
        setFocusParams(fp);
        setDrawFocusAboveContent(false);
    }

    /**
     * A null or empty title leaves the text from the previous binding in place.
     */
    public void setData(String title) {
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
    }

    /**
     * 设置焦点变化时的颜色变化
     */
    private void setFocusChangedState(boolean hasFocus) {
        // Fake bold is set on the view's own paint, so it lasts until the next focus change resets
        // it.
        TextPaint paint = titleText.getPaint();
        if (hasFocus) {
            paint.setFakeBoldText(true);
            titleText.setShadowLayer(1f, 0, 4f, ResManager.getInstance().getColor(R.color.black_10));
            titleText.setTextColor(ResManager.getInstance().getColor(R.color.white));
            titleText.startScrollDelayed(500);
        } else {
            paint.setFakeBoldText(false);
            // A radius of 0 removes the text shadow that the focused state added.
            titleText.setShadowLayer(0f, 0, 4f, ResManager.getInstance().getColor(R.color.black_10));
            titleText.setTextColor(ResManager.getInstance().getColor(R.color.white_60));
            titleText.stopScroll();
        }
    }

    @Override
    public boolean canInside() {
        return true;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // The superclass runs first so the framework handles focus before the title is restyled.
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        setFocusChangedState(gainFocus);
    }
}
