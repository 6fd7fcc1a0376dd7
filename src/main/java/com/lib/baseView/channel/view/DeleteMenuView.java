/*
 * Shows a focus-managed menu with two text entries, delete-one and delete-all, whose layout is
 * inflated into this view by init from every constructor. Clicks on either entry are forwarded to
 * the MenuClickListener as onDelete(true) or onDelete(false), and a MENU or BACK key press becomes
 * onCancel. Focus changes on delete-one swap which entry is drawn in full white. Until
 * setMenuClickListener is called, clicks do nothing and MENU or BACK go through normal dispatch.
 */
package com.lib.baseView.channel.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.telvino.lib.uisdk.focus.AnimParams;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.common.R;

public class DeleteMenuView extends FocusManagerLayout{
    
    private FocusTextView deleteOneView, deleteAllView;
    private DeleteMenuScrollLayout scrollLayout;
    
    private MenuClickListener menuClickListener;
    /**
     * One handler serves both entries and picks the action by view id, so an id that is neither
     * entry is ignored.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != menuClickListener) {
                if (v.getId() == R.id.delete_one_view) {
                    // true means delete one entry, false means delete all.
                    menuClickListener.onDelete(true);
                } else if (v.getId() == R.id.delete_all_view) {
                    menuClickListener.onDelete(false);
                }
            }
        }
    };
    
    
    public DeleteMenuView(Context context)  {
        super(context);
        init(context);
    }
    
    public DeleteMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DeleteMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    
    /**
     * Inflating with attachToRoot true adds the layout's children under this view, so the
     * findViewById lookups below only work after it, and each cast assumes the layout declares
     * that view type.
     */
    private void init(Context context){
        setAnimationSetter(new AnimParams(15, 200, 1f, 1f, 0f, 1f));
        setFocusDrawable(new FocusDrawable(context.getResources().getDrawable(R.drawable.common_focus)));
        LayoutInflater.from(context).inflate(R.layout.channel_right_menu_view, this, true);
        ((ImageView) findViewById(R.id.delete_menu_focus_view)).setBackgroundDrawable(new CornerStrokeDrawable(context));
        scrollLayout = (DeleteMenuScrollLayout)findViewById(R.id.delete_menu_content_layout);
        
        deleteOneView = (FocusTextView)findViewById(R.id.delete_one_view);
        deleteOneView.setFocusParams(new FocusParams(1, 1, 0, 0, 15, 200));
        deleteOneView.setOnClickListener(clickListener);
        deleteAllView = (FocusTextView)findViewById(R.id.delete_all_view);
        deleteAllView.setFocusParams(new FocusParams(1, 1, 0, 0, 15, 200));
        deleteAllView.setOnClickListener(clickListener);
        
        // Only delete-one has a focus listener, so both colours follow its focus state alone: when
        // it loses focus, delete-all is drawn white wherever focus went.
        deleteOneView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    deleteAllView.setTextColor(getContext().getResources().getColor(R.color.white_40));
                    deleteOneView.setTextColor(getContext().getResources().getColor(R.color.white));
                } else {
                    deleteOneView.setTextColor(getContext().getResources().getColor(R.color.white_40));
                    deleteAllView.setTextColor(getContext().getResources().getColor(R.color.white));
                }
            }
        });
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the down event is checked, so the matching up event always reaches super.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) {
                if (null != menuClickListener) {
                    menuClickListener.onCancel();
                    // Consuming the key stops BACK or MENU from also reaching the parent once the
                    // listener has handled it.
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }
    
    public void setMenuClickListener(MenuClickListener l){
        menuClickListener = l;
    }
    
    /**
     * Implemented by the menu's owner to receive the delete choice or a cancel.
     */
    public static interface MenuClickListener{
        void onDelete(boolean deleteOne);
        void onCancel();
    }
    
    
    /**
     * Eight radii give an x and y value for each of the four corners, so every corner is rounded
     * by 6 pixels.
     */
    private static class CornerStrokeDrawable extends GradientDrawable{
        
        public CornerStrokeDrawable(Context context){
            setStroke(3, context.getResources().getColor(R.color.white));
            setColor(context.getResources().getColor(R.color.transparent));
            
            setStroke(3, context.getResources().getColor(R.color.white));
            setColor(context.getResources().getColor(R.color.transparent));
            setCornerRadii(new float[]{6, 6, 6, 6, 6, 6, 6, 6});
        }
    }
    
    // Moves focus from the delete-all entry back to delete-one and resets the scroll layout
    public void syncFocusWithScroll(){
        // Nothing happens when delete-all does not hold focus, so calling this at other times is
        // harmless.
        if(deleteAllView.isFocused()){
            setFocusedView(deleteOneView, View.FOCUS_DOWN);
            scrollLayout.collapse();
        }
    }
}
