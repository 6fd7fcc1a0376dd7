/*
 * Lays out an adapter's items in three columns inside an inner AbsoluteLayout and scrolls it by
 * animation, reusing twelve child views: position i always draws into child i%12, enough for four
 * rows. rowOffset is the selected row and scrollRow the row at the top. Moving down scrolls only
 * on reaching an even row, two rows at a time, and rebinds that pair of rows before animating.
 * setAdapter must run before any key or scroll call, and upDownChange, updateRightChange and
 * lostFocusChange must be registered before keys arrive.
 */
package com.quadarix.baseView.variety;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;

import com.quadarix.helper.ScreenAdapter;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class NewGridView extends AbsoluteLayout
{
	/**
	 * Row shown at the top; it is even unless scrollToRow set an odd row.
	 */
	int scrollRow;

    private float itemScale = 1f;

    int itemWidth;
    int itemHeight;

    int selectedIndex = 0;

    int rowCount;
    int rowOffset = 0; // 第一行在画面中第几行
    int baseIndex = 0;
    int scrollY;
    boolean scrolling;

	boolean pendingUpdate = false;
	
    LostFocusChange lostFocusChange;
    UpdateRightChange updateRightChange;
    
    BaseAdapter adapter;
    UpDownChange upDownChange;
    SelectionChange selectionChange;
	
	public NewGridView(Context context) {
		super(context);
	}
	
	public NewGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
    /**
     * Position to recycled child: position 14 uses child 2.
     */
    private View getItemView(int position)
    {
        return contentLayout.getChildAt(position % 12);
    }

    private void notifyLostFocus()
    {
        View view = getItemView(selectedIndex);
        if (selectionChange != null)
            selectionChange.onLostFocus(view);
    }

    AbsoluteLayout  contentLayout;

    /**
     * Called from setAdapter, selectedIndex is 0, so start and the translation below are 0. Slots
     * are placed at row index/3 and column index%3 using the sizes as passed; only afterwards are
     * itemWidth and itemHeight replaced by scaled values for later scrolling.
     */
    void initGrid(int itemWidth, int itemHeight, int count)
    {
        this.itemHeight = itemHeight;
        this.itemWidth  = itemWidth;

        contentLayout = new AbsoluteLayout(getContext());

        // Three items wide and unbounded in height, so each row is placed by its y offset and
        // brought into view by translationY.
        addView(contentLayout,itemWidth*3, Integer.MAX_VALUE);

        int start = selectedIndex - selectedIndex % 4;
        for (int i = 0; i < count; i++)
        {
            int index = start + i;

            View view = null;
            // Slots past the adapter's end are filled with an invisible copy of item 0 so there
            // are always 12 children; an empty adapter gets plain invisible views instead.
            if (index >= adapter.getCount())
            {
                view = adapter.getCount() == 0 ? new View(getContext()) : adapter.getView(0, null, this);
                view.setVisibility(View.INVISIBLE);
            }
            else
            {
                view = adapter.getView(index, null, this);
            }
            contentLayout.addView(view, this.itemWidth, this.itemHeight);
            setViewPosition(view, this.itemHeight * (index / 3), this.itemWidth * (index % 3));
        }

        // Only the second row starts hidden; scrollDown reveals it on leaving row 0.
        setRowsHidden(true);
        ViewHelper.setTranslationY(contentLayout, (-4 * itemHeight * (selectedIndex / 4)));
        
        this.itemWidth =ScreenAdapter.scale(this.itemWidth);
        this.itemHeight =ScreenAdapter.scale(this.itemHeight);
    }

    void setViewY(View view, int top)
    {
        AbsoluteLayout.LayoutParams params = 
        		(AbsoluteLayout.LayoutParams)view.getLayoutParams();
        params.y = top;

        view.setLayoutParams(params);
    }

    void setViewPosition(View view, int top, int left)
    {
        AbsoluteLayout.LayoutParams params =
        		(AbsoluteLayout.LayoutParams)view.getLayoutParams();
        
        params.y = top;
        params.x = left;
        
        view.setLayoutParams(params);
    }

   
    
    public void setAdapter(BaseAdapter itemAdapter,int itemWidth, int itemHeight)
    {
        adapter = itemAdapter;

        // Rows round up: 10 items give 4 rows, which is where scrollDown stops.
        this.rowCount = (adapter.getCount() / 3) + (adapter.getCount() % 3 > 0 ? 1 : 0);
        removeAllViews();
        baseIndex = 0;
        selectedIndex = 0;
        initGrid(itemWidth, itemHeight, 12);
    }

    /**
     * Toggles only children 3 to 5, the second row; when showing, a cell whose adapter item is
     * null stays hidden.
     */
    public void setRowsHidden(boolean flag)
    {
        if (flag)
        {
            for (int i = 3; i < 6; i++)
                contentLayout.getChildAt(i).setVisibility(INVISIBLE);
                
        }
        else
        {
            for (int i = 3; i < 6; i++)
            {
                if (adapter.getItem(i) != null)
                    contentLayout.getChildAt(i).setVisibility(VISIBLE);
            }
        }
    }

    public void scrollUp()
    {
        if (scrolling)
            return;

      // At row 0 an up key hides the second row again and reports onBackToTop instead of moving.
      if (rowOffset ==0)
        {
            setRowsHidden(true);
            upDownChange.onBackToTop();
            return;
        }
        rowOffset -= 1;
        updateRightChange.onRowChanged(rowOffset);
        notifyLostFocus();
        
        // Moves up one row, then steps left past null padding to the nearest real item.
        selectedIndex-=3;
        while (adapter.getItem(selectedIndex) == null)
            selectedIndex--;

        // Scrolls only when the new row is above the shown pair: going from row 4 to 3 sets
        // scrollRow to 2, rebinds rows 2 and 3 and animates to -2 rows, while going from 3 to 2
        // needs no scroll.
        if (rowOffset != scrollRow)
        {
            scrollRow = (rowOffset % 2 == 1) ? rowOffset - 1 : rowOffset;//滚动到偶数行
            scrollY = -scrollRow * itemHeight;
            refreshPreviousRows();

            ViewPropertyAnimator.
            animate(contentLayout).
            translationY(scrollY).
            setListener(new ScrollUpEndListener(this));
        }
        
        notifyFocusChanged();
    }

    public void scrollDown()
    {
        if (scrolling)
            return;

        // No move past the last row; leaving row 0 first reveals the second row and reports
        // onLeaveTop.
        if (rowOffset + 1 >= rowCount)
            return;

        if (rowOffset == 0)
        {
            setRowsHidden(false);
            upDownChange.onLeaveTop();
        }

        rowOffset += 1;
        updateRightChange.onRowChanged(rowOffset);
      
       notifyLostFocus();
        
        selectedIndex += 3;
        
        while (adapter.getItem(selectedIndex) == null)
            selectedIndex--;

        // An odd row is already on screen below the even row above it; reaching row 4 rebinds
        // positions 12 to 17 into children 0 to 5, places them at rows 4 and 5, and slides the
        // layout to -4 rows.
        if (rowOffset % 2 == 0)
        {
            scrollRow = rowOffset;
            
            refreshVisibleRows();
            scrollY = -rowOffset * itemHeight;

            ViewPropertyAnimator.
            animate(contentLayout).
            translationY((float) scrollY).
            setListener(new ScrollDownEndListener(this));
        }

        notifyFocusChanged();
    }



    private void refreshVisibleRows()
    {
        int start = rowOffset * 3;
        for (int i = start; i < start + 6; i++)
        {
            View view = contentLayout.getChildAt(i % 12);
            adapter.getView(i, view, this);
            setViewY(view, i / 3 * itemHeight);
        }
    }

    /**
     * Like refreshVisibleRows but starting one row higher, clamped at row 0, so after scrollUp to
     * an odd row the pair starting at the even row above it is rebound.
     */
    void refreshPreviousRows()
    {
        int start = (rowOffset-1) * 3;
        
        if (start<0)  start=0;
        
        for (int i = start; i < start+6; i++)
        {
            View view = contentLayout.getChildAt(i % 12);
            adapter.getView(i, view, this);
            setViewY(view, (i / 3) * itemHeight);
        }
    }


    public void showFocus()
    {
        final View view = getItemView(selectedIndex);
        if (selectionChange != null)
            selectionChange.onFocus(view);
        return;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Edge moves return true without calling super; every other path returns what
        // AbsoluteLayout's own dispatch reports.
        boolean isHandled = true;

        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
            switch (event.getKeyCode())
            {
                case KeyEvent.KEYCODE_DPAD_UP:
                    scrollUp();
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    scrollDown();
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    notifyLostFocus();
                    // Column 0 has no cell to its left, so focus leaves the grid through
                    // onLeftOut.
                    if (selectedIndex % 3 == 0)
                    {
                        lostFocusChange.onLeftOut();
                        return isHandled;
                    }
                    selectedIndex--;
                    notifyFocusChanged();
                    break;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    notifyLostFocus();
                    // Right moves only within the row and onto a real item; from the last column
                    // or before a padding cell focus leaves through onRightOut.
                    if (adapter.getItem(selectedIndex+1) != null && (selectedIndex + 1) % 3 != 0)
                    {
                        selectedIndex++;
                        notifyFocusChanged();
                        break;
                    }
                    lostFocusChange.onRightOut();
                    return isHandled;
                default:
                    break;
            }
        }
        isHandled = super.dispatchKeyEvent(event);
        return isHandled;
    }

    public void setLostFocusChange(LostFocusChange l)
    {
        lostFocusChange = l;
    }

    public void setSelectionChange(SelectionChange l)
    {
        selectionChange = l;
    }

    public void setUpDownChange(UpDownChange l)
    {
        upDownChange = l;
    }

    public void setUpdateRightChange(UpdateRightChange l)
    {
        updateRightChange = l;
    }

    public int getSeletion()
    {
        return selectedIndex;
    }
    
    /**
     * Reports selectedIndex, plus 3 when scrollRow is odd, which only scrollToRow can cause:
     * scrollToRow(3) with item 11 selected reports 14.
     */
    private void notifyFocusChanged(){
    	int temp=selectedIndex;
    	
    	if(scrollRow%2==1) temp+=3;
    	
    	if (selectionChange != null)
            selectionChange.onSelectionChanged(temp);
    }

	/**
	 * Jumps straight to row: selects its last column, backing up past padding, rebinds that row
	 * and the next, and animates so the row sits at the top. Ignored while scrolling is set.
	 */
	public void scrollToRow(int row) {
		if(scrolling) return;
		rowOffset=row;
		scrollRow = rowOffset;
		
		notifyLostFocus();
	       
		selectedIndex=rowOffset*3+2;
		
		while(adapter.getItem(selectedIndex)==null)
		{
			selectedIndex--;
		}
		
		reloadVisibleRows();
		
		scrollY = -rowOffset * itemHeight;
		
		 notifyFocusChanged();
		 ViewPropertyAnimator
        .animate(contentLayout)
        .translationY((float) scrollY)
        .setListener(new ScrollToEndListener(this));
	}

	private void reloadVisibleRows() {
		int startIndex=rowOffset*3;
		
		for(int i=startIndex;i<startIndex+6;i++){
			View view=contentLayout.getChildAt(i%12);
			adapter.getView(i, view, this);
			setViewY(view, i/3*itemHeight);
		}
	}

}
