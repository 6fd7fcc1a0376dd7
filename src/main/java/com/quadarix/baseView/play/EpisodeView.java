/*
 * Shows an episode chooser by hosting a single ExhibitionView and handing its behaviour to an
 * EpisodePresenter. Sizes come from EpisodeSize and ExhibitionSize, and the view forces its
 * measured size to the episode size whatever the parent asks. Every key event goes straight to the
 * exhibition. Until bindData creates the presenter, becoming visible refreshes nothing; after
 * that, each return to visible reactivates the exhibition and refreshes the presenter.
 */
package com.quadarix.baseView.play;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.quadarix.kids.R;
import com.quadarix.live.support.ExhibitionView;
import com.quadarix.model.DetailData;

public class EpisodeView extends AbsoluteLayout{
    
    private ExhibitionView exhibition;
    private int width;
    private int height;
    private int exhibitionWidth;
    private int exhibitionHeight;
    private EpisodePresenter presenter;

    public EpisodeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public EpisodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EpisodeView(Context context) {
		super(context);
		init();
	}
	
	private void init(){
		loadDimensions();
        Context context = getContext();
        this.setBackgroundResource(R.drawable.bg_change_episode);
        
        exhibition = new ExhibitionView(context);
        AbsoluteLayout.LayoutParams ep = new AbsoluteLayout.LayoutParams(exhibitionWidth, exhibitionHeight, 0, 0);
        this.addView(exhibition, ep);
	}
	
	/**
	 * load dimensions
	 */
	private void loadDimensions(){
		width          = EpisodeSize.width;
		height         = EpisodeSize.height;
		exhibitionWidth = EpisodeSize.exhibitionWidth;
		exhibitionHeight = ExhibitionSize.height;
	}

	public void bindData(DetailData masterData, DetailData episodeData, EpisodeListener listener){
		// A new presenter is made on each bind and becomes the exhibition's listener before the
		// first refresh.
		presenter = new EpisodePresenter(this.getContext(), masterData, episodeData, listener);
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
		// Replaces the measured size with the fixed episode size after the normal measure pass.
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
