/*
 * Lays out rows * columns poster child views in an AbsoluteLayout and tracks which cell has focus.
 * The cell kind is chosen by poster type: 0 uses UniversalWallPosterView and 1 uses
 * ShortVideoCategoryRecommendPosterView. setGridLayout creates the children, setDatas binds
 * PosterItem entries to them in order, and arrow-key down events move focusIndex within the grid.
 * Each move or refused move is reported to the KeyCallBack with a direction code and, when focus
 * moved, a Bounds running from the old cell to the new one. Child positions use raw
 * posterWidth/posterHeight, while the gap getters used for focus math return values scaled by
 * ScreenAdapter.
 */
package com.quadarix.baseView.detailsPage.actor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.quadarix.common.Bounds;
import com.quadarix.common.KeyCallBack;
import com.quadarix.common.PosterItem;
import com.quadarix.baseCtrl.ShortVideoCategoryRecommendPosterView;
import com.quadarix.baseCtrl.UniversalWallPosterView;
import com.quadarix.helper.ScreenAdapter;

import java.util.ArrayList;
import java.util.List;

public class RelevancePosterWallView extends AbsoluteLayout {
    public int posterWidth = 170;
    public int posterHeight = 290;

    private Context context = null;
    private ArrayList posterViews = new ArrayList();
    private int rowCount = 0;
    private int columnCount = 0;

    private int posterType = 0;//0 通用海报；1 短视频
    /**
     * Index into posterViews and datas in row-major order: row = index / columnCount, column =
     * index % columnCount.
     */
    private int focusIndex = 0;
    /**
     * Set to focusIndex at each key-down before moving, so the callback and setFocus(false) can
     * find the previous cell.
     */
    private int lastFocusIndex = 0;

    /**
     * Can differ from datas.size(): clearPosters sets it to the view count and setDatasCount
     * overrides it. Move bounds use it.
     */
    private int datasCount = 0;
    private List datas;

    private KeyCallBack keyCallback = null;

    public RelevancePosterWallView(Context context) {
        super(context);
        this.context = context;
        posterViews.clear();
    }

    public RelevancePosterWallView(Context context,AttributeSet attrs) {
        super(context,attrs);
        this.context = context;
        posterViews.clear();
    }

    public RelevancePosterWallView(Context context,AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
        this.context = context;
        posterViews.clear();
    }

    /**
     * Builds the move as (lastX, lastY, focusX, focusY) in scaled pixels. With columnCount 4,
     * moving from index 5 to 6 gives (widthGap, heightGap, 2 * widthGap, heightGap).
     */
    private Bounds buildMoveRect(int lastFocusIndex) {
        int lastX = (lastFocusIndex % columnCount) * getWidthGap();
        int lastY = (lastFocusIndex / columnCount) * getHeightGap();
        int focusX = (focusIndex % columnCount) * getWidthGap();
        int focusY = (focusIndex / columnCount) * getHeightGap();
        return new Bounds(lastX, lastY, focusX, focusY);
    }

    /**
     * Positions are fixed when the views are added, using the poster size at that moment.
     */
    private void addUniversalPosters() {
        for (int row = 0; row < rowCount; row++) {
            for (int col = 0; col < columnCount; col++)
			{
                UniversalWallPosterView poster = new UniversalWallPosterView(context);
                LayoutParams lp = new LayoutParams(0, 0, 0, 0);
                lp.x = posterWidth * col;
                lp.y = posterHeight * row;
                poster.setLayoutParams(lp);
                posterViews.add(poster);
                addView(poster);
            }
        }
    }

    private void addShortVideoPosters() {

        for (int row = 0; row < rowCount; row++) {
            for (int col = 0; col < columnCount; col++)
            {
                ShortVideoCategoryRecommendPosterView poster = new ShortVideoCategoryRecommendPosterView(context);
                LayoutParams lp = new LayoutParams(0, 0, 0, 0);
                lp.x = posterWidth * col;
                lp.y = posterHeight * row;
                poster.setLayoutParams(lp);
                posterViews.add(poster);
                addView(poster);
            }
        }
    }


    /**
     * 往左移动，要判断左边的边界
     */
    private void moveLeft() {
        // Holds the column, not the row. Column 0 reports code 0 with null bounds and does not
        // move.
        int currentRowIndex = (this.focusIndex % this.columnCount);
        if (currentRowIndex == 0) {
            if (keyCallback != null) {
                keyCallback.onMoveResult(0, null);
            }
        } else {
            this.focusIndex--;
            if (keyCallback != null) {
                keyCallback.onMoveResult(0, buildMoveRect(lastFocusIndex));
            }
        }
    }

