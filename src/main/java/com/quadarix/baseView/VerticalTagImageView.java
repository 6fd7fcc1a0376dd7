/*
 * Vertical tag list that overlays focus, selection and arrow marker images on an inner
 * TagImageListView, placed by pixel offsets scaled through ScreenAdapter. It tracks its own
 * currentFocusIndex from up/down presses and reschedules a 500 ms ChosenHolder timer with
 * KeyRepeatListener on each press. setParams routes the inner list's events to a
 * ListSelectCallback and stores the given listener in callBack. setFocus places the markers from
 * the list's selection and focus state.
 */
package com.quadarix.baseView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.quadarix.b.ChosenHolder;
import com.quadarix.b.ChosenListener;
import com.quadarix.c.TagListParams;
import com.quadarix.helper.ScreenAdapter;
import com.quadarix.kids.R;

public class VerticalTagImageView extends LinearLayout {

	private View prevPageView;
	private View nextPageView;
	private LayoutParams defaultParams;
	private ImageView selectImage = null;
	private ImageView focusImage = null;
	private ImageView arrowImage = null;
	TagClickListener callBack = null;
	/**
	 * Set by setFocus when selection is not the first item; the next animateFocusMove consumes it
	 * and first snaps the focus image to the top position.
	 */
	private boolean pendingFocusReset = false;
	TagImageListView listView;
	/**
	 * Moves with up/down presses, clamped to 0..count-1, apart from the inner list's focusIndex.
	 */
	private int currentFocusIndex = 0;
	private ChosenHolder repeatTimer;

	public VerticalTagImageView(Context context) {
		super(context);

		defaultParams = generateDefaultLayoutParams();

		initViews();
	}

