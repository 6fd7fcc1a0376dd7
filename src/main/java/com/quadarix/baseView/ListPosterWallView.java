/*
 * Lays out a rows-by-columns grid of poster views on an absolute layout and moves a focus index
 * over it with the D-pad. layoutGrid creates the views once, choosing their class by a type code.
 * setDatas, setHistoryDatas or setThemeDatas then bind one item per view, hide the spare views and
 * set datasCount, which limits all key movement. On each key press dispatchKeyEvent saves the old
 * index in lastFocusIndex, and a move method changes focusIndex. The move method then reports to
 * KeyCallBack with from/to bounds, or with null bounds when the move would leave the grid.
 * setFocus redraws the highlight from the same two indexes.
 */
package com.quadarix.baseView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.quadarix.baseCtrl.BasePosterView;
import com.quadarix.baseCtrl.Focusable;
import com.quadarix.baseCtrl.HistoryItemView;
import com.quadarix.baseCtrl.PlainPosterView;
import com.quadarix.baseCtrl.SelectablePosterView;
import com.quadarix.baseCtrl.ShortVideoCategoryRecommendPosterView;
import com.quadarix.baseCtrl.UniversalWallPosterView;
import com.quadarix.helper.ScreenAdapter;
import com.quadarix.model.Bounds;
import com.quadarix.model.HistoryItem;
import com.quadarix.model.KeyCallBack;
import com.quadarix.model.KeySpecialCallback;
import com.quadarix.model.PosterItem;
import com.quadarix.model.ThemeItem;

import java.util.ArrayList;
import java.util.List;

public class ListPosterWallView extends AbsoluteLayout{

    /**
     * These are unscaled cell sizes. ScreenAdapter.scale of each is the step between cells, so
     * setPosterSize must come before layoutGrid to change where views are placed.
     */
    public int posterWidth       	= 170;
    public int posterHeight     	= 290;

    /**
     * When true, right wraps from the end of one row onto the next, and down steps back over empty
     * history slots. When false, right stops at every row end.
     */
    private boolean animForward 	= true;

    private Context context         = null;
    /**
     * Holds the poster views in row-major order. Index i sits at row i/columns and column
     * i%columns, and every focus index points into this list.
     */
    private ArrayList posters       = new ArrayList();
    private List datas;
    private List historyDatas;
    private List themeDatas;
    private int rows                = 0;
    private int columns             = 0;
    private int posterType			= 0;
    private int focusIndex          = 0;
    private int lastFocusIndex      = 0;
    /**
     * Holds the number of bound items. Key movement keeps focusIndex below it.
     */
    private int datasCount          = 0;

    private KeyCallBack KeyCallBack = null;
    private KeySpecialCallback KeySpecialCallBack = null;


    /**
     * This mode is passed to each HistoryItemView by setHistoryMode and again on every
     * setHistoryDatas bind.
     */
    int historyMode;

    public ListPosterWallView(Context context) {
    	super(context);
		this.context = context;
		posters.clear();
	}


    public ListPosterWallView(Context context, AttributeSet attrs) {
    	super(context,attrs);
    	this.context = context;
    	posters.clear();
    }

    public ListPosterWallView(Context context, AttributeSet attrs, int defStyle) {
    	super(context,attrs,defStyle);
    	this.context = context;
		posters.clear();
	}


    /**
     * Builds rows*columns views in row-major order, picking the class from posterType 0 to 5. Each
     * view is added both to posters and to the layout.
     */
    private void createPosterViews(){
    	View view = null;
        for(int i=0;i<rows;i++){
            for(int j=0;j<columns;j++){
            	LayoutParams p = null;
            	switch(posterType){
	            	case 0:
		            	view = new UniversalWallPosterView(context);
		            	break;
	            	case 1:
		            	view = new ShortVideoCategoryRecommendPosterView(context);
		            	break;
	            	case 2:
	            		view = new BasePosterView(context);
			            break;
		            case 3:
		            	view = new HistoryItemView(context);
		            	break;
		            case 4:
		            	view = new PlainPosterView(context);
		            	break;
			        case 5:
			        	view = new SelectablePosterView(context);
			        	break;
	            	default:
	            		break;
	            }
            	// Positions use the scaled poster size, matching getItemBounds and the gaps.
            	p = new LayoutParams(0, 0, 0, 0);
                p.x = ScreenAdapter.scale(posterWidth)*j;
                p.y = ScreenAdapter.scale(posterHeight)*i;

            	view.setLayoutParams(p);
            	posters.add(view);
            	addView(view);
            }
        }
    }

