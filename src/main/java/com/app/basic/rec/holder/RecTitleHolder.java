/*
 * A row view whose own content is one line of white text holding the module title. init adds a
 * single wrap-content text view to the row. Each setData binding then replaces that view's text
 * with the bound module's title.
 */
package com.app.basic.rec.holder;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.card.model.CardViewItem;
import com.lib.card.model.ModuleInfo;
import com.quadarix.rowreuse.baseview.RowView;
import com.quadarix.rowreuse.recycler.ItemViewPool;

/**
 * 首页标题类
 */
public class RecTitleHolder extends RowView<ModuleInfo, CardViewItem> {

    private FocusTextView titleView;

    public RecTitleHolder(Context context) {
        super(context);
    }

    public RecTitleHolder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RecTitleHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        super.init();
        titleView = new FocusTextView(getContext());
        // The size is set in raw pixels from 48 units (60 - 12) passed through ScaleUtil, so it
        // follows the screen scaling and not sp.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(60 - 12));
        titleView.setTextColor(Color.WHITE);
        titleView.setIncludeFontPadding(false);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        addView(titleView, layoutParams);
    }


    @Override
    public void setData(ModuleInfo viewInfo, ItemViewPool<ModuleInfo, CardViewItem> pool) {
        super.setData(viewInfo, pool);
        // When the title is null or empty, an empty string is set, so a reused title row never
        // keeps the text of the module it showed before.
        titleView.setText(TextUtils.isEmpty(viewInfo.title) ? "" : viewInfo.title);
    }
}