    /**
     * 往右移动，要判断右边边界。
     */
    private void moveRight() {
        if (this.posterType == 0 || this.posterType == 1) {
            // Reports code 3 with null bounds at the last data slot. Otherwise it moves one cell
            // and reports code 2, except when the next index equals columnCount. With 4 columns
            // and 8 items, index 3 neither moves nor calls back.
            if (this.focusIndex + 1 >= datasCount) {//最后一个海报，边界
                if (keyCallback != null) {
                    keyCallback.onMoveResult(3, null);// 边界
                }

            } else if (this.focusIndex + 1 != this.columnCount) {
                this.focusIndex++;
                if (keyCallback != null) {
                    keyCallback.onMoveResult(2, buildMoveRect(lastFocusIndex));
                }
            }
        }
    }

    /**
     * 向上移动，要判断上边界
     */
    private void moveUp() {
        // The first row reports code 1 with null bounds. Any other row moves up by one full row of
        // columnCount.
        if (this.focusIndex < this.columnCount) {
            if (keyCallback != null) {
                keyCallback.onMoveResult(1, null);
            }
        } else {
            this.focusIndex = this.focusIndex - this.columnCount;
            if (keyCallback != null) {
                keyCallback.onMoveResult(1, buildMoveRect(lastFocusIndex));
            }
        }
    }

    /**
     * 向下移动，要判断下边界
     */
    private void moveDown() {
        if (this.posterType == 0 || this.posterType == 1)
        {
            int nextIndex = (this.focusIndex + this.columnCount);
            int nextRowIndex = nextIndex / this.columnCount;
            // Refuses the move when the next row is beyond rowCount or beyond the last row holding
            // data. Example: 4 columns, 6 items, index 3 gives nextIndex 7 in row 1, and the last
            // data row is (6 - 1) / 4 = 1, so the move is allowed.
            if (nextRowIndex >= this.rowCount || nextRowIndex > ((this.datasCount - 1) / this.columnCount)) {//已是最后一行或下一行没有数据
                if (keyCallback != null) {
                    keyCallback.onMoveResult(3, null);
                }
            } else {
                nextIndex = this.focusIndex + this.columnCount;
                // Clamps to the last item when the cell straight below is past the data. In the
                // example, 7 becomes 5. Both the refusal and the move report code 3.
                if (nextIndex + 1 >= datasCount) {
                    nextIndex = datasCount - 1;
                }
                this.focusIndex = nextIndex;
                if (keyCallback != null) {
                    keyCallback.onMoveResult(3, buildMoveRect(lastFocusIndex));
                }
            }
        }
    }

    //根据焦点序号返回第几个海报数据item
    public PosterItem getDataAt(int current) {
        PosterItem res = null;
        // Returns null instead of throwing for a negative index, an index past the list, or a wall
        // with no list bound.
        if (datas != null && current >= 0 && current < datas.size()) {
            res = (PosterItem) datas.get(current);
        }
        return res;
    }
    /**
     * 清除海报数据.
     */
    public void clearPosters() {
        if (this.posterType == 0) {
            for (int i = 0; i < posterViews.size(); i++)
			{
                ((UniversalWallPosterView) posterViews.get(i)).bind(null);
                ((UniversalWallPosterView) posterViews.get(i)).setVisibility(VISIBLE);
            }
        }else if (this.posterType == 1){
            for (int i = 0; i < posterViews.size(); i++)
            {
                ((ShortVideoCategoryRecommendPosterView) posterViews.get(i)).bind(null);
                ((ShortVideoCategoryRecommendPosterView) posterViews.get(i)).setVisibility(VISIBLE);
            }
        }

        // Leaves datasCount equal to the number of poster views even though no list is bound, so
        // getDataAt returns null for every slot.
        this.datasCount = posterViews.size();//数据数与海报视图数相等
        this.datas = null;

    }

    public void setPosterSize(int w, int h) {
        this.posterWidth = w;
        this.posterHeight = h;
    }

    public void setGridLayout(int row, int col, int type) {
        this.rowCount = row;
        this.columnCount = col;
        this.posterType = type;
        // Any type other than 0 or 1 creates no views. setFocus and the move methods then have no
        // cells to index.
        switch (this.posterType) {
            case 0:
                addUniversalPosters();
                break;
            case 1:
                addShortVideoPosters();
                break;
            default:
                break;
        }
    }

