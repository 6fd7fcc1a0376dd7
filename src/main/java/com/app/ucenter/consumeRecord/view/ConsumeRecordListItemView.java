/*
 * Builds one row of the consumption record list and gives it a focus look. initView inflates the
 * row layout and sets the default background and arrow. It attaches focus settings to the inner
 * itemLayout, which is the part made focusable. A focus listener on itemLayout then switches the
 * date and "yuan" text colours, the arrow image and the title shadow between focused and normal
 * states.
 */
package com.app.ucenter.consumeRecord.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.app.ucenter.R;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.plugin.res.ResManager;

/**
 * 消费记录列表子项
 */

public class ConsumeRecordListItemView extends FocusRelativeLayout {

    private FocusRelativeLayout itemLayout;
    private FocusTextView titleView;
    private FocusTextView dateView;
    private FocusTextView priceView;
    private FocusTextView yuanView;
    private FocusImageView rightArrowView;

    public ConsumeRecordListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public ConsumeRecordListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ConsumeRecordListItemView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // Turning off child clipping lets the focused inner layout and its focus drawable draw
        // past this view's own bounds.
        setClipChildren(false);
        ResManager.getInstance().inflate(R.layout.view_consume_record_list_item, this, true);
        itemLayout = (FocusRelativeLayout) findViewById(R.id.consume_record_list_item_layout);
        itemLayout.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.order_list_bg_default));
        titleView = (FocusTextView) findViewById(R.id.consume_record_list_item_title);
        // Title and price are drawn with fake bold on their Paint objects rather than with a bold
        // typeface.
        titleView.getPaint().setFakeBoldText(true);
        dateView = (FocusTextView) findViewById(R.id.consume_record_list_item_date);
        priceView = (FocusTextView) findViewById(R.id.consume_record_list_item_price);
        priceView.getPaint().setFakeBoldText(true);
        yuanView = (FocusTextView) findViewById(R.id.consume_record_list_item_yuan);
        rightArrowView = (FocusImageView) findViewById(R.id.consume_record_list_item_right);
        rightArrowView.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.list_arrow_right_normal));

        /**设置聚焦效果*/
        FocusParams focusParams = new FocusParams(1.05f, 1.05f, 0.0f, 1.0f);
        // When itemLayout has focus, its focus effect is drawn from order_list_bg_focused wrapped
        // in a FocusDrawable. The normal background set above stays order_list_bg_default.
        focusParams.setFocusDrawable(new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.order_list_bg_focused)));
        // The focus drawable is drawn under the row's content, not over it, so the title, date and
        // price stay visible.
        itemLayout.setDrawFocusAboveContent(false);
        setOverlayRoundedConnerRadius(4);
        itemLayout.setFocusable(true);
        // Rect takes left, top, right, bottom, so the focus area grows 30 on each side, 18 above
        // and 54 below.
        itemLayout.setFocusPadding(new Rect(30, 18, 30, 54));
        itemLayout.setFocusParams(focusParams);

        // On each focus change the listener reads colours and drawables from ResManager again.
        // Focused: date and yuan turn white_80, the arrow uses its focused image, and the title
        // gets a shadow of radius 1 offset 4 down. Unfocused: the text turns white_60, the normal
        // arrow returns, and radius 0 removes the shadow.
        itemLayout.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    dateView.setTextColor(ResManager.getInstance().getColor(R.color.white_80));
                    yuanView.setTextColor(ResManager.getInstance().getColor(R.color.white_80));
                    rightArrowView.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.list_arrow_right_focused));
                    titleView.setShadowLayer(1f,0f,4,ResManager.getInstance().getColor(R.color.black_10));
                } else {
                    dateView.setTextColor(ResManager.getInstance().getColor(R.color.white_60));
                    yuanView.setTextColor(ResManager.getInstance().getColor(R.color.white_60));
                    rightArrowView.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.list_arrow_right_normal));
                    titleView.setShadowLayer(0f,0f,4,ResManager.getInstance().getColor(R.color.black_10));
                }
            }
        });
    }

}
