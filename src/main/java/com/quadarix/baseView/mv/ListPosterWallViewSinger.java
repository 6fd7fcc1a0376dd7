/*
 * An absolute-layout grid of rowCount by columnCount poster tiles, placed at itemWidth and
 * itemHeight steps and bound in order to a list of PosterItem. A single focusIndex selects a tile.
 * D-pad presses move it within the grid. Each move, or each press at an edge, is reported to the
 * KeyCallBack with a direction code, plus Bounds for the old and new positions or null at an edge.
 * setItemSize and then initGrid must run before data, focus or keys are handled; a columnCount of
 * 0 makes every move divide by zero.
 */
package com.quadarix.baseView.mv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.quadarix.common.Bounds;
import com.quadarix.common.KeyCallBack;
import com.quadarix.common.PosterItem;
import com.quadarix.baseCtrl.UniversalWallPosterView;
import com.quadarix.helper.ScreenAdapter;

import java.util.ArrayList;
import java.util.List;

public class ListPosterWallViewSinger extends AbsoluteLayout {
    private Context context = null;
    /**
     * Tiles in row-major order, so a tile's list index matches its data index: row * columnCount +
     * column.
     */
    private ArrayList posterViews = new ArrayList();

    private List datas;

    /**
     * Tile pitch in unscaled units. It is converted through ScreenAdapter whenever positions or
     * gaps are reported.
     */
    public int itemWidth = 170;
    public int itemHeight = 290;

    private int rowCount = 0;
    private int columnCount = 0;
    private int layoutType = 0; // 0-UniversalWallPosterView，1-SingerPosterView

    private int focusIndex = 0;
    /**
     * Copied from focusIndex on every key press, before the move, so both the previous and new
     * tiles are known afterwards.
     */
    private int lastFocusIndex = 0;
    /**
     * Normally the size of the bound list, but setDatasCount can override it.
     */
    private int datasCount = 0;

    private KeyCallBack keyCallBack = null;

    public ListPosterWallViewSinger(Context context) {
        super(context);
        this.context = context;
        this.posterViews.clear();
    }

    public ListPosterWallViewSinger(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.posterViews.clear();
    }

    public ListPosterWallViewSinger(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.posterViews.clear();
    }

    /**
     * Returns the converted positions of the given index and of the current focus. Example:
     * columnCount 4, itemWidth 170, itemHeight 290, old 5 and new 6 give raw (170, 290) and (340,
     * 290) before conversion.
     */
    private Bounds getItemBounds(int _focusIndex) {
        int lastLeftMargin = ScreenAdapter.convertPosition((_focusIndex % columnCount) * this.itemWidth);
        int lastTopMargin = ScreenAdapter.convertPosition((_focusIndex / columnCount) * this.itemHeight);
        int leftMargin = ScreenAdapter.convertPosition((this.focusIndex % columnCount) * this.itemWidth);
        int topMargin = ScreenAdapter.convertPosition((this.focusIndex / columnCount) * this.itemHeight);

        return new Bounds(lastLeftMargin, lastTopMargin, leftMargin, topMargin);
    }

