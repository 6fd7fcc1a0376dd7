/*
 * Builds a grid of function buttons in code: two horizontal rows of four buttons, stacked in one
 * vertical layout. Each call to setData discards the previous grid and creates new buttons,
 * keeping them in itemViews so getItemView can return them by index. Clicks and focus changes on a
 * button are reported to the listeners with the button's index and the event code MORE_FUNCTIONS.
 * When the user is not logged in the eighth button is left out, and the seventh shows an update
 * mark when an update exists.
 */
package com.app.ucenter.home.view.moreSettingFunctionView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.app.ucenter.common.UcenterConstants;
import com.app.ucenter.home.manager.UserCenterViewManager;
import com.app.ucenter.view.item.UCFunctionButtonItemView;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusLinearLayout;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;

public class MoreFunctionListbuttonView extends FocusRelativeLayout {
    /**
     * Button size and gap in design units, scaled to the screen once when the view is created.
     */
    private int itemWidth = ScaleUtil.scale(246);
    private int itemHeight = ScaleUtil.scale(126);
    private int itemMargin = ScaleUtil.scale(36);

    /**
     * Label for each of the eight buttons, indexed the same way as itemViews.
     */
    private String[] itemLabels = new String[]{"", "", "",
            "", "", "",
            "", ""};

    private UserCenterViewManager.OnItemClickListener itemClickListener;
    private UserCenterViewManager.OnItemFocusListener itemFocusChangeListener;

    /**
     * Slots filled by setData; each stays null until a button is created for it.
     */
    UCFunctionButtonItemView itemViews[] = new UCFunctionButtonItemView[8];

    public MoreFunctionListbuttonView(Context context) {
        super(context);
        initView();
    }

    public MoreFunctionListbuttonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MoreFunctionListbuttonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setClipChildren(false);
        setFocusable(false);
    }

    public void setData(final int position, boolean isLogin, boolean hasUpdate) {
        // Removing all children first makes repeated calls replace the grid rather than add a
        // second one.
        removeAllViews();
        LinearLayout.LayoutParams itemLLParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
        // One params object serves every button, with a gap of itemMargin on the right and bottom
        // and none on the left or top.
        itemLLParams.setMargins(0, 0, itemMargin, itemMargin);

        FocusLinearLayout verticalLayout = new FocusLinearLayout(getContext());
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        verticalLayout.setOrientation(LinearLayout.VERTICAL);
        verticalLayout.setClipChildren(false);
        verticalLayout.setLayoutParams(ll);
        for(int i = 0; i < 2; i++) {
            FocusLinearLayout horizontalLayout = new FocusLinearLayout(getContext());
            horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
            horizontalLayout.setClipChildren(false);
            horizontalLayout.setLayoutParams(ll);
            for(int j = 0; j < 4; j++) {
                // First row holds items 0-3, second row items 4-7
                int index = i + j;
                if(i > 0) {
                    index += 3;
                }
                // With isLogin false, index 7 (the last column of row two) is skipped, so row two
                // has three buttons and this call does not set itemViews[7].
                if(!isLogin && index > 6) {
                    break;
                }
                itemViews[index] = new UCFunctionButtonItemView(getContext());
                itemViews[index].setData(itemLabels[index], true);
                // Index 6 is the third button in row two and the only one that can show the update
                // status.
                if(index == 6) {
                    if(hasUpdate) {
                        itemViews[index].setItemUpdateStatus(true);
                    }
                }
                // A final copy of the index lets the listeners below report which button fired.
                final int finalIndex = index;
                itemViews[index].setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(itemClickListener != null) {
                            itemClickListener.onItemClicked(v, finalIndex, itemViews[finalIndex], null, UcenterConstants.MORE_FUNCTIONS);
                        }
                    }
                });
                itemViews[index].setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if(itemFocusChangeListener != null) {
                            // The button's index goes in parentIndex, and the position argument of
                            // setData goes in position.
                            itemFocusChangeListener.onItemFocused(v, hasFocus, finalIndex, itemViews[finalIndex], position, UcenterConstants.MORE_FUNCTIONS);
                        }
                    }
                });
                itemViews[index].setLayoutParams(itemLLParams);
                horizontalLayout.addView(itemViews[index]);
            }
            verticalLayout.addView(horizontalLayout);
        }
        addView(verticalLayout);
    }

    public void setItemClickListener(UserCenterViewManager.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setItemFocusChangeListener(UserCenterViewManager.OnItemFocusListener onFocusChangeListener) {
        this.itemFocusChangeListener = onFocusChangeListener;
    }

    /**
     * Returns the button at that index, or null if no button has been created for it. An index
     * outside 0 to 7 throws ArrayIndexOutOfBoundsException.
     */
    public View getItemView(int position) {
        return itemViews[position];
    }
}
