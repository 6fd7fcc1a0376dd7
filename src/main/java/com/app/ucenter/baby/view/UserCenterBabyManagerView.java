/*
 * Hosts the baby account management panel: a list of up to three rows, an Add button and an empty
 * hint. setBabyData uses the accounts to decide which parts show, which row is selected and
 * whether that row's Edit and Delete buttons appear. It then moves focus to one chosen target view
 * through the nearest FocusManagerLayout. Row clicks and focus changes reach the host through the
 * two listener interfaces declared here, which UCBabyManagerListButtonView calls.
 */
package com.app.ucenter.baby.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import com.app.ucenter.R;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.app.model.DataConstants;
import com.lib.core.CoreInitializer;
import com.plugin.res.ResManager;

import java.util.List;

public class UserCenterBabyManagerView extends FocusRelativeLayout {

    public FocusRelativeLayout addItemLayout;
    private FocusTextView addItemTitle, emptyHintView;
    public UCBabyManagerListButtonView babyListView;
    /**
     * The view restoreFocus hands focus to; every setBabyData call sets it.
     */
    private View target;
    private boolean status;
    private int babyCount = 0;
    /**
     * False when the list is null or empty, or when isNoAgeData sends focus to the Add button;
     * true otherwise.
     */
    public boolean isEnable = true;
    /**
     * True when the selected row was found through the stored edit id; focus then goes to that
     * row's Edit button instead of its body.
     */
    private boolean isMatchBaby = false;

    public UserCenterBabyManagerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public UserCenterBabyManagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public UserCenterBabyManagerView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        setClipChildren(false);
        setFocusable(false);
        ResManager.getInstance().inflate(R.layout.view_uc_second_baby_view, this, true);
        babyListView = (UCBabyManagerListButtonView) findViewById(R.id.user_center_baby_manager_list_item_view);
        emptyHintView = (FocusTextView) findViewById(R.id.user_center_baby_manager_test_view);
        addItemLayout = (FocusRelativeLayout) findViewById(R.id.user_center_baby_three_view_item_add);
        addItemTitle = (FocusTextView) findViewById(R.id.user_center_user_add_title);

        addItemLayout.setFocusable(true);
        FocusParams fp = new FocusParams(1.1f, 1.1f, 0, 1.0f);
        fp.setFocusDrawable(new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.btn_set_add_account_focused)));
        addItemLayout.setFocusParams(fp);
        addItemLayout.setFocusPadding(new Rect(26, 16, 26, 48));
        addItemLayout.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.btn_set_add_account_normal));
        addItemLayout.setDrawFocusAboveContent(false);
    }

    /**
     * true gives the white, fake-bold label with a shadow of radius 1; false gives the white_60
     * color with radius 0, which removes the shadow.
     */
    public void setAddItemTitleStatus(boolean status) {
        TextPaint tp = addItemTitle.getPaint();
        if (status) {
            addItemTitle.setTextColor(ResManager.getInstance().getColor(R.color.white));
            tp.setFakeBoldText(true);
            addItemTitle.setShadowLayer(1, 0, 4, ResManager.getInstance().getColor(R.color.black_10));
        } else {
            addItemTitle.setTextColor(ResManager.getInstance().getColor(R.color.white_60));
            tp.setFakeBoldText(false);
            addItemTitle.setShadowLayer(0, 0, 4, ResManager.getInstance().getColor(R.color.black_10));
        }
    }

    public interface BabyClickListener {
        /**
         * type is layout, edit or delete, as sent by UCBabyManagerListButtonView.
         */
        void onItemClick(View view, int index, DataConstants.AccountInfo data, String type);
    }

    public interface BabyFocusListener {
        /**
         * mBabyCount is the number of rows in the current list.
         */
        void onItemFocusChanged(boolean hasFocus, int index, View view, int mBabyCount);
    }

    public void setBabyData(List<DataConstants.AccountInfo> list, int targetIndex, boolean isNoAgeData) {
        isEnable = true;
        // Zero or negative indexes fall back to the first row.
        int selectIndex = targetIndex <= 0 ? 0 : targetIndex;
        if (list != null && list.size() > 0) {
            babyCount = list.size();
            // A matching stored id wins at once; otherwise the last account with expire 1 wins.
            // Example: no stored id and expire values 0, 1, 1 give selectIndex 2. A stored id that
            // matches account 0 stops the loop at i = 0 with selectIndex 0.
            String babyId = (String) CoreInitializer.getStorageManager().getMemoryData("KEY_UC_EDIT_BABY_ID");
            for (int i = 0; i < babyCount; i++) {
                if (!TextUtils.isEmpty(babyId) && list.get(i).userId.equals(babyId)) {
                    isMatchBaby = true;
                    selectIndex = i;
                    break;
                }
                if (list.get(i).expire == 1) {
                    isMatchBaby = false;
                    selectIndex = i;
                }
            }
            emptyHintView.setVisibility(GONE);
            // With three or more accounts the Add button is hidden and isNoAgeData is cleared, so
            // focus stays in the list.
            if (list.size() >= 3) {
                addItemLayout.setVisibility(INVISIBLE);
                isNoAgeData = false;
            } else {
                addItemLayout.setVisibility(VISIBLE);
                setAddItemTitleStatus(false);
            }
            babyListView.setVisibility(VISIBLE);
            babyListView.setData(list);
            // The selected row's Edit and Delete buttons show unless isNoAgeData is set.
            status = true;
            if (isNoAgeData) {
                status = false;
            }
            babyListView.setBabyItemEditStatus(selectIndex, status);
            if (isMatchBaby) {
                target = babyListView.getEditView(selectIndex);
            } else {
                target = babyListView.getItemLayout(selectIndex);
            }
        } else {
            // For a null or empty list only the Add button shows; it is highlighted and takes
            // focus.
            babyCount = 0;
            isEnable = false;
            babyListView.setVisibility(GONE);
            emptyHintView.setVisibility(INVISIBLE);
            addItemLayout.setVisibility(VISIBLE);
            setAddItemTitleStatus(true);
            target = addItemLayout;
        }
        // isNoAgeData overrides the list target: focus goes to the highlighted Add button and
        // isEnable turns false.
        if (isNoAgeData) {
            target = addItemLayout;
            isEnable = false;
            setAddItemTitleStatus(true);
        }
        restoreFocus();
    }

    /**
     * Returns the count as a string, "0" after a null or empty list.
     */
    public String getBabyListSize() {
        return babyCount + "";
    }

    private void restoreFocus() {
        if (target != null) {
            // Needs a FocusManagerLayout among this view's ancestors, so the panel must be
            // attached before setBabyData runs; FOCUS_DOWN is passed as the direction of the move.
            findFocusManagerLayout().setFocusedView(target, View.FOCUS_DOWN);
        }
    }

    /** Walks up the parent chain and returns the first FocusManagerLayout, or null if there is none. */
    public FocusManagerLayout findFocusManagerLayout() {
        ViewParent p = this.getParent();
        FocusManagerLayout target = null;
        while (true) {
            if (p instanceof FocusManagerLayout) {
                // When the direct parent is the manager, the loop exits with target null and the
                // check after the loop assigns it.
                target = null;
            } else if (null == p) {
                target = null;
            } else {
                // Climbs one level per pass; a null parent ends the loop on the next pass with
                // target null.
                p = p.getParent();
                if (!(p instanceof FocusManagerLayout)) {
                    continue;
                }
                target = (FocusManagerLayout) p;
            }
            break;
        }
        if (p instanceof FocusManagerLayout) {
            target = (FocusManagerLayout) p;
        }
        return target;
    }
}