    private void createUniversalPosters() {
        View poster = null;

        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < columnCount; j++) {
                poster = new UniversalWallPosterView(context);

                AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(0, 0, 0, 0);
                // Tile (i, j) sits at column j times the width and row i times the height, with no
                // spacing beyond the pitch.
                params.x = this.itemWidth * j;
                params.y = this.itemHeight * i;
                poster.setLayoutParams(params);

                this.posterViews.add(poster);
                this.addView(poster);
            }
        }
    }

    private void createPosters() {
        View poster = null;

        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < columnCount; j++) {
                // Same layout as createUniversalPosters, but with the tile type used by layoutType
                // 1.
                poster = new SingerPosterView(context);
                AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(0, 0, 0, 0);
                params.x = this.itemWidth * j;
                params.y = this.itemHeight * i;
                poster.setLayoutParams(params);

                this.posterViews.add(poster);
                this.addView(poster);
            }
        }
    }

    private void moveLeft() {
        // Column 0 is the left edge and is reported with null bounds.
        if (this.focusIndex % this.columnCount == 0) {
            if (this.keyCallBack != null) {
                this.keyCallBack.onFocusMove(0, null);
            }
        } else {
            --this.focusIndex;

            if (this.keyCallBack != null) {
                this.keyCallBack.onFocusMove(0, this.getItemBounds(this.lastFocusIndex));
            }
        }
    }

    private void moveRight() {
        // layoutType 0 moves linearly, wrapping from the end of a row to the next one (with
        // columnCount 4, index 3 goes to 4), until the last data item. There it reports code 3
        // with null bounds.
        if (this.layoutType == 0) {
            if (this.focusIndex + 1 >= this.datasCount) {
                if (this.keyCallBack != null) {
                    this.keyCallBack.onFocusMove(3, null);
                }
            } else {
                ++this.focusIndex;
                if (this.keyCallBack != null) {
                    this.keyCallBack.onFocusMove(2, this.getItemBounds(this.lastFocusIndex));
                }
            }
        } else if (this.layoutType == 1) {
            // layoutType 1 moves only within a row and reports code 2 with null bounds at the last
            // column. If the focus is on the last item of a page that is not full, the press is
            // ignored with no callback. Example: 2 by 3 grid with 4 items and focus 3 does
            // nothing; with 6 items and focus 5, the edge is reported.
            if (this.focusIndex + 1 < this.datasCount || this.datasCount == this.rowCount * this.columnCount) {
                if ((this.focusIndex + 1) % this.columnCount == 0) {
                    if (this.keyCallBack != null) {
                        this.keyCallBack.onFocusMove(2, null);
                    }
                } else {
                    ++this.focusIndex;

                    if (this.keyCallBack != null) {
                        this.keyCallBack.onFocusMove(2, this.getItemBounds(this.lastFocusIndex));
                    }
                }
            }
        }
    }

    private void moveUp() {
        // The first row is the top edge.
        if (this.focusIndex < this.columnCount) {
            if (this.keyCallBack != null) {
                this.keyCallBack.onFocusMove(1, null);
            }
        } else {
            this.focusIndex -= this.columnCount;
            if (this.keyCallBack != null) {
                this.keyCallBack.onFocusMove(1, this.getItemBounds(this.lastFocusIndex));
            }
        }
    }

    private void moveDown() {

        if (this.layoutType == 0) {
            // The row the focus would move to. Example: columnCount 4, rowCount 2, 6 items: focus
            // 1 goes to row 1 and index 5; focus 2 goes to 6 and is clamped to 5; focus 5 gives
            // row 2, which is the bottom edge. When the target row is in the grid but holds no
            // data, nothing happens and nothing is reported.
            int row = (this.focusIndex + this.columnCount) / this.columnCount;
            int lastRow = (this.datasCount - 1) / this.columnCount;

            if (row >= this.rowCount) {
                if (this.keyCallBack != null) {
                    this.keyCallBack.onFocusMove(3, null);
                }
            } else if (row <= lastRow) {
                this.focusIndex += this.columnCount;
                if (this.focusIndex + 1 >= this.datasCount) {
                    this.focusIndex = this.datasCount - 1;
                }
                if (this.keyCallBack != null) {
                    this.keyCallBack.onFocusMove(3, this.getItemBounds(this.lastFocusIndex));
                }
            }
        } else if (this.layoutType == 1) {
            int row = (this.focusIndex + this.columnCount) / this.columnCount;
            int lastRow = (this.datasCount - 1) / this.columnCount;

            if (row >= this.rowCount) {
                if (this.keyCallBack != null) {
                    // At the bottom edge, layoutType 1 reports code 2, where layoutType 0 reports
                    // 3.
                    this.keyCallBack.onFocusMove(2, null);
                }
            } else if (row <= lastRow) {
                this.focusIndex += this.columnCount;
                if (this.focusIndex + 1 >= this.datasCount) {
                    this.focusIndex = this.datasCount - 1;
                }
                if (this.keyCallBack != null) {
                    this.keyCallBack.onFocusMove(3, this.getItemBounds(this.lastFocusIndex));
                }
            }
        }
    }

    public PosterItem getDataAt(int position) {
        // Out-of-range positions and a missing list both return null instead of throwing.
        if (this.datas != null && position >= 0 && position < this.datas.size()) {
            return (PosterItem) this.datas.get(position);
        }
        return null;
    }

    /**
     * Unbinds every tile and makes it visible again. datasCount is kept.
     */
    public void clearPosters() {

        if (this.layoutType == 0) {
            for (int i = 0; i < this.posterViews.size(); i++) {
                ((UniversalWallPosterView) this.posterViews.get(i)).bindData(null);
                ((UniversalWallPosterView) this.posterViews.get(i)).setVisibility(VISIBLE);
            }
        } else if (this.layoutType == 1) {
            for (int i = 0; i < this.posterViews.size(); i++) {
                ((SingerPosterView) this.posterViews.get(i)).bindData(null);
                ((SingerPosterView) this.posterViews.get(i)).setVisibility(VISIBLE);
            }
        }

        this.datas = null;
    }

    /**
     * Affects only tiles created later and the gaps reported from now on.
     */
    public void setItemSize(int width, int height) {
        this.itemWidth = width;
        this.itemHeight = height;
    }

    public void initGrid(int rowCount, int columnCount, int layoutType) {
        this.rowCount = rowCount;
        this.columnCount = columnCount;
        this.layoutType = layoutType;

        // Any other layoutType creates no tiles.
        switch (this.layoutType) {
            case 0:
                this.createUniversalPosters();
                break;
            case 1:
                this.createPosters();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Recorded on every key press, including keys that do not move the focus.
            this.lastFocusIndex = this.focusIndex;

            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    this.moveUp();
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    this.moveDown();
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    this.moveLeft();
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    this.moveRight();
                    break;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    public int getDatasCount() {
        return this.datasCount;
    }

    public int getFocusIndex() {
        return this.focusIndex;
    }

    public int getHeightGap() {
        // Scaled for the screen. These gaps are what the parent uses to place its focus and select
        // images.
        return ScreenAdapter.getInstance(this.context).convertSize(this.itemHeight);
    }

    public int getWidthGap() {
        return ScreenAdapter.getInstance(this.context).convertSize(this.itemWidth);
    }

    /**
     * A null list unbinds every tile but keeps the previous list and count. Otherwise tiles beyond
     * the data are hidden, and data beyond the tile count is not shown but still counted. Example:
     * 9 tiles and 5 items leave tiles 5 to 8 hidden.
     */
    public void setDatas(List datas) {

        if (datas == null) {
            for (int i = 0; i < this.posterViews.size(); i++) {
                switch (this.layoutType) {
                    case 0:
                        ((UniversalWallPosterView) this.posterViews.get(i)).bindData(null);
                        break;
                    case 1:
                        ((SingerPosterView) this.posterViews.get(i)).bindData(null);
                        break;
                    default:
                        break;
                }
            }

            return;
        }

        this.datas = datas;
        this.datasCount = datas.size();

        PosterItem posterModel = null;
        for (int i = 0; i < this.posterViews.size(); i++) {
            if (i < datas.size()) {
                posterModel = (PosterItem) datas.get(i);

                switch (this.layoutType) {
                    case 0:
                        ((UniversalWallPosterView) this.posterViews.get(i)).bindData(posterModel);
                        break;
                    case 1:
                        ((SingerPosterView) this.posterViews.get(i)).bindData(posterModel);
                        break;
                    default:
                        break;
                }

                ((View) this.posterViews.get(i)).setVisibility(VISIBLE);
            } else {
                ((View) this.posterViews.get(i)).setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Hides tiles from dataCount onward. Tiles below it keep their current visibility.
     */
    public void setDatasCount(int dataCount) {
        this.datasCount = dataCount;

        for (int i = dataCount; i < this.posterViews.size(); i++) {
            ((View) this.posterViews.get(i)).setVisibility(INVISIBLE);
        }
    }

    /**
     * Casts every tile to UniversalWallPosterView, so it applies to layoutType 0 grids.
     */
    public void setDefaultPoster(String posterBg) {

        for (int i = 0; i < this.posterViews.size(); i++) {
            ((UniversalWallPosterView) this.posterViews.get(i)).setDefaultBg(posterBg);
        }
    }

    /**
     * Focusing highlights the tile at focusIndex, which must be a valid tile index. Unfocusing
     * clears the previous tile when a key moved the focus and then syncs lastFocusIndex. Example:
     * last 2, focus 3 clears tile 2 and sets last to 3. With no move, it clears the tile at
     * focusIndex.
     */
    public void setFocus(boolean isFocused) {
        View poster;
        int newIndex = 0;

        if (isFocused) {
            newIndex = this.focusIndex;
            poster = (View) this.posterViews.get(newIndex);

            if (this.layoutType == 0) {
                ((UniversalWallPosterView) poster).setFocus(true);
            } else if (this.layoutType == 1) {
                ((SingerPosterView) poster).setFocus(true);
            }
        } else {
            if (this.lastFocusIndex == this.focusIndex) {
                newIndex = this.focusIndex;
            } else {
                newIndex = this.lastFocusIndex;
                this.lastFocusIndex = this.focusIndex;
            }

            poster = (View) this.posterViews.get(newIndex);

            if (this.layoutType == 0) {
                ((UniversalWallPosterView) poster).setFocus(false);
            } else if (this.layoutType == 1) {
                ((SingerPosterView) poster).setFocus(false);
            }
        }
    }

    /**
     * Not range-checked; the value is used directly as a tile index by setFocus.
     */
    public void setFocusIndex(int index) {
        this.focusIndex = index;
    }

    public void setKeyCallBack(KeyCallBack callback) {
        this.keyCallBack = callback;
    }
}
