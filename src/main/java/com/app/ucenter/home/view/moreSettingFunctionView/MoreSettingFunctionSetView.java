/*
 * Holds the function button grid inflated from its layout and relays the grid's click and focus
 * events to listeners set on this view. Each time setData runs it asks the account manager for the
 * current login state and passes that, with the position and update flag, to the grid, which
 * rebuilds its buttons. The view itself is not focusable; getItemView exposes individual grid
 * buttons so callers can place focus on them.
 */
package com.app.ucenter.home.view.moreSettingFunctionView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.app.ucenter.R;
import com.app.ucenter.home.manager.UserCenterViewManager;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.lib.account.AccountManager;
import com.plugin.res.ResManager;

public class MoreSettingFunctionSetView extends FocusRelativeLayout {
    private MoreFunctionListbuttonView functionListView;

    private UserCenterViewManager.OnItemClickListener itemClickListener;
    private UserCenterViewManager.OnItemFocusListener itemFocusChangeListener;

    public MoreSettingFunctionSetView(Context context) {
        super(context);
        initView();
    }

    public MoreSettingFunctionSetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public MoreSettingFunctionSetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * The inflated layout must contain the grid id. The relays installed here read this view's
     * fields only when an event fires, so listeners set later still take effect.
     */
    private void initView() {
        setClipChildren(false);
        setFocusable(false);
        ResManager.getInstance().inflate(R.layout.view_uc_more_setting_function_set_view, MoreSettingFunctionSetView.this, true);
        functionListView = (MoreFunctionListbuttonView) findViewById(R.id.user_center_more_function_list_button_layout);
        functionListView.setItemClickListener(new UserCenterViewManager.OnItemClickListener() {
            @Override
            public void onItemClicked(View parentView, int parentIndex, View clickView, Object data, String eventCode) {
                if(itemClickListener != null) {
                    itemClickListener.onItemClicked(parentView, parentIndex, clickView, data, eventCode);
                }
            }
        });
        functionListView.setItemFocusChangeListener(new UserCenterViewManager.OnItemFocusListener() {
            @Override
            public void onItemFocused(View parentView, boolean hasFocus, int parentIndex, View view, int position, String reserved) {
                if(itemFocusChangeListener != null) {
                    itemFocusChangeListener.onItemFocused(parentView, hasFocus, parentIndex, view, position, reserved);
                }
            }
        });
    }

    /**
     * A change in login state shows only after setData is called again, because the grid is built
     * from the state read here.
     */
    public void setData(final int position, boolean hasUpdate) {
        functionListView.setData(position, AccountManager.getInstance().isLoggedIn(), hasUpdate);
    }

    public void setItemClickListener(UserCenterViewManager.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setItemFocusChangeListener(UserCenterViewManager.OnItemFocusListener onFocusChangeListener) {
        this.itemFocusChangeListener = onFocusChangeListener;
    }

    /**
     * Delegates to the grid, so it returns null for a slot the grid has not filled.
     */
    public View getItemView(int position) {
        return functionListView.getItemView(position);
    }
}
