/*
 * Draws a plain view whose background is the common list drawable, set in each constructor, with
 * setViewType choosing its opacity.
 */
package com.lib.baseView.conner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.lib.common.R;

public class RoundCornerView extends View{
    
    public RoundCornerView(Context context)  {
        super(context);
        initBackground();
    }
    
    public RoundCornerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBackground();
    }

    public RoundCornerView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        initBackground();
    }
    
    /**
     * Type 1 dims the view to 30% opacity and any other value restores full opacity, and the
     * background is applied again in both cases.
     */
    public void setViewType(int type){
        if(1 == type){
            setAlpha(0.3f);
        }else{
            setAlpha(1f); 
        }
        setBackgroundResource(R.drawable.common_bg_list_normal);
    }
    
    private void initBackground(){
        setBackgroundResource(R.drawable.common_bg_list_normal);
    }
    
}
