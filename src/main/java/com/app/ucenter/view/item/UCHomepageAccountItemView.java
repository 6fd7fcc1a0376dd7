/*
 * Shows the account header: a network-loaded avatar, a name label and a focusable login button,
 * all from view_uc_homepage_account_item_view. The outer view is not focusable. Focus goes to
 * loginItemLayout, which has its own normal and focused backgrounds and is exposed both as a
 * public field and through getFocusView. A focus listener on that button calls setDataColor to
 * bold the login text and add a shadow. setData fills the name and avatar from a
 * DataConstants.UserAccount, and setLoginLayoutStatus shows or hides the button.
 */
package com.app.ucenter.view.item;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.app.ucenter.R;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.app.model.DataConstants;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

public class UCHomepageAccountItemView extends FocusRelativeLayout {

    public FocusRelativeLayout loginItemLayout;
    private NetFocusImageView userIcon;
    private FocusTextView userNameText;
    private FocusTextView loginText;

    public UCHomepageAccountItemView(Context context) {
        super(context);
        init();
    }

    public UCHomepageAccountItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public UCHomepageAccountItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The container stays non-focusable, so navigation can land only on the inner login button set
     * up below.
     */
    private void init() {
        this.setClipChildren(false);
        setFocusable(false);
        ResManager.getInstance().inflate(R.layout.view_uc_homepage_account_item_view, this, true);
        setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.set_account_list_bg_normal));
        userIcon = findViewById(R.id.user_center_user_icon);
        userNameText = findViewById(R.id.user_center_user_name);
        loginItemLayout = findViewById(R.id.user_center_account_login_item_view);
        loginText = findViewById(R.id.user_center_account_login_text);
        loginItemLayout.setFocusable(true);
        loginItemLayout.setClipChildren(false);
        loginItemLayout.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.def_btn_normal));
        // Focus styling goes on loginItemLayout, not on this view, with def_btn_focused_shadow as
        // the focus drawable and raw-pixel padding of 26/16/26/48.
        FocusParams focusParams = new FocusParams(1.1f, 1.1f, 0, 1f);
        FocusDrawable lf = new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.def_btn_focused_shadow));
        focusParams.setFocusDrawable(lf);
        loginItemLayout.setOverlayRoundedConnerRadius(ScaleUtil.scale(8));
        loginItemLayout.setFocusPadding(new Rect(26, 16, 26, 48));
        loginItemLayout.setFocusParams(focusParams);
        loginItemLayout.setDrawFocusAboveContent(false);
        // The listener only restyles the login text. The button's backgrounds come from the
        // settings above.
        loginItemLayout.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setDataColor(hasFocus);
            }
        });

    }

    /**
     * Passing true hides the button with INVISIBLE, so its space stays reserved; false shows it
     * again.
     */
    public void setLoginLayoutStatus(boolean isNoLogin) {
        if (isNoLogin) {
            loginItemLayout.setVisibility(View.INVISIBLE);
        } else {
            loginItemLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The name and avatar URL start as empty strings, so a null account still clears the name
     * text. The name is read from the account's refreshToken field and the URL from its expire
     * field. The same account_logo_default drawable fills all three placeholder slots, and
     * ScaleUtil.scale(70) is passed as the size argument.
     */
    public void setData(DataConstants.UserAccount userAccount) {
        String userName = "";
        String userIconUrl = "";
        if (userAccount != null) {
            userName = userAccount.refreshToken;
            userIconUrl = userAccount.expire;
        }
        userNameText.setText(userName);
        Drawable dr = ResManager.getInstance().getDrawable(R.drawable.account_logo_default);
        userIcon.displayImageWithPlaceholders(userIconUrl, ScaleUtil.scale(70), dr, dr, dr);
    }

    @Override
    public boolean canInside() {
        return true;
    }

    /**
     * Public, so callers can restyle without a focus event. True switches to a bold typeface with
     * a radius-1 shadow; false restores the default typeface with radius 0, which removes the
     * shadow.
     */
    public void setDataColor(boolean isFocus) {
        if (isFocus) {
            loginText.setTypeface(Typeface.DEFAULT_BOLD);
            loginText.setShadowLayer(1, 0, 4, ResManager.getInstance().getColor(R.color.black_10));
        } else {
            loginText.setTypeface(Typeface.DEFAULT);
            loginText.setShadowLayer(0, 0, 4, ResManager.getInstance().getColor(R.color.black_10));
        }
    }

    /**
     * Returns the same object as the public loginItemLayout field.
     */
    public View getFocusView() {
        return loginItemLayout;
    }
}
