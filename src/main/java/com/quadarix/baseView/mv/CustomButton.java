/*
 * A RelativeLayout that inflates one child layout and swaps the background drawable of an inner
 * view as its selected and pressed states change. The drawable is picked from a four-entry array
 * of resource ids: 0 not selected, 1 selected, 2 released, 3 pressed.
 */
package com.quadarix.baseView.mv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quadarix.kids.R;

public class CustomButton extends RelativeLayout {
    private Context context;

    private View buttonView, backgroundView;

    /**
     * Resource ids indexed by state. setData must supply at least four entries before setPressed
     * or setSelected runs, or the lookups there go out of bounds.
     */
    private int[] backgroundResIds = new int[4];

    public CustomButton(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    //init
    private void initView() {
        // Inflated with no parent, so any layout params in the XML root are dropped and the size
        // is set below.
        buttonView = LayoutInflater.from(context).inflate(R.layout.view_custom_btn, null);
        backgroundView = (View) buttonView.findViewById(R.id.view_custom_btn);

        // Fixed size of 94 by 110 pixels; it is not scaled to screen density.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(94, 110);
        addView(buttonView, params);
    }

    //set data
    public void setData(int[] backgroundResIds) {
        // The array is stored by reference, so later changes by the caller to its entries take
        // effect on the next state change.
        this.backgroundResIds = backgroundResIds;
        backgroundView.setBackgroundResource(backgroundResIds[0]);
    }

    @Override
    public void setPressed(boolean isPressed) {
        super.setPressed(isPressed);
        if (isPressed) {
            backgroundView.setBackgroundResource(backgroundResIds[3]);
        } else {
            // Releasing the press shows entry 2, not the unselected entry 0. Entry 0 comes back
            // only through setSelected(false).
            backgroundView.setBackgroundResource(backgroundResIds[2]);
        }
    }

    @Override
    public void setSelected(boolean isSelected) {
        super.setSelected(isSelected);
        if (isSelected) {
            backgroundView.setBackgroundResource(backgroundResIds[1]);
        } else {
            backgroundView.setBackgroundResource(backgroundResIds[0]);
        }
    }
}
