/*
 * Shows a resource chooser by hosting one ExhibitionView, placed 72 scaled pixels from the top,
 * and handing its behaviour to a ResourcePresenter built from a list and a starting index. Key
 * events all go to the exhibition, and the view always measures to the ResourceSize width and
 * height. Until bindData creates the presenter, becoming visible refreshes nothing; after that,
 * each return to visible reactivates the exhibition and refreshes the list.
 */
package com.quadarix.baseView.play;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.quadarix.helper.ScreenAdapter;
import com.quadarix.kids.R;
import com.quadarix.live.support.ExhibitionView;

import java.util.List;

public class ResourceView extends AbsoluteLayout{
    
    private ExhibitionView exhibition;
    private int width;
    private int height;
    private int cardSpacing;
    private int exhibitionHeight;
    private ResourcePresenter presenter;

    public ResourceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ResourceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ResourceView(Context context) {
		super(context);
		init();
	}
	
	private void init(){
		loadDimensions();
        Context context = getContext();
        this.setBackgroundResource(R.drawable.bg_change_resource);
        
        exhibition = new ExhibitionView(context);
        AbsoluteLayout.LayoutParams ep = new AbsoluteLayout.LayoutParams(ExhibitionSize.width, exhibitionHeight, 0, ScreenAdapter.scale(72));
        this.addView(exhibition, ep);
	}
	
	/**
	 * load dimensions
	 */
	private void loadDimensions(){
		width          = ResourceSize.width;
		height         = ResourceSize.height;
		cardSpacing    = ResourceSize.cardSpacing;
		exhibitionHeight = ExhibitionSize.height;
	}

	public void bindData(List res, int index, ResourceListener l){
		// Each bind replaces the presenter, which then serves as the exhibition's listener before
		// the first refresh.
		presenter = new ResourcePresenter(this.getContext(), res, index, l);
		exhibition.setExhibitionListener(presenter);
		exhibition.setState(true);
		presenter.refresh();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The layout's default dispatch is bypassed, so the exhibition decides whether the key is
		// consumed.
		return exhibition.dispatchKeyEvent(event);
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Overrides whatever the parent measured with the fixed resource size.
		setMeasuredDimension(width, height);
	}
	
	public void setState(boolean state) {
		exhibition.setState(state);
	}
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if(visibility == View.VISIBLE && presenter != null){
			exhibition.setState(true);
			presenter.refresh();
		}
	}
	

}