    /**
     * 上下左右移动 分别判断边界。
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down moves focus. The result is always the AbsoluteLayout dispatch result, not
        // whether focus moved.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            lastFocusIndex = focusIndex;
            switch (event.getKeyCode()) {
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

    public int getDatasCount() {
        return datasCount;
    }

    public int getFocusIndex() {
        return focusIndex;
    }

    public int getHeightGap() {
        return ScreenAdapter.scale(posterHeight);
    }

    public int getWidthGap() {
        return ScreenAdapter.scale(posterWidth);
    }

    public void setDatas(List datas) {
        // A null list unbinds the views but keeps the previous datas and datasCount.
        if (datas == null) {
            for (int i = 0; i < posterViews.size(); i++)
            {
                switch (this.posterType) {
                    case 0:
                        ((UniversalWallPosterView) posterViews.get(i)).bind(null);
                        break;
                    case 1:
                        ((ShortVideoCategoryRecommendPosterView)posterViews.get(i)).bind(null);
                        break;
                    default:
                        break;
                }
            }
        } else {
            this.datas = datas;
            this.datasCount = datas.size();
            for (int i = 0; i < posterViews.size(); i++)
            {
                // Slots past the list are hidden. Type 0 slots are also unfocused so a stale
                // highlight does not remain on an invisible view.
                if (i < datas.size())//每个海报对应的item数据
				{
                    PosterItem poster = (PosterItem) datas.get(i);
                    switch (this.posterType)//当前页的类型
					{
                        case 0:
                            ((UniversalWallPosterView) posterViews.get(i)).bind(poster);
                            break;
                        case 1:
                            ((ShortVideoCategoryRecommendPosterView)posterViews.get(i)).bind(poster);
                            break;
                        default:
                            break;
                    }
                    ((View) posterViews.get(i)).setVisibility(VISIBLE);
                } else {
                    switch (this.posterType) {
                        case 0:
                            ((UniversalWallPosterView) posterViews.get(i)).setFocus(false);
                            break;
                        default:
                            break;
                    }
                    ((View) posterViews.get(i)).setVisibility(INVISIBLE);
                }
            }
        }
    }

    public void setDatasCount(int real) {
        this.datasCount = real;
        // Hides the slots from real onward but leaves datas unchanged, so getDataAt can still
        // return items for hidden slots.
        for (int i = real; i < posterViews.size(); i++) {
            ((View) posterViews.get(i)).setVisibility(INVISIBLE);
        }
    }

    /**
     * 设置默认海报背景
     */
    public void setDefaultPoster(String bgUrl) {
        // Casts every view to UniversalWallPosterView, so it applies only to type 0 walls.
        for (int i = 0; i < posterViews.size(); i++)
        {
            ((UniversalWallPosterView) posterViews.get(i)).setDefaultBg(bgUrl);
        }
    }

    public void setFocus(boolean focus) {
        if (focus) {
            // focusIndex must be a valid index into posterViews; the list lookup throws otherwise.
            View poster = (View) posterViews.get(this.focusIndex);

            if(this.posterType == 0){
                ((UniversalWallPosterView) poster).setFocus(true);
            }else if (this.posterType == 1){
                ((ShortVideoCategoryRecommendPosterView) poster).setFocus(true);
            }

        } else {
            int lastFocus = 0;
            // After a key move, the highlighted poster is the one at lastFocusIndex. That poster
            // is unfocused and lastFocusIndex catches up to focusIndex. Example: moving from 2 to
            // 3 and then calling setFocus(false) clears poster 2 and sets lastFocusIndex to 3.
            if (lastFocusIndex == focusIndex) {
                lastFocus = focusIndex;
            } else {
                lastFocus = lastFocusIndex;
                lastFocusIndex = focusIndex;
            }
            View poster = (View) posterViews.get(lastFocus);

            if(this.posterType == 0){
                ((UniversalWallPosterView) poster).setFocus(false);
            }else if (this.posterType == 1){
                ((ShortVideoCategoryRecommendPosterView) poster).setFocus(false);
            }
        }
    }

    public void setFocusIndex(int index) {
        this.focusIndex = index;
    }


    public void setKeyCallBack(KeyCallBack callback) {
        keyCallback = callback;
    }

}
