/*
 * Builds one row of the baby account list: an avatar loaded from a URL, name and age text, a check
 * mark, and Edit and Delete buttons that start hidden. initViews inflates the layout and gives the
 * row body and both buttons their own focus drawable and padding. The owner fills the row with
 * setData and shows the buttons with setEditStatus. It also calls the three color methods from its
 * focus listeners to restyle the text as focus moves.
 */
package com.app.ucenter.baby.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.app.ucenter.R;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

public class UCBabyButtonItemView extends FocusRelativeLayout {

    /**
     * Public so the owning list can attach click and focus listeners to the row body and to each
     * button directly.
     */
    public FocusRelativeLayout itemLayout;
    public FocusTextView editTitle, deleteTitle;

    private NetFocusImageView icon;
    private FocusTextView nameText, ageText;
    private FocusImageView selectStatus;
    /**
     * Both colors are read once in initViews; unfocusedTextColor is applied only to the Edit and
     * Delete labels when they lose focus.
     */
    private int unfocusedTextColor;
    private int focusedTextColor;

    public UCBabyButtonItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public UCBabyButtonItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public UCBabyButtonItemView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        setClipChildren(false);
        ResManager.getInstance().inflate(R.layout.view_uc_baby_button_item_view, this, true);
        itemLayout = (FocusRelativeLayout) findViewById(R.id.user_center_baby_manager_list_item_layout);
        icon = (NetFocusImageView) findViewById(R.id.user_center_baby_icon);
        nameText = (FocusTextView) findViewById(R.id.user_center_baby_name);
        ageText = (FocusTextView) findViewById(R.id.user_center_baby_age);
        selectStatus = (FocusImageView) findViewById(R.id.user_center_baby_select_status);
        selectStatus.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.ic_select_status));
        itemLayout.setFocusable(true);
        itemLayout.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.set_account_list_bg_normal));
        // Each focusable part gets its own FocusParams instance with its own focused drawable,
        // while all three use the same numeric arguments.
        FocusParams item = new FocusParams(1.1f, 1.1f, 0, 1.0f);
        item.setFocusDrawable(new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.set_account_list_bg_focused)));
        itemLayout.setFocusParams(item);
        itemLayout.setOverlayRoundedConnerRadius(ScaleUtil.scale(8));
        itemLayout.setFocusPadding(new Rect(30, 17, 30, 53));
        itemLayout.setDrawFocusAboveContent(false);
        editTitle = (FocusTextView) findViewById(R.id.user_center_baby_item_edit_title);
        editTitle.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.set_edit_btn_bg_normal));
        FocusParams edit = new FocusParams(1.1f, 1.1f, 0, 1.0f);
        edit.setFocusDrawable(new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.set_edit_btn_bg_focused)));
        editTitle.setOverlayRoundedConnerRadius(ScaleUtil.scale(8));
        editTitle.setFocusPadding(new Rect(30, 18, 30, 54));
        editTitle.setFocusParams(edit);
        editTitle.setDrawFocusAboveContent(false);
        // INVISIBLE rather than GONE keeps the buttons' space reserved, so showing them later with
        // setEditStatus does not shift the rest of the row.
        editTitle.setVisibility(INVISIBLE);
        deleteTitle = (FocusTextView) findViewById(R.id.user_center_baby_item_delete_title);
        deleteTitle.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.set_edit_btn_bg_normal));
        FocusParams delete = new FocusParams(1.1f, 1.1f, 0, 1.0f);
        delete.setFocusDrawable(new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.set_edit_btn_bg_focused)));
        deleteTitle.setOverlayRoundedConnerRadius(ScaleUtil.scale(8));
        deleteTitle.setFocusPadding(new Rect(30, 18, 30, 54));
        deleteTitle.setFocusParams(delete);
        deleteTitle.setDrawFocusAboveContent(false);
        deleteTitle.setVisibility(INVISIBLE);
        unfocusedTextColor = ResManager.getInstance().getColor(R.color.white_60);
        focusedTextColor = ResManager.getInstance().getColor(R.color.white);
        // The name keeps the focused color at all times; setDataColor changes only its weight and
        // shadow.
        nameText.setTextColor(focusedTextColor);
    }


    /**
     * A null or empty name or age leaves the row's earlier text in place. Only show == 1 makes the
     * check mark visible; any other value hides it.
     */
    public void setData(String url, String name, String age, int show) {
        Drawable def = ResManager.getInstance().getDrawable(R.drawable.account_logo_default);
        // The same default logo drawable is passed for all three placeholder slots.
        icon.displayImageWithPlaceholders(url, 70, def, def, def);
        if(!TextUtils.isEmpty(name)){
            nameText.setText(name);
        }
        if(!TextUtils.isEmpty(age)){
            ageText.setText(age);
        }
        if (show == 1) {
            selectStatus.setVisibility(VISIBLE);
        } else {
            selectStatus.setVisibility(INVISIBLE);
        }
    }

    @Override
    public boolean canInside() {
        return true;
    }

    /**
     * Focused: fake-bold text with a shadow of radius 2, offset 4 px down. Unfocused: normal
     * weight and radius 0, which removes the shadow layer.
     */
    public void setDataColor(boolean select){
        TextPaint tp = nameText.getPaint();
        if(select){
            tp.setFakeBoldText(true);
            nameText.setShadowLayer(2, 0, 4, ResManager.getInstance().getColor(R.color.black_10));
        }else{
            tp.setFakeBoldText(false);
            nameText.setShadowLayer(0, 0, 4, ResManager.getInstance().getColor(R.color.black_10));
        }
    }

    /**
     * Same weight and shadow switch as setDataColor, and the label color also moves between
     * focusedTextColor and unfocusedTextColor.
     */
    public void setEditTitleColor(boolean select){
        TextPaint tp = editTitle.getPaint();
        if(select){
            editTitle.setTextColor(focusedTextColor);
            tp.setFakeBoldText(true);
            editTitle.setShadowLayer(2, 0, 4, ResManager.getInstance().getColor(R.color.black_10));
        }else{
            editTitle.setTextColor(unfocusedTextColor);
            tp.setFakeBoldText(false);
            editTitle.setShadowLayer(0, 0, 4, ResManager.getInstance().getColor(R.color.black_10));
        }
    }

    /**
     * Mirrors setEditTitleColor for the Delete label.
     */
    public void setDeleteTitleColor(boolean select){
        TextPaint tp = deleteTitle.getPaint();
        if(select){
            deleteTitle.setTextColor(focusedTextColor);
            tp.setFakeBoldText(true);
            deleteTitle.setShadowLayer(2, 0, 4, ResManager.getInstance().getColor(R.color.black_10));
        }else{
            deleteTitle.setTextColor(unfocusedTextColor);
            tp.setFakeBoldText(false);
            deleteTitle.setShadowLayer(0, 0, 4, ResManager.getInstance().getColor(R.color.black_10));
        }
    }

    /**
     * Both buttons are always shown or hidden together here, so a row never shows only one of them
     * through this method.
     */
    public void setEditStatus(boolean status){
        if(status){
            editTitle.setVisibility(VISIBLE);
            deleteTitle.setVisibility(VISIBLE);
        }else{
            editTitle.setVisibility(INVISIBLE);
            deleteTitle.setVisibility(INVISIBLE);
        }
    }
}
