/*
 * A FocusGridView that consumes the right key when the last item is selected. It makes its item
 * focus lookup public and finds its nearest FocusManagerLayout ancestor.
 */
package com.lib.baseView.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;

import com.telvino.lib.uisdk.widget.FocusGridView;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;

public class FocusExtGridView extends FocusGridView {

    
    public FocusExtGridView(Context context) {
        super(context);
    }

    public FocusExtGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusExtGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public View resolveFocusTarget(View originFocus) {
        return findItemFocusView(originFocus);
    }

    @Override
    public boolean consumeRightEdgeKey(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // Returning true consumes the key here. The match also holds for an empty grid with no
            // selection, where both sides are -1.
            if (getCount() - 1 == getSelectedItemPosition()) {
                return true;
            }
        }
        return super.consumeRightEdgeKey(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only grids with at least one full row stop the right key at the last item; for example,
        // 3 items in 4 columns fall through to the superclass.
        if (getCount() >= getNumColumns()) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (getCount() - 1 == getSelectedItemPosition()) {
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * 获得FocusManagerLayout
     */
    public FocusManagerLayout getFocusManagerLayout(){
        ViewParent parent=getParent();
        // Climbs one parent at a time and returns the closest FocusManagerLayout, or null once the
        // chain ends without one.
        while(!(parent instanceof FocusManagerLayout)){
            if(parent==null){
                return null;
            }
            parent=parent.getParent();
        }
        return parent instanceof FocusManagerLayout?(FocusManagerLayout)parent:null;
    }
}
