/*
 * A focusable list row that shows a scrolling title and a subtitle, styled from two flags: whether
 * it holds focus and whether it is marked selected. initView inflates the row layout into this
 * view and installs a focus drawable with focus padding. onFocusChanged records the focus flag,
 * starts or stops the title scroll, shows the subtitle only while focused, and then notifies the
 * registered FocusChangeListener. setCusSelected reads that stored flag to pick title and
 * background colours, so its result depends on the last focus change seen.
 */
package com.app.basic.rec.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.app.basic.R;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.focus.PreviewProvider;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.telvino.lib.uisdk.widget.ScrollingTextView;
import com.plugin.res.ResManager;

public class ListItemView extends FocusRelativeLayout implements PreviewProvider {
    /**
     * Called on every focus gain and loss, with this row and the new focus state.
     */
    public interface FocusChangeListener {
        void onChanged(View view, boolean selected);
    }

    private FocusTextView subTitleView;
    private int previewTopLength;
    private int previewBottomLength;
    private ScrollingTextView titleView;
    private int index;
    private int lastIndex;
    private FocusChangeListener changedListener;

    public ListItemView(Context context) {
        super(context);
        initView();
    }

    public ListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Shared by all three constructors. The layout is inflated with attachToRoot set to true, so
     * the two findViewById lookups below find the title and subtitle as children of this view;
     * they must come after the inflate.
     */
    private void initView() {
        setFocusable(true);
        setClipChildren(false);
        setClipToPadding(false);
        this.setBackgroundColor(Color.parseColor("#16ffffff"));
        ResManager.getInstance().inflate(R.layout.rec_list_item_view, this, true);
        titleView = (ScrollingTextView) findViewById(R.id.rec_list_item_title);
        subTitleView = (FocusTextView) findViewById(R.id.rec_list_item_sub_title);
        FocusDrawable focusDrawable = new FocusDrawable(ResManager.getInstance().getDrawable(com.lib.common.R.drawable.def_btn_focused_bg));
        setFocusable(true);
        setDrawFocusAboveContent(false);
        // mFocusParams is inherited state; it carries the focus drawable built above and is handed
        // back to the layout through setFocusParams.
        mFocusParams = new FocusParams(1.1f, 1.1f, 0, 1.0f);
        mFocusParams.setFocusDrawable(focusDrawable);
        setFocusParams(mFocusParams);
        setFocusPadding(new Rect(16, 6, 16, 36));
    }

    /**
     * focused is written only by onFocusChanged; selected is written only by setCusSelected.
     */
    private boolean focused = false;
    private boolean selected = false;

    /**
     * There are three colour states: selected and focused gives a white title on white_20,
     * selected and unfocused gives white_80 on white_20, and unselected gives white_60 on
     * white_10. A focus change does not call this method, so the colours reflect the focus state
     * at the time of the last call.
     */
    public void setCusSelected(boolean selected) {
        this.selected = selected;
        if (selected) {
            if (focused) {
                titleView.setTextColor(ResManager.getInstance().getColor(com.lib.common.R.color.white));
                setBackgroundColor(ResManager.getInstance().getColor(com.lib.common.R.color.white_20));
            } else {
                setBackgroundColor(ResManager.getInstance().getColor(com.lib.common.R.color.white_20));
                titleView.setTextColor(ResManager.getInstance().getColor(com.lib.common.R.color.white_80));
            }
        } else {
            titleView.setTextColor(ResManager.getInstance().getColor(com.lib.common.R.color.white_60));
            setBackgroundColor(ResManager.getInstance().getColor(com.lib.common.R.color.white_10));
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // The flag is stored before the listener runs, so a listener that calls setCusSelected
        // sees the new focus state.
        focused = gainFocus;
        if (gainFocus) {
            titleView.startScroll();
            subTitleView.setVisibility(VISIBLE);
        } else {
            titleView.stopScroll();
            subTitleView.setVisibility(GONE);
        }
        changedListener.onChanged(this, gainFocus);
    }

    /**
     * lastIndex is one less than count; for example, count 5 gives 4. A null or empty title or
     * subtitle is shown as an empty string.
     */
    public void setTitle(String title, String subTitle, int index, int count) {
        this.index = index;
        lastIndex = count - 1;
        titleView.setText(!TextUtils.isEmpty(title) ? title : "");
        subTitleView.setText(!TextUtils.isEmpty(subTitle) ? subTitle : "");
    }

    public void setChangedListener(FocusChangeListener changedListener) {
        this.changedListener = changedListener;
    }

    /**
     * Both values are stored, but only the top value is read back, by getPreviewTopLength.
     */
    public void setPreviewTopAndBottomLength(int top, int bottom) {
        this.previewTopLength = top;
        this.previewBottomLength = bottom;
    }

    @Override
    public int getPreviewTopLength() {
        return previewTopLength;
    }

    /**
     * 设置图片预加载范围
     */
    @Override
    public int getPreviewBottomLength() {
        return Integer.MAX_VALUE;
    }

    /**
     * 设置图片预加载范围
     */
    @Override
    public int getPreviewLeftLength() {
        return Integer.MAX_VALUE;
    }

    /**
     * 设置图片预加载范围
     */
    @Override
    public int getPreviewRightLength() {
        return Integer.MAX_VALUE;
    }
}