    /**
     * At column 0 this reports an edge with null bounds. Otherwise it steps back one index, with
     * no check for empty slots.
     */
    private void moveLeft(){
        if(focusIndex%columns==0) {
            if(KeyCallBack != null) {
                KeyCallBack.onMove(0, null);
            }
        }
        else{
            focusIndex--;
            if(KeyCallBack != null){
                KeyCallBack.onMove(0,getItemBounds(lastFocusIndex));
            }
        }
    }

	/**
	 * In forward mode, pressing right on the last item reports an edge with code 3. Otherwise
	 * focus steps one index and wraps onto the next row. On reaching index columns, the first cell
	 * of row two, a special callback that returns true undoes the step and moves down from the
	 * last cell of row one instead.
	 */
	private void moveRight() {
		if(animForward){
	        if(focusIndex+1 >= datasCount ) {
	            if(KeyCallBack != null) {
	                KeyCallBack.onMove(3, null);
	            }
	        }
	        else {
	        	//如果右边是空位置
	        	if(isEmptySlot(focusIndex+1)){
	        	}
	        	else{
	        		focusIndex++;
	        		if(focusIndex == columns && KeySpecialCallBack != null){
	        			if(KeySpecialCallBack.onSpecialKey(3)){
	        				focusIndex -- ;
	        				moveDown();
	        			}else if(KeyCallBack != null) {
	        				KeyCallBack.onMove(2, getItemBounds(lastFocusIndex));
	        			}
	        		}else if(KeyCallBack != null) {
	        			KeyCallBack.onMove(2,getItemBounds(lastFocusIndex));
	        		}
	        	}
	        }
		}
		else{
		    // A partly filled grid ignores right on its last item. A full grid falls through to
		    // the row-end check, so its last item reports an edge. Example: a 2x3 grid with 6
		    // items and focus 5 gives 6>=6 but 6==6, and 6%3==0 then gives onMove(2, null).
		    if(focusIndex+1 >= datasCount&&datasCount!=rows*columns ) {
                return;
            }
            else if((focusIndex+1)%columns==0){
		        if(KeyCallBack != null) {
		            KeyCallBack.onMove(2, null);
		        }
	        }
		    else {
		        focusIndex++;
		        if(KeyCallBack != null){
		            KeyCallBack.onMove(2,getItemBounds(lastFocusIndex));
		        }
	        }
		}
	}


    /**
     * x1 and y1 are the pixel position of cell i (callers pass lastFocusIndex), and x2 and y2 are
     * that of the current focus. For example, with 4 columns, i=5 gives x1=W and y1=H for scaled
     * sizes W and H.
     */
    private Bounds getItemBounds(int i) {
        int x1 = i%columns*(ScreenAdapter.scale(posterWidth));
        int y1 = i/columns*(ScreenAdapter.scale(posterHeight));
        int x2 = focusIndex%columns*(ScreenAdapter.scale(posterWidth));
        int y2 = focusIndex/columns*(ScreenAdapter.scale(posterHeight));
        return new Bounds(x1,y1,x2,y2);
    }


    private void moveUp(){
        if(focusIndex<columns){
            if(KeyCallBack != null) {
                KeyCallBack.onMove(1, null);
            }
        }
        else{
        	// Example in a history grid with 4 columns: from 5, c starts at 1. If slot 1 is empty,
        	// c steps to 0. isEmptySlot is false below 0, so the scan always ends, and a c below 0
        	// leaves focus where it was.
        	int c = focusIndex -columns;
        	// step back over empty history slots
        	while(isEmptySlot(c)){
        		c--;
        	}
        	if(c<0) return;
            focusIndex = c;
            if(KeyCallBack != null){
                KeyCallBack.onMove(1,getItemBounds(lastFocusIndex));
            }
        }
    }

