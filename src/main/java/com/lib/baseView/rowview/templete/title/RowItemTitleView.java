/*
 * Shows a single-line title text inside a row view and fills it from the module's title whenever
 * the row is bound. The text view is built in init(), so it exists before setData and the style
 * setters use it. The setters let callers override the default size, colour and weight after
 * construction.
 */
package com.lib.baseView.rowview.templete.title;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.card.model.CardViewItem;
import com.lib.card.model.ModuleInfo;
import com.quadarix.rowreuse.baseview.RowView;
import com.quadarix.rowreuse.recycler.ItemViewPool;

public class RowItemTitleView<T extends ModuleInfo, E extends CardViewItem> extends RowView<T,E> {

    private FocusTextView titleView;

    public RowItemTitleView(Context context) {
        super(context);
    }

    public RowItemTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RowItemTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        super.init();
        // A size unit of 0 is TypedValue.COMPLEX_UNIT_PX, so the scaled value is applied as raw
        // pixels rather than being scaled again as sp.
        titleView = new FocusTextView(getContext());
        titleView.setTextSize(0, ScaleUtil.scale(48));
        // Long titles stay on one line and are cut with an ellipsis at the end instead of
        // wrapping.
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setSingleLine();
        titleView.setTextColor(Color.parseColor("#CCFFFFFF"));
        // -2 is WRAP_CONTENT for both width and height, so the title only takes the space its text
        // needs.
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(-2, -2);
        addView(titleView, titleParams);
    }

    @Override
    public void setData(T data, ItemViewPool<T, E> iViewPool) {
        super.setData(data,iViewPool);
        titleView.setText(data.title);
    }

    /**
     * The size is taken in pixels (unit 0), matching the default set in init().
     */
    public void setTextSize(int textSize){
        titleView.setTextSize(0,textSize);
    }

    public void setTextColor(int textColor){
        titleView.setTextColor(textColor);
    }

    /**
     * Toggles synthetic bold on the existing paint instead of swapping the typeface; nothing
     * happens if the view has no paint.
     */
    public void setBoldText(boolean boldText) {
        TextPaint textPaint = titleView.getPaint();
        if (textPaint != null) {
            if (boldText) {
                textPaint.setFakeBoldText(true);
            } else {
                textPaint.setFakeBoldText(false);
            }
        }
    }
}
