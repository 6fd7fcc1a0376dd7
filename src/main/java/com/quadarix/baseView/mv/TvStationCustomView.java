/*
 * Shows a grid of station cells at fixed pixel offsets and moves a highlight over them with the
 * D-pad. setGridSize builds the cells before setData2 fills them with names, hides the unused ones
 * and marks one as selected. Each key repaints the cells through setItemFocus. Enter lets
 * confirmSelection turn the focused cell into the selected one and notify the listener, which must
 * be set before any key reaches the up, left or confirm paths.
 */
package com.quadarix.baseView.mv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.quadarix.model.TagInfo;
import com.quadarix.helper.PageManager;

import java.util.ArrayList;
import java.util.List;

public class TvStationCustomView extends AbsoluteLayout{
	private Context context = null;
	private ArrayList items = new ArrayList();
	private int rows = 6;
	private int columns = 2;
	public int cellWidth = 195;
	public int cellHeight = 60;
	private int verticalGap = 16;
	private int horizontalGap = 12;
	private int focusIndex = 0;
	private int itemCount = 0;
	private int selectedIndex = 0;//设置选择结果的tag，默认为0
	private int lastSelectedIndex = 0;//更新大列表的选择结果
	private StationListener listener;
	private int dataCount = 0;
	
	public TvStationCustomView(Context context) {
		super(context);
		this.context = context;
		items.clear();
		if(PageManager.getInstance().getCurrentPage() == null)
		    return;
	}

	public TvStationCustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		items.clear();
		if(PageManager.getInstance().getCurrentPage() == null)
            return;
	}

	public TvStationCustomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		items.clear();
        if(PageManager.getInstance().getCurrentPage() == null)
	        return;
	}
	
	private void confirmSelection(){
		// 确定
		if(lastSelectedIndex != focusIndex){
			setTvStationSelect(focusIndex);
			setItemFocus(focusIndex);
			listener.onStationSelected(focusIndex);
			lastSelectedIndex = focusIndex;
		}
	}
	
	private void moveRight(){
		if (focusIndex < itemCount - 1) {
			focusIndex++;
			setItemFocus(focusIndex);
		}
	}
	
	private void moveDown(){
		if (focusIndex + 2 < itemCount) {
			focusIndex += 2;
			setItemFocus(focusIndex);
		}
	}
	
	private void moveUp(){
    	// Navigation assumes two columns, with focusIndex / 2 as the row. From index 5 (row 2) up
    	// goes to 3, while from index 0 or 1 focus leaves the grid upward through
    	// onFocusOut(true).
    	if (focusIndex / 2 > 0) {
    		focusIndex -= 2;
    		setItemFocus(focusIndex);
    	}else{
    		listener.onFocusOut(true);
    	}
	}
	
	private void moveLeft(){
    	// Odd indexes are the right column. From an even index, left hands focus out with
    	// onFocusOut(false): index 4 exits, while index 5 moves to 4.
    	if (focusIndex % 2 != 0) {
    		focusIndex -= 1;
    		setItemFocus(focusIndex);
    	}else{
    		listener.onFocusOut(false);
    	}
	}
	
	private void setItemFocus(int focusIndex) {
		for (int i = 0; i < itemCount; i++) {
			if (focusIndex == i)
				((StationItemView) items.get(i)).setFocus(true);
			else{
			    if(i == selectedIndex){
			    	((StationItemView) items.get(i)).setSelect(true);
			    }else
			    	((StationItemView) items.get(i)).setFocus(false);
			}
				
		}
	}
	
	private void setTvStationSelect(int selectIndex){
		this.selectedIndex = selectIndex;
		for (int i = 0; i < itemCount; i++) {
			if (this.selectedIndex== i)
				((StationItemView) items.get(i)).setSelect(true);
			else
				((StationItemView) items.get(i)).setSelect(false);
		}
	}
	
	public void addItems(){
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < columns; j++) {
				StationItemView item = new StationItemView(context);
				AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(0,0,0,0);
				// Cells sit on a pitch of cellWidth + horizontalGap by cellHeight + verticalGap,
				// so with the defaults row 2, column 1 lands at x 207, y 152.
				params.x=(cellWidth + horizontalGap) * j;
				params.y=(cellHeight + verticalGap) * i;
				params.width=225;
				params.height=106;
				item.setLayoutParams(params);
				items.add(item);
				addView(item);
			}
		}
	}

	public void setGridSize(int rowNum,int colNum){
		this.rows = rowNum;
		this.columns = colNum;
		// itemCount covers the whole grid here until setData2 narrows it to the items shown.
		itemCount = rows * columns;
		
		addItems();
	}
	
	public void setData2(List list, int num){
		
		// Shown entries are capped at the cell count, so 15 stations on 12 cells show 12. A focus
		// index past the end moves to the last shown cell.
		dataCount = list.size() > items.size()?items.size() :list.size();
		itemCount = dataCount;
		if (focusIndex >= dataCount)
			focusIndex = Math.max(dataCount - 1, 0);
		// Hiding covers the first 12 cells, matching the default 6 by 2 grid, so items must hold
		// at least 12 cells.
		for(int i=0 ;i< 12;i++){
			((StationItemView) items.get(i)).setVisibility(View.INVISIBLE);
		}
		
		for (int i = 0; i < dataCount; i++) {	
			((StationItemView)items.get(i)).setData(((TagInfo)list.get(i)).name);
			((StationItemView)items.get(i)).setVisibility(View.VISIBLE);
		}
		setTvStationSelect(num);
		lastSelectedIndex = num;
	}

	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only key-down presses move focus, and every event is still passed on to the normal
		// dispatch.
		if(event.getAction() == KeyEvent.ACTION_DOWN){
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_DPAD_UP:
				 moveUp();
				 break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				 moveDown();
				 break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				 moveLeft();
				 break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				 moveRight();
				 break;
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_DPAD_CENTER:
				 confirmSelection();
				 break;
			default:
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	public void setFocus(boolean flag) {
		// Used as focus enters or leaves the grid. When flag is false, a focused cell that is also
		// selected keeps its selected look.
		for (int i = 0; i < itemCount; i++) {
			if (focusIndex == i){
				((StationItemView) items.get(i)).setFocus(flag);
				if(!flag&&selectedIndex==i)
					((StationItemView) items.get(i)).setSelect(true);
			}else{
				if(i==selectedIndex)
					((StationItemView) items.get(i)).setSelect(true);
				else
					((StationItemView) items.get(i)).setFocus(false);
			}
		}
	}

	public void setListener(StationListener listener) {
		this.listener = listener;
	}
}