	private void moveDown() {
		if(animForward){
	        // The target row is (focusIndex+columns)/columns. Past the last grid row it reports an
	        // edge, and a target row past the last data row, (datasCount-1)/columns, is ignored.
	        if( (focusIndex+columns)/columns >= rows ) {
	            if(KeyCallBack != null){
	                KeyCallBack.onMove(3, null);
	            }
	        } else if ((focusIndex + columns) / columns <= (datasCount - 1)
					/ columns) {
	        	int c = focusIndex +columns;
	        	// step back over empty history slots
	        	while(isEmptySlot(c)){
	        		c--;
	        	}
	        	// Stepping back over empty slots may land in the first row, which is rejected.
	        	// Example: a 3x4 grid with 6 items and focus 3 has target row 1, which equals the
	        	// last data row 1. c becomes 7, and the clamp then moves focus to 5, the last
	        	// item.
	        	if(c>=columns) {
	        		focusIndex = c;
	        		if (focusIndex + 1 >= datasCount) {
	        			focusIndex = datasCount - 1;
	        		}
	        		if (KeyCallBack != null) {
	        			KeyCallBack.onMove(3, getItemBounds(lastFocusIndex));
	        		}
	        	}
			}
		}
		else{
			// Backward mode reports the bottom edge with code 2 instead of 3. It moves straight
			// down one row and clamps to the last item, with no empty-slot handling.
			if( (focusIndex+columns)/columns >= rows ) {
				if(KeyCallBack != null){
					KeyCallBack.onMove(2, null);
					}
				} else if ((focusIndex + columns) / columns <= (datasCount - 1)
						/ columns) {
					focusIndex += columns;
					if (focusIndex + 1 >= datasCount) {
						focusIndex = datasCount - 1;
					}
					if (KeyCallBack != null) {
						KeyCallBack.onMove(3, getItemBounds(lastFocusIndex));
					}
				}
		}
	}


    public PosterItem getData(int i) {
        if(datas == null ||i < 0 || i >= datas.size()){
            return null;
        }
        return (PosterItem)datas.get(i);
    }

    /**
     * Unbinds and shows every poster and counts all of them as filled. themeDatas is left as it
     * was.
     */
    public void resetPosters(){
		for(int i=0;i<posters.size();i++){
			((Focusable)posters.get(i)).bind(null);
			((View)posters.get(i)).setVisibility(View.VISIBLE);
		}
        datasCount = posters.size();
        datas = null;
		historyDatas = null;
    }

    public void setPosterSize(int w, int h) {
        posterWidth = w;
        posterHeight = h;
    }

    /**
     * Must run before any data setter, because the setters only touch posters that already exist.
     */
    public void layoutGrid(int rows, int columns, int type) {
        this.rows = rows;
        this.columns = columns;
        this.posterType = type;
        createPosterViews();
    }

    public ThemeItem getThemeData(int i){
    	if(themeDatas == null  ||i < 0 || i >= themeDatas.size()){
    		return null;
    	}
    	return (ThemeItem)themeDatas.get(i);
    }

    public void updateFocusedPoster() {
    	// Only type 5 grids hold SelectablePosterView, so the casts are valid there. Exactly the
    	// focused poster ends up selected.
    	if(posterType ==  5){
    		for(int i=0;i<posters.size();i++){
    			((SelectablePosterView)posters.get(i)).setSelectedState(false);
    		}
    		((SelectablePosterView)posters.get(focusIndex)).setSelectedState(true);
    	}

    }
    public HistoryItem getHistoryData(int i){
		if(historyDatas == null  ||i < 0 || i >= historyDatas.size()){
			return null;
		}
		return (HistoryItem)historyDatas.get(i);
	}

    public boolean isEmptySlot(int i){
    	// In history grids, a null entry or any index past the list counts as empty. Negative
    	// indexes never do, which ends the backward scans in moveUp and moveDown.
    	return (i>=0)&&(posterType == 3)&&(getHistoryData(i)==null);
    }

