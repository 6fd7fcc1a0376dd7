/*
 * Top header of the user center. It combines a focusable user-info block (avatar and name), the
 * course card and the button row, with the card and the row found inside the inflated layout.
 * Clicks and focus changes from the user block carry the user-info tag, and events from the button
 * row are passed on unchanged. All of them reach the same two listeners set on this view, so
 * callers subscribe in one place. setData(islogin) fills the avatar and name and then refreshes
 * the card and rebuilds the button row. findView() lets callers get the focusable views back by
 * tag and index.
 */
package com.app.ucenter.home.view.topUserInfoView;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.app.ucenter.R;
import com.app.ucenter.common.UcenterConstants;
import com.app.ucenter.home.manager.UserCenterViewManager;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.account.BabyLearnManager;
import com.lib.baseView.widget.FocusDrawRelativeLayout;
import com.lib.app.model.DataConstants;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

public class UserInfoStatusView extends FocusRelativeLayout {

    private UserCenterViewManager.OnItemClickListener itemClickListener;
    private UserCenterViewManager.OnItemFocusListener itemFocusChangeListener;
    private FocusDrawRelativeLayout userInfoLayout;
    private NetFocusImageView userIcon;
    private FocusTextView userName;

    private TopCourseInfoView courseInfoView;
    private TopMenuBarListButtonView menuBarView;

    public UserInfoStatusView(Context context) {
        super(context);

        initView();
    }

    public UserInfoStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public UserInfoStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * The user block is the only view made focusable here. Its unfocused background, focused
     * overlay drawable, corner radius and focus padding are set here, together with the click and
     * focus handlers.
     */
    private void initView() {
        this.setClipChildren(false);
        this.setFocusable(false);

        ResManager.getInstance().inflate(R.layout.view_uc_top_user_info_status_view, this, true);

        userInfoLayout = (FocusDrawRelativeLayout) findViewById(R.id.user_center_top_view_user_info_layout);
        userIcon = (NetFocusImageView) findViewById(R.id.user_center_top_view_user_icon);
        userName = (FocusTextView) findViewById(R.id.user_center_top_view_user_name);


        userInfoLayout.setClipChildren(false);
        userInfoLayout.setFocusable(true);
        userInfoLayout.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.set_btn_bg_normal));
        // The focus overlay is drawn behind the content, since drawFocusAboveContent is false, so
        // the avatar and name stay visible on top of the focused background.
        FocusParams focusParams = new FocusParams(1.1f, 1.1f, 0f, 1f);
        focusParams.setFocusDrawable(new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.set_btn_bg_focused)));
        userInfoLayout.setOverlayRoundedConnerRadius(ScaleUtil.scale(8));
        userInfoLayout.setFocusPadding(new Rect(26, 16, 26, 48));
        userInfoLayout.setFocusParams(focusParams);
        userInfoLayout.setDrawFocusAboveContent(false);
        // The user block always reports index 0 and itself as the item view, because there is only
        // one such block.
        userInfoLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.onItemClicked(v, 0, userInfoLayout, null, UcenterConstants.USER_INFO);
            }
        });
        userInfoLayout.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The outside listener is told first. The name styling then runs whether or not a
                // listener is set.
                if (itemFocusChangeListener != null)
                    itemFocusChangeListener.onItemFocused(v, hasFocus, 0, userInfoLayout, 0, UcenterConstants.USER_INFO);

                // On focus the name turns fake-bold and gets a soft shadow. On blur, a shadow
                // radius of 0 removes the shadow, so the styling follows the focus state exactly.
                TextPaint textPaint = userName.getPaint();
                if (hasFocus) {
                    textPaint.setFakeBoldText(true);
                    userName.setShadowLayer(1.0f, 0, 4, ResManager.getInstance().getColor(R.color.black_10));
                } else {
                    textPaint.setFakeBoldText(false);
                    userName.setShadowLayer(0.0f, 0, 4, ResManager.getInstance().getColor(R.color.black_10));
                }

            }
        });


        courseInfoView = (TopCourseInfoView) findViewById(R.id.user_center_top_current_course_layout);
        menuBarView = (TopMenuBarListButtonView) findViewById(R.id.user_center_top_menu_bar_list_button_layout);
        // Relays the button row's events without change, so the tag set by the row and its index
        // pass through to this view's listeners.
        menuBarView.setItemClickListener(new UserCenterViewManager.OnItemClickListener() {
            @Override
            public void onItemClicked(View slideBar, int index, View v, Object item, String itemTag) {
                if (itemClickListener != null)
                    itemClickListener.onItemClicked(slideBar, index, v, item, itemTag);
            }
        });
        menuBarView.setItemFocusChangeListener(new UserCenterViewManager.OnItemFocusListener() {
            @Override
            public void onItemFocused(View slideBar, boolean isFocus, int index, View v, int isLeft, String itemTag) {
                if (itemFocusChangeListener != null)
                    itemFocusChangeListener.onItemFocused(slideBar, isFocus, index, v, isLeft, itemTag);
            }
        });

    }


    /**
     * When islogin is false, or no account with a non-empty userId exists, the name stays empty
     * and the image URL stays null, so only the default logo is shown.
     */
    public void setData(boolean islogin) {
        String name = "";
        String imgUrl = null;

        if (islogin) {
            DataConstants.AccountInfo accountInfo = BabyLearnManager.getInstance().getAccountInfo();
            if (accountInfo != null && !TextUtils.isEmpty(accountInfo.userId)) {
                // The text shown as the user name is taken from accessToken, and the avatar URL
                // from icon.
                name = accountInfo.accessToken;
                imgUrl = accountInfo.icon;
            }
        }

        Drawable iconDrawable = ResManager.getInstance().getDrawable(R.drawable.account_logo_default);
        // The same default logo drawable goes into all three drawable arguments of loadImage, so
        // every fallback case shows that one image.
        userIcon.loadImage(imgUrl, Integer.MAX_VALUE, iconDrawable, iconDrawable, iconDrawable);
        userName.setText(name);
        // The card and the button row are refreshed on every call, so each call rebuilds the menu
        // buttons as well.
        courseInfoView.setData();
        menuBarView.setData();
    }


    public void setItemClickListener(UserCenterViewManager.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItemFocusChangeListener(UserCenterViewManager.OnItemFocusListener itemFocusChangeListener) {
        this.itemFocusChangeListener = itemFocusChangeListener;
    }

    /**
     * Tags are compared with ==, so a match needs the same UcenterConstants string instance. For
     * USER_INFO the index is ignored. For TOP_MENU the lookup goes to the button array, so it
     * needs setData() to have run and an index within the buttons built. Any other tag gives null.
     */
    public View findView(String tag, int index) {
        if (tag == UcenterConstants.USER_INFO)
            return userInfoLayout;
        else if (tag == UcenterConstants.TOP_MENU)
            return menuBarView.getItemView(index);
        return null;
    }
}
