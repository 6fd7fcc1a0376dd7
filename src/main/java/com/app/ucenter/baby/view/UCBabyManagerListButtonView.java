/*
 * Lays out up to three baby rows vertically and turns their clicks and focus changes into
 * callbacks to the owning manager view. setData discards the old rows and builds one
 * UCBabyButtonItemView per account. It wires each row's body, Edit and Delete button: clicks
 * report the index, the account and a type string, and focus changes restyle the part, then report
 * the index and row count. The index getters and setBabyItemEditStatus read the rows built by the
 * latest setData call.
 */
package com.app.ucenter.baby.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusLinearLayout;
import com.lib.app.model.DataConstants;

import java.util.List;

public class UCBabyManagerListButtonView extends FocusLinearLayout {

    /**
     * Row size and gap are given in design pixels and scaled through ScaleUtil once, when the
     * class loads.
     */
    private static final int ITEM_WIDTH = ScaleUtil.scale(1920);
    private static final int ITEM_HEIGHT = ScaleUtil.scale(144);
    private static final int ITEM_MARGIN_BOTTOM = ScaleUtil.scale(36);

    /**
     * Only three slots, so setData needs a list of at most three accounts; a fourth would index
     * past the array.
     */
    private UCBabyButtonItemView[] buttonItems = new UCBabyButtonItemView[3];
    private UserCenterBabyManagerView.BabyClickListener clickListener;
    private UserCenterBabyManagerView.BabyFocusListener focusListener;
    private List<DataConstants.AccountInfo> babyList;

    public UCBabyManagerListButtonView(Context context) {
        super(context);
        initView();
    }

    public UCBabyManagerListButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public UCBabyManagerListButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView(){
        setClipChildren(false);
        setFocusable(false);
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * list must be non-null. Rows are built anew on each call, so listeners and edit state from an
     * earlier call do not carry over.
     */
    public void setData(List<DataConstants.AccountInfo> list){
        removeAllViews();
        babyList = list;
        int mBabyCount = list.size();
        // One LayoutParams object is shared by every row: fixed width and height with a bottom
        // margin only.
        LayoutParams ll = new LayoutParams(ITEM_WIDTH, ITEM_HEIGHT);
        ll.setMargins(0, 0, 0, ITEM_MARGIN_BOTTOM);
        for(int i = 0; i < mBabyCount; i++){
            // Copied to a final local so each listener reports its own row rather than the loop's
            // last counter value.
            final int index = i;
            buttonItems[i] = new UCBabyButtonItemView(getContext());
            // Passes accessToken as the shown name, mail as the age text and expire as the
            // check-mark flag, where 1 shows the mark.
            buttonItems[i].setData(list.get(i).icon, list.get(i).accessToken, list.get(i).mail, list.get(i).expire);
            buttonItems[i].itemLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(clickListener != null){
                        // The type string names the clicked part: layout for the row body, edit or
                        // delete for the two buttons.
                        clickListener.onItemClick(view, index, babyList.get(index), "layout");
                    }
                }
            });
            buttonItems[i].itemLayout.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    // The part is restyled before the listener is told, so the listener sees the
                    // row already in its new style. mBabyCount is the list size from this setData
                    // call.
                    buttonItems[index].setDataColor(b);
                    if(focusListener != null){
                        focusListener.onItemFocusChanged(b, index, buttonItems[index], mBabyCount);
                    }
                }
            });
            buttonItems[i].editTitle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(clickListener != null){
                        clickListener.onItemClick(view, index, babyList.get(index), "edit");
                    }
                }
            });
            buttonItems[i].editTitle.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    buttonItems[index].setEditTitleColor(b);
                    if(focusListener != null){
                        focusListener.onItemFocusChanged(b, index, buttonItems[index], mBabyCount);
                    }
                }
            });
            buttonItems[i].deleteTitle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(clickListener != null){
                        clickListener.onItemClick(view, index, babyList.get(index), "delete");
                    }
                }
            });
            buttonItems[i].deleteTitle.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    buttonItems[index].setDeleteTitleColor(b);
                    if(focusListener != null){
                        focusListener.onItemFocusChanged(b, index, buttonItems[index], mBabyCount);
                    }
                }
            });
            buttonItems[i].setLayoutParams(ll);
            addView(buttonItems[i]);
        }
    }

    public void setBabyListItemClickListener(UserCenterBabyManagerView.BabyClickListener l){
        this.clickListener = l;
    }

    public void setBabyListItemOnFocusListener(UserCenterBabyManagerView.BabyFocusListener l){
        this.focusListener = l;
    }

    /**
     * index must lie within the rows filled by the last setData call.
     */
    public View getItemLayout(int index){
        return buttonItems[index].itemLayout;
    }

    public View getEditView(int index){
        return buttonItems[index].editTitle;
    }

    public void setBabyItemEditStatus(int index, boolean status){
        buttonItems[index].setEditStatus(status);
    }
}
