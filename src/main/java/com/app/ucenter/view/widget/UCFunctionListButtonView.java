/*
 * Builds a horizontal row of function buttons from an array of titles, and each item forwards
 * clicks and focus changes, tagged with its index, to listeners held by this view. setData clears
 * the row, picks the item width (narrower when reccodRecord is true), and creates preCount items
 * into a fixed seven-slot array. getItemView and setUpdateStatus read that array, so they depend
 * on setData having run. Listeners may be set before or after setData because the item callbacks
 * read the listener fields only when an event fires.
 */
package com.app.ucenter.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.app.ucenter.basicFunctionSet.manager.UserCenterBasicFunctionSetViewManager;
import com.app.ucenter.view.item.UCFunctionButtonItemView;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusLinearLayout;

public class UCFunctionListButtonView extends FocusLinearLayout {
    private int itemWidth = ScaleUtil.scale(210);
    private int itemHeight = ScaleUtil.scale(126);
    private int itemSpacing = ScaleUtil.scale(30);
    private UserCenterBasicFunctionSetViewManager.ItemClickListener itemClickListener;
    private UserCenterBasicFunctionSetViewManager.FocusChangeListener itemFocusChangeListener;

    public UCFunctionListButtonView(Context context) {
        super(context);
        initView();
    }

    public UCFunctionListButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public UCFunctionListButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Capacity is fixed at 7, so preCount must not exceed 7; slots past the current count keep any
     * views an earlier setData call put there.
     */
    UCFunctionButtonItemView[] itemViews = new UCFunctionButtonItemView[7];

    private void initView() {
        setClipChildren(false);
        setFocusable(false);
        setOrientation(HORIZONTAL);
    }

    /**
     * items must hold at least preCount titles; the update status from reccodUpdate goes only to
     * the first item.
     */
    public void setData(int preCount, boolean reccodRecord, String[] items,
                        boolean reccodUpdate) {
        this.removeAllViews();
        //reccodRecord为true时条目宽度缩小
        if (reccodRecord) {
            itemWidth = ScaleUtil.scale(194);
            itemHeight = ScaleUtil.scale(126);
            itemSpacing = ScaleUtil.scale(30);
        } else {
            itemWidth = ScaleUtil.scale(210);
            itemHeight = ScaleUtil.scale(126);
            itemSpacing = ScaleUtil.scale(30);
        }
        //获取总个数
        int count = preCount;
        // One LayoutParams object is shared by every item, and each gets a right margin of
        // itemSpacing, including the last; three items span 3 × (210 + 30) = 720 unscaled units
        // when reccodRecord is false.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth, itemHeight);
        lp.setMargins(0, 0, itemSpacing, 0);
        for (int i = 0; i < count; i++) {
            itemViews[i] = new UCFunctionButtonItemView(this.getContext());
            itemViews[i].setData(items[i], reccodRecord);

            if (i == 0) {
                itemViews[0].setItemUpdateStatus(reccodUpdate);
            }
            // A per-iteration final copy of the index, so each listener reports its own item's
            // position instead of the loop's final value.
            final int position = i;
            itemViews[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, position);
                    }
                }
            });
            itemViews[i].setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (itemFocusChangeListener != null) {
                        // The total count is passed along with the position, so a listener can
                        // tell whether the focused item is first or last.
                        itemFocusChangeListener.onFocusChanged(v, hasFocus, position, count);
                    }
                }
            });
            itemViews[i].setLayoutParams(lp);
            this.addView(itemViews[i]);
        }
    }

    public void setFunctionListButtonItemClickListener(UserCenterBasicFunctionSetViewManager.ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setFunctionListButtonItemFocusChangeListener(UserCenterBasicFunctionSetViewManager.FocusChangeListener listener) {
        itemFocusChangeListener = listener;
    }

    /**
     * Returns null for a slot setData has not filled, and throws for a position of 7 or more.
     */
    public View getItemView(int position) {
        return itemViews[position];
    }

    /**
     * itemViews[0] is null until setData has created at least one item, so call this only after
     * that.
     */
    public void setUpdateStatus(boolean reccodUpdate) {
        itemViews[0].setItemUpdateStatus(reccodUpdate);
    }
}
