/*
 * Inflates a two-choice sex picker, boy and girl, each an icon with a title, and sets up the two
 * icons as its focusable parts.
 */
package com.app.ucenter.baby.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.app.ucenter.R;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.plugin.res.ResManager;

public class UCBabySexSelectView extends FocusRelativeLayout {

    /**
     * Public so the hosting screen can reach the icons and titles directly.
     */
    public FocusImageView boyIcon, girlIcon;
    public FocusTextView boyTitle, girlTitle;

    public UCBabySexSelectView(Context context) {
        super(context);
        initView();
    }

    public UCBabySexSelectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public UCBabySexSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView(){
        setClipChildren(false);
        setFocusable(false);
        ResManager.getInstance().inflate(R.layout.view_uc_baby_sex_select_view, this, true);
        boyIcon = (FocusImageView)findViewById(R.id.user_center_baby_sex_select_boy_item_image);
        boyIcon.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.common_account_sex_male));
        boyTitle = (FocusTextView)findViewById(R.id.user_center_baby_sex_select_boy_item);
        girlIcon = (FocusImageView)findViewById(R.id.user_center_baby_sex_select_girl_item_image);
        girlIcon.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.common_account_sex_female));
        girlTitle = (FocusTextView)findViewById(R.id.user_center_baby_sex_select_girl_item);
        boyIcon.setFocusable(true);
        // A single FocusParams instance, carrying the circular focused-shadow drawable, is shared
        // by both icons, so a change to it affects both.
        FocusParams item = new FocusParams(1.1f, 1.1f, 0, 1.0f);
        item.setFocusDrawable(new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.def_circle_item_focused_shadow)));
        // Both icons get the same focus padding. The titles get no focus setup and keep what the
        // layout gives them.
        boyIcon.setFocusPadding(new Rect(30, 18, 30, 54));
        boyIcon.setFocusParams(item);
        boyIcon.setDrawFocusAboveContent(false);

        girlIcon.setFocusable(true);
        girlIcon.setFocusPadding(new Rect(30, 18, 30, 54));
        girlIcon.setFocusParams(item);
        girlIcon.setDrawFocusAboveContent(false);
    }
}
