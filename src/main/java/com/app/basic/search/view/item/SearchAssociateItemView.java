/*
 * Shows one associate-word suggestion as scrolling text inside a focusable inner layout, set up
 * with the same focus scale and background as the header row. setTitle sets the text and resets
 * the color. setDataColor starts or stops scrolling and chooses the text color for the current
 * state. No focus listener is attached here, so the owner has to call setDataColor when focus
 * moves.
 */
package com.app.basic.search.view.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.app.basic.R;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.ScrollingTextView;
import com.plugin.res.ResManager;

public class SearchAssociateItemView extends FocusRelativeLayout {

    public ScrollingTextView titleText;
    public FocusRelativeLayout itemLayout;

    /**
     * 焦点扩展宽
     */
    public static final int FOCUS_WIDTH_PAD = 40;
    /**
     * 焦点扩展高
     */
    public static final int FOCUS_HEIGHT_PAD = 12;

    /** 短标题限制 */
    public static final int SHORT_TEXT_LIMIT = 40;

    /** 长标题限制 */
    public static final int LONG_TEXT_LIMIT = 42;

    private String title;

    public SearchAssociateItemView(Context context) {
        super(context);
        initView(context);
    }

    public SearchAssociateItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SearchAssociateItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setFocusable(false);
        setClipChildren(false);
        ResManager.getInstance().inflate(R.layout.search_associate_item_view, this, true);

        itemLayout = (FocusRelativeLayout) findViewById(R.id.search_associate_item_layout);
        titleText = (ScrollingTextView) findViewById(R.id.search_associate_item_text);
        // Begins in the unfocused color so the text looks right before setTitle or setDataColor is
        // first called.
        titleText.setTextColor(ResManager.getInstance().getColor(R.color.white_40));

        itemLayout.setFocusable(true);

        FocusParams fp = new FocusParams(1.1f, 1.1f, 0, 1f);
        fp.setFocusDrawable(new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.search_list_history_bg_focused)));
        itemLayout.setFocusParams(fp);
        // The focus background reaches 30 past the sides, 18 above and 54 below the layout.
        itemLayout.setFocusPadding(30, 18, 30, 54);
        itemLayout.setDrawFocusAboveContent(false);
    }

    public void setSelectStatus() {
        setDataColor(false, true);
    }

    /**
     * Only the text is shown; the keyword argument is not used in this method.
     */
    public void setTitle(String text, String keyword) {
        titleText.setText(text);
        setDataColor(false, false);
    }

    /**
     * Scrolling depends on isfocused alone, while isSelected wins over focus for the color. So
     * (true, true) scrolls and is drawn at 80% white.
     */
    public void setDataColor(boolean isfocused, boolean isSelected) {
        if (isfocused) {
            // The 500 ms delay means text only scrolls once focus stays on the item.
            titleText.startScrollDelayed(500);
        } else {
            titleText.stopScroll();
        }
        int color = 0;
        if (isSelected) {
            color = ResManager.getInstance().getColor(R.color.white_80);
        } else if (isfocused) {
            color = ResManager.getInstance().getColor(R.color.white);
        } else {
            color = ResManager.getInstance().getColor(R.color.white_40);
        }
        titleText.setTextColor(color);
    }

    @Override
    public boolean canInside() {
        // Answers false to the focus framework's canInside query, where the history item answers
        // true.
        return false;
    }

    public View getFocusView() {
        return itemLayout;
    }
}