	@Override
	public boolean dispatchKeyEvent(KeyEvent event){

		int action = event.getAction();
		// Only key-down moves focus. lastFocusIndex is saved first so that getItemBounds and
		// setFocus know where focus came from. The event is then always passed on to super.
		if (action == KeyEvent.ACTION_DOWN) {
			lastFocusIndex = focusIndex;
			switch(event.getKeyCode()){
			 case KeyEvent.KEYCODE_DPAD_LEFT:
				 moveLeft();
				 break;
			 case KeyEvent.KEYCODE_DPAD_RIGHT:
				 moveRight();
				break;
			 case KeyEvent.KEYCODE_DPAD_UP:
				 moveUp();
				 break;
			 case KeyEvent.KEYCODE_DPAD_DOWN:
				 moveDown();
				 break;
			 default:
				 break;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	public boolean hasHistoryAt(int i) {
		return  (i>=0)&&(posterType == 3)&&(getHistoryData(i)!=null);
	}

    public int getDatasCount() {return datasCount;}

    public int getFocusIndex() {return focusIndex;}

    public int getHeightGap() {
    	return ScreenAdapter.scale(posterHeight);
	}

	public int getWidthGap() {
    	return ScreenAdapter.scale(posterWidth);
    }

    public void setAnimDirection(boolean ad) {animForward = ad;}

    /**
     * A null list only unbinds the views. datas, datasCount and visibility keep their old values.
     */
    public void setDatas(List datas) {
        if( datas == null ) {
            for(int i=0; i<posters.size(); i++) {
                ((Focusable)posters.get(i)).bind(null);
            }
            return;
        }
        this.datas = datas;
        datasCount = datas.size();
        for(int i=0; i<posters.size(); i++) {
            if(i < datas.size()) {
                PosterItem poster = (PosterItem)datas.get(i);
                ((Focusable)posters.get(i)).bind(poster);
                ((View)posters.get(i)).setVisibility(View.VISIBLE);
            } else {
                ((Focusable)posters.get(i)).setFocus(false);
                ((View)posters.get(i)).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Hides the posters from c onward but does not reshow those below c.
     */
    public void setDatasCount(int c) { 
        datasCount = c;
        for(int i=c; i<posters.size(); i++) {
            ((View)posters.get(i)).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Casts every poster, so this is valid only for type 0 grids.
     */
    public void setDefaultPoster(String t) {
    	for(int i=0;i<posters.size();i++){
    		((UniversalWallPosterView)posters.get(i)).setDefaultBg(t);
    	}
    }

    /**
     * Showing focus uses focusIndex. Clearing targets lastFocusIndex when a move changed focus,
     * then syncs the two so that a second clear reaches the current poster. The chosen index must
     * lie within posters.
     */
    public void setFocus(boolean isFocused) {
    	View p;
    	int index = -1;
    	if(isFocused) {
    		index = focusIndex;
		} else {
			if(lastFocusIndex == focusIndex){
				index = focusIndex;
			}else{
				index = lastFocusIndex;
				lastFocusIndex = focusIndex;
			}
		}
		p = ((View)posters.get(index));
        ((Focusable)p).setFocus(isFocused);
    }

    /**
     * Leaves lastFocusIndex unchanged, so the next setFocus(false) may clear the old poster.
     */
    public void setFocusIndex(int i) {
    	focusIndex = i;
    }

    public void setHistoryDatas(List datas) {
		if( datas == null ) {
			for(int i=0; i<posters.size(); i++) {
				((Focusable)posters.get(i)).bind(null);
			}
			return;
		}
		this.historyDatas = datas;
		datasCount = datas.size();
		for(int i=0; i<posters.size(); i++) {
			if(i < datas.size()) {
				HistoryItem poster = (HistoryItem)datas.get(i);
				((Focusable)posters.get(i)).bind(poster);
				// In history grids, null items mark empty slots and are hidden, and isEmptySlot
				// makes moves skip them.
				if(posterType == 3){
					((HistoryItemView)posters.get(i)).setMode(historyMode);
					if(poster==null) ((View)posters.get(i)).setVisibility(View.INVISIBLE);
					else ((View)posters.get(i)).setVisibility(View.VISIBLE);
				}else{
					((View)posters.get(i)).setVisibility(View.VISIBLE);
				}
			} else {
				((Focusable)posters.get(i)).setFocus(false);
				((View)posters.get(i)).setVisibility(View.INVISIBLE);
			}
		}
	}

    /**
     * Casts every poster, so this is valid only for type 3 grids.
     */
    public void setHistoryMode(int mode) {
        historyMode = mode;
        for(int i=0; i<posters.size(); i++) 
			((HistoryItemView)posters.get(i)).setMode(historyMode);
    }

	public void setKeyCallBack(KeyCallBack callBack) {
		KeyCallBack = callBack;
	}

	public void setKeySpecialCallBack(KeySpecialCallback keySpecialCallBack) {
		KeySpecialCallBack = keySpecialCallBack;
	}

	/**
	 * Follows the same rules as setDatas, but the items are read back through getThemeData.
	 */
	public void setThemeDatas(List datas) {
		if( datas == null ) {
        	for(int i=0; i<posters.size(); i++) {
        		((Focusable)posters.get(i)).bind(null);
        	}
        	return;
        }
        this.themeDatas = datas;
        datasCount = datas.size();
        for(int i=0; i<posters.size(); i++) {
        	if(i < datas.size()) {
        		ThemeItem poster = (ThemeItem)datas.get(i);
                ((Focusable)posters.get(i)).bind(poster);
                ((View)posters.get(i)).setVisibility(View.VISIBLE);
            } else {
                ((Focusable)posters.get(i)).setFocus(false);
                ((View)posters.get(i)).setVisibility(View.INVISIBLE);
            }
        }
	}
}
