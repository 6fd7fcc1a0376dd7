/*
 * ScrollView whose scrollTo and scrollBy overrides do nothing, so calls to either on this view
 * leave its scroll offset unchanged.
 */
package com.quadarix.baseView.detailsPage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class NoScrollingView  extends ScrollView{

	
	 public NoScrollingView(Context context) {
	        super(context);
	    }

	    public NoScrollingView(Context context, AttributeSet attrs) {
	        super(context, attrs);
	    }

	    public NoScrollingView(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	    }

	    @Override
	    public void scrollTo(int x, int y) { }

	    @Override
	    public void scrollBy(int x, int y) {
	        return;
	    }
}
