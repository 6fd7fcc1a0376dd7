/*
 * Lays out six poster item views in a fixed two-by-three grid and tracks which cell is focused as
 * arrow keys move it. setItems binds data to the first cells and hides the rest. Each move
 * unhighlights the old cell, highlights the new one and reports a direction code (0 left, 1 up, 2
 * right, 3 down) with scaled old and new cell origins to the parent's KeyCallBack. A blocked move
 * returns false so the parent can handle the key.
 */
package com.quadarix.baseView.searchPage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.AbsoluteLayout;

import com.quadarix.b.Bounds;
import com.quadarix.b.KeyCallBack;
import com.quadarix.b.PosterData;
import com.quadarix.helper.ScreenAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchResultActorListPosterWallView extends AbsoluteLayout {
    /**
     * Cell spacing in unscaled units, used both to place items and to build the bounds reported on
     * moves.
     */
    public int widthGap =180;
    public int heightGap =290;

    private List items;
    private Context context = null;
    private ArrayList itemViews = new ArrayList();
    private int rows = 2;
    private int columns = 3;

    /**
     * Row-major index from 0 to 5; the row is focusIndex / columns and the column is focusIndex %
     * columns.
     */
    private int focusIndex = 0;
    private int previousIndex = 0;

    private int itemCount = 0;

    public SearchResultActorListPosterWallView(Context context) {
        super(context);
        this.setClipChildren(false);
        this.context = context;
        itemViews.clear();
        createItemViews();
    }

    public SearchResultActorListPosterWallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setClipChildren(false);
        this.context = context;
        itemViews.clear();
        createItemViews();
    }

    /**
     * The first pair is the cell at id and the second is the current focus cell; id 1 with focus 4
     * gives (212, 19) and (212, 309) before scaling.
     */
    private Bounds computeBounds(int id){
        int x1=32+(id % columns)*widthGap;
        int y1=19+(id/columns)*heightGap;

        int x2=32+(focusIndex % columns)*widthGap;
        int y2=19+(focusIndex/columns)*heightGap;

        Bounds bounds=new Bounds(ScreenAdapter.scale(x1),ScreenAdapter.scale(y1),ScreenAdapter.scale(x2),ScreenAdapter.scale(y2));
        return bounds;
    }
    private void createItemViews() {

        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                SearchResultPosterItemView searchResultPosterItemView = new SearchResultPosterItemView(context);
                AbsoluteLayout.LayoutParams ablp_a = new AbsoluteLayout.LayoutParams(
                        AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                        AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0);
                //ItemView的左边距.
                ablp_a.x = 40 + widthGap * j;
                // These positions are raw pixels, unlike computeBounds, which scales; cell 4 sits
                // at (220, 320).
                ablp_a.y = 30 + heightGap * i;
                searchResultPosterItemView.setLayoutParams(ablp_a);
                itemViews.add(searchResultPosterItemView);
                addView(searchResultPosterItemView);
            }
        }

    }


    /**
     * Moving down off the last row reports direction 3 with null bounds and returns false so the
     * key can go further. The move is also refused without callback when the target row has no
     * items, for example with 3 items the row check 3 >= 3 blocks it.
     */
    private boolean moveDown() {
        // newRow is the row below the focus. Focus 1 gives (1+3)/3 = 1, and focus 4 gives 2, which
        // reaches rows.
        int newRow = (focusIndex + columns) / columns;
        if (newRow >= rows){
            if (keyCallBack != null) {
                keyCallBack.onFocusMove(3, null);
            }
            return false;
        }
        else{
            if(newRow*columns>=itemCount)
                return true;
        }
        previousIndex = focusIndex;

        focusIndex += columns;

        // The clamp happens before the target cell is highlighted. On a partial second row, the
        // highlight moves to the last item instead of an empty cell.
        if(focusIndex+1>=itemCount)
        {
            focusIndex = itemCount - 1;
        }

        ((SearchResultPosterItemView)itemViews.get(previousIndex)).setFocus(false);
        ((SearchResultPosterItemView)itemViews.get(focusIndex)).setFocus(true);

        if (keyCallBack != null) {
            keyCallBack.onFocusMove(3, computeBounds(previousIndex));
        }

        return true;

    }

    /**
     * Callers must pass at most six items, because only six item views exist; an empty list hides
     * every cell.
     */
    public void setItems(List items) {
        this.items=items;
        itemCount=items.size();
        for (int i = 0; i < items.size(); i++) {
            ((SearchResultPosterItemView)itemViews.get(i)).bindData(((PosterData) this.items.get(i)));
            ((SearchResultPosterItemView)itemViews.get(i)).setVisibility(VISIBLE);
        }

        //隐藏没有数据的位置
        for (int i= this.items.size();i<6;i++){
            ((SearchResultPosterItemView)itemViews.get(i)).setVisibility(INVISIBLE);
        }
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_UP) {
            return true;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
                // On the top row the focus stays put and the callback gets null bounds; returning
                // false lets the parent try the key.
                if (focusIndex < columns) {
                    if (keyCallBack != null) {
                        keyCallBack.onFocusMove(1, null);
                    }
                    return false;
                }
                previousIndex = focusIndex;

                focusIndex -= columns;

                ((SearchResultPosterItemView)itemViews.get(previousIndex)).setFocus(false);
                ((SearchResultPosterItemView)itemViews.get(focusIndex)).setFocus(true);

                if (keyCallBack != null) {
                    keyCallBack.onFocusMove(1, computeBounds(previousIndex));
                }
                return true;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                return moveDown();


            case KeyEvent.KEYCODE_DPAD_RIGHT:

                // Right stops at the last item or at index 2, the end of the first row. On the
                // second row, index 5 is stopped by the item count, since there are at most six
                // items.
                if(focusIndex+1>=itemCount||focusIndex+1==columns)
                    return false;

                previousIndex = focusIndex;

                focusIndex++;

                ((SearchResultPosterItemView)itemViews.get(previousIndex)).setFocus(false);
                ((SearchResultPosterItemView)itemViews.get(focusIndex)).setFocus(true);
                if (keyCallBack != null) {
                    keyCallBack.onFocusMove(2, computeBounds(previousIndex));
                }

                return true;



            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Left needs no item check, because every cell to the left of a filled cell is
                // filled.
                int currentCol = focusIndex % columns;
                if (currentCol == 0) {
                    return false;//当前是第一列,无需移动
                }

                previousIndex = focusIndex;

                focusIndex--;

                ((SearchResultPosterItemView)itemViews.get(previousIndex)).setFocus(false);
                ((SearchResultPosterItemView)itemViews.get(focusIndex)).setFocus(true);
                if (keyCallBack != null) {
                    keyCallBack.onFocusMove(0, computeBounds(previousIndex));
                }

                return true;


        }
        return false;
    }

    public int getFocusIndex() {
        return focusIndex;
    }

    public int getHeightGap() {
        return heightGap;
    }

    public int getWidthGap() {
        return widthGap;
    }

    /**
     * Changes only the highlight of the cell at focusIndex.
     */
    public void setFocus(boolean isFocus) {
        if (isFocus) {
           ((SearchResultPosterItemView)itemViews.get(focusIndex)).setFocus(true);
        } else {
            ((SearchResultPosterItemView)itemViews.get(focusIndex)).setFocus(false);
        }
    }

    /**
     * Only stores the index, with no range check; no cell highlight changes until setFocus is
     * called.
     */
    public void setFocusIndex(int focusIndex) {
        this.focusIndex = focusIndex;
    }

    private KeyCallBack keyCallBack = null;

    public void setKeyCallBack(KeyCallBack keyCallBack) {
        this.keyCallBack = keyCallBack;

    }

}