	public VerticalTagImageView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);

		defaultParams = generateLayoutParams(attributeSet);

		initViews();
	}

	private void initViews() {
		Context context = getContext();
		LayoutInflater inflater = LayoutInflater.from(context);

		View contentView = inflater.inflate(R.layout.view_vertical_tagimage, null);

		prevPageView = contentView.findViewById(R.id.view_vertical_tagImage_prev_page);
		nextPageView = contentView.findViewById(R.id.view_vertical_tagImage_next_page);
		selectImage = (ImageView) contentView.findViewById(R.id.list_tagSelect);
		focusImage = (ImageView) contentView.findViewById(R.id.list_tagFocus);
		arrowImage = (ImageView) contentView.findViewById(R.id.list_tagArrow);	
		listView = (TagImageListView) contentView.findViewById(R.id.view_vertical_tagImageList);
		addView(contentView, defaultParams);

		prevPageView.setVisibility(View.INVISIBLE);
		nextPageView.setVisibility(View.INVISIBLE);
		setTagFocusShow(false);
		repeatTimer = new ChosenHolder();
	}

	/**
	 * fillAfter keeps the focus image at its end position after the 120 ms slide.
	 */
	final void animateFocusMove(float startX, float startY, float endX, float endY) {
		if(pendingFocusReset){
			pendingFocusReset = false;
		    updateTagPosition(true, true);
		}
		Animation anim = new TranslateAnimation(startX, endX, startY, endY);
		anim.setDuration(120L);
		anim.setFillAfter(true);
		focusImage.startAnimation(anim);	
	}

	/**
	 * Places the focus or selection image from the focused item's window Y, unless top forces
	 * scale(24). Example: focus index 2 and window Y 0 gives Y = scale(178) and topMargin =
	 * scale(178) - scale(21). Other non-special Y values just lose scale(30). The image's parent
	 * must use RelativeLayout params.
	 */
	private void updateTagPosition(boolean focus,boolean top) {
		ImageView image = this.selectImage;
		if (focus){
			image = this.focusImage;
		}
				
		RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) image.getLayoutParams();
		android.widget.AbsoluteLayout.LayoutParams itemPosition = new android.widget.AbsoluteLayout.LayoutParams(0, 0, 0, 0);
		
		this.listView.fillLocation(itemPosition);
			
		if(top){		
			itemPosition.y = ScreenAdapter.scale(24);
		}else{
		 int i = this.listView.getFocusIndex();
			
			if((i >=0 && itemPosition.y == ScreenAdapter.scale(54)) || (i>0 && itemPosition.y == 0)){		
				itemPosition.y = ScreenAdapter.scale(i * 77 + 24);
			}else{
				itemPosition.y -= ScreenAdapter.scale(30); 		
			}
		}
		layoutParams.topMargin = itemPosition.y - ScreenAdapter.scale(21);
		image.setLayoutParams(layoutParams);
	}

	 private void updatePageArrows()
	  {
	    // 4 and 0 are View.INVISIBLE and View.VISIBLE.
	    if (this.listView.isAtStart()) {
	      this.prevPageView.setVisibility(4);
	    } else {
	      this.prevPageView.setVisibility(0);
	    }
	    if (this.listView.isAtEnd()) {
	      this.nextPageView.setVisibility(4);
	    } else {
	      this.nextPageView.setVisibility(0);
	    }
	  }
	
	/**
	 * Only moves markers when the selected item is visible (slot j >= 0). Example: j=1 gives
	 * select topMargin scale(80), arrow topMargin scale(125) and arrow leftMargin scale(205).
	 */
	final void updateTagLayout(){
		RelativeLayout.LayoutParams select_params = (android.widget.RelativeLayout.LayoutParams) this.selectImage.getLayoutParams();
		RelativeLayout.LayoutParams arrowParams = (android.widget.RelativeLayout.LayoutParams) this.arrowImage.getLayoutParams();
		int i = this.listView.getSelectIndex();
		int j = this.listView.getOffsetIndex(i);
		if(j >= 0){
			select_params.topMargin = ScreenAdapter.scale(3 + j * 77);
			this.selectImage.setLayoutParams(select_params);
			arrowParams.leftMargin = ScreenAdapter.scale(205); 
			arrowParams.topMargin = ScreenAdapter.scale(48 + j * 77); 
			this.arrowImage.setLayoutParams(arrowParams);
		}
	}
    
	
    final void setTagArrowPos(boolean top){
		
    	//画一下默认的
    	RelativeLayout.LayoutParams arrowParams = (android.widget.RelativeLayout.LayoutParams) arrowImage.getLayoutParams();
    	
    	// Values are raw until the end and scaled once, e.g. focus index 3 gives topMargin
    	// 48+231=279 before scaling.
    	arrowParams.leftMargin = 205;
    	if(top){ //焦点是最上面
    		arrowParams.topMargin = 48;
    	}else{
    		int i = this.listView.getFocusIndex();
    		arrowParams.topMargin = 48 + i * 77;
    	}
    	
    	arrowParams.leftMargin = ScreenAdapter.scale(arrowParams.leftMargin);
    	arrowParams.topMargin = ScreenAdapter.scale(arrowParams.topMargin);
    	
    	arrowImage.setLayoutParams(arrowParams);
    }

	/**
	 * Showing reveals only the focus image; hiding hides both focus and selection images.
	 */
	private void setTagFocusShow(boolean f){    
    	if(f){
			focusImage.setVisibility(ImageView.VISIBLE);
    	}else{
    		selectImage.setVisibility(ImageView.INVISIBLE);
    		focusImage.setVisibility(ImageView.INVISIBLE);
    	}		
	}
    
     public void setAdapter(ListAdapter adapter, int paramInt) {
         listView.setAdapter(adapter);
         int i = adapter.getCount();
         // paramInt is the number of items that fit at once; more items than that reveal the next
         // indicator.
         if (i > paramInt){
           this.nextPageView.setVisibility(0);
         }
	 }

	 public void setParams(TagListParams params, TagClickListener callBack) {
		 params.horizontal = false;
		 // The inner list reports to ListSelectCallback, not to the listener passed here, which is
		 // only stored in callBack.
		 this.listView.setCallBack(this.listCallBack);
		 this.listView.setParams(params);
		 updatePageArrows();
	 
		 this.callBack = callBack;
	 }

	
	 @Override
	 public boolean dispatchKeyEvent(KeyEvent event) {
		 boolean bRet;
		 // On key down, the index is updated before the list sees the key, and each up/down press
		 // reschedules the 500 ms timer even at an end. RIGHT cancels the timer.
		 if (event.getAction() == KeyEvent.ACTION_DOWN){
			 switch (event.getKeyCode()){
			 case KeyEvent.KEYCODE_DPAD_UP:
				 if (currentFocusIndex - 1 >= 0){
					 currentFocusIndex -= 1;
				 }
				 repeatTimer.schedule(500, repeatListener);
				 break;
			 case KeyEvent.KEYCODE_DPAD_DOWN:
				 if (currentFocusIndex + 1 < listView.getAdapter().getCount()){
					 currentFocusIndex += 1;
				 }
				 repeatTimer.schedule(500, repeatListener);
				 break;
			 case KeyEvent.KEYCODE_DPAD_RIGHT:
				 repeatTimer.cancel();
				 break;
			 default:
				 break;
			 }
		 }
		 // Every action is forwarded, so key releases also reach the list.
		 bRet =  listView.dispatchKeyEvent(event);
		
		if (bRet)
		  updatePageArrows();
	    
		return bRet;
	}

	/**
	 * Field initializers run before the constructor body, so this and listCallBack exist before
	 * initViews.
	 */
	private ChosenListener  repeatListener = new KeyRepeatListener(this);
	

	 public int getCurrentFocusIndex(){
		 return this.currentFocusIndex;
	 }
	 
	 public int getSelectIndex(){
		return listView.getSelectIndex();
	 }
	
	public TagImageListView getView() {
		return  listView ;
	}
	
	private TagClickListener listCallBack = new ListSelectCallback(this);
	
	public void setCallBack(TagClickListener callback) {
		if (this.listView != null) {
			this.listView.setCallBack(callback);
		}
	}

	/**
	 * The list updates its selection first. If the selected item is the first one, markers go to
	 * the fixed top position; otherwise the top placement waits for the next animateFocusMove. On
	 * losing focus the selection image shows and the focus image's animation is cleared.
	 */
	public void setFocus(boolean flag) {		
		listView.setFocus(flag);
		if (flag) {
			boolean bFocus = false;
		    
			if(listView.getSelectIndex() == 0){
				setTagArrowPos(true);
				bFocus=true;
			}else{
				pendingFocusReset = true;
			}
		    updateTagPosition(true, bFocus);
		    updateTagPosition(false, bFocus);
			setTagFocusShow(true);
			selectImage.setVisibility(ImageView.INVISIBLE);
		} else {
			selectImage.setVisibility(ImageView.VISIBLE);
			focusImage.clearAnimation();
			focusImage.setVisibility(ImageView.INVISIBLE);
		}
	}
  	 /**
  	  * Moves only the inner list's focusIndex, without scrolling or changing selectIndex, then
  	  * places the arrow from it.
  	  */
  	 public void setSelectIndex(int index){
    	 listView.setFocusIndex(index);
		 setTagArrowPos(false);
	 }
    
    
}
