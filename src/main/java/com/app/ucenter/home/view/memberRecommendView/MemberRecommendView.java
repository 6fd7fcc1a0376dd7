/*
 * Wraps a single member banner item under a title line, showing the title only for position 1 and
 * passing the banner data down to the inner item view. Click and focus events raised by the inner
 * item are relayed unchanged to listeners set on this view. Those listeners are read only when
 * each event fires, so they may be set before or after setData. The wrapper itself is not
 * focusable; getFocusView hands out the inner item so callers can move focus onto it.
 */
package com.app.ucenter.home.view.memberRecommendView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.app.ucenter.R;
import com.app.ucenter.home.manager.UserCenterViewManager;
import com.app.ucenter.personalCenter.data.PersonalCenterData;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.plugin.res.ResManager;

public class MemberRecommendView extends FocusRelativeLayout {
    private FocusTextView titleText;
    private MemberberRecommendItemView recommendItemView;
    private UserCenterViewManager.OnItemClickListener itemClickListener;
    private UserCenterViewManager.OnItemFocusListener itemFocusChangeListener;

    public MemberRecommendView(Context context) {
        super(context);
        initView();
    }

    public MemberRecommendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public MemberRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Inflates the layout into this view and then looks up both children by id. The layout must
     * contain both ids with these types, or the casts and the listener setup below fail.
     */
    private void initView() {
        setClipChildren(false);
        setFocusable(false);
        ResManager.getInstance().inflate(R.layout.view_member_recommend_view, MemberRecommendView.this, true);
        titleText = (FocusTextView) findViewById(R.id.uc_member_banner_title);
        recommendItemView = (MemberberRecommendItemView) findViewById(R.id.uc_member_banner_layout);
        // Each relay checks for a null listener at event time, so events that arrive before a
        // listener is set are dropped.
        recommendItemView.setItemClickListener(new UserCenterViewManager.OnItemClickListener() {
            @Override
            public void onItemClicked(View parentView, int parentIndex, View clickView, Object data, String eventCode) {
                if(itemClickListener != null) {
                    itemClickListener.onItemClicked(parentView, parentIndex, clickView, data, eventCode);
                }
            }
        });
        recommendItemView.setItemFocusChangeListener(new UserCenterViewManager.OnItemFocusListener() {
            @Override
            public void onItemFocused(View parentView, boolean hasFocus, int parentIndex, View view, int position, String reserved) {
                if(itemFocusChangeListener != null) {
                    itemFocusChangeListener.onItemFocused(parentView, hasFocus, parentIndex, view, position, reserved);
                }
            }
        });
    }

    /**
     * Example: position 1 shows the title, while position 0 or 2 hides it with GONE. In every case
     * the same position and data go to the inner item, which stores them for its focus callback.
     */
    public void setData(int position, PersonalCenterData.MemberBanner itemData) {
        if(position == 1) {
            titleText.setVisibility(VISIBLE);
        } else {
            titleText.setVisibility(GONE);
        }
        recommendItemView.setData(position, itemData);
    }

    public void setItemClickListener(UserCenterViewManager.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setItemFocusChangeListener(UserCenterViewManager.OnItemFocusListener onFocusChangeListener) {
        this.itemFocusChangeListener = onFocusChangeListener;
    }

    /**
     * Returns the inner item view, which is null only if initView did not find it in the inflated
     * layout.
     */
    public View getFocusView() {
        return recommendItemView != null ? recommendItemView : null;
    }
}
