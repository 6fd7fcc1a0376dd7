/*
 * Shows a vertical list that moves in pages of four rows, using a pool of eight recycled item
 * views. The views sit in an AbsoluteLayout container that is shifted vertically. resetAdapter or
 * setAdapterAt builds the pool for the current page and the next one. selectNext and
 * selectPrevious move the selection by one row; when the selection crosses a page edge, they
 * rebind the pool views that have left the window with new adapter rows and animate the container
 * by four rows. The arrow listener learns whether earlier or later pages exist, and the selection
 * listener clears and updates highlights.
 */
package com.quadarix.baseCtrl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;

import com.quadarix.helper.ScreenAdapter;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class NewListView extends AbsoluteLayout {

    /**
     * 1.5 on screens wider than 1500 px, otherwise 1.0; rows are therefore 108 px or 72 px tall.
     */
    private float scale = 1.0f;
    int itemHeight = 72;
    BaseAdapter adapter;
    ArrowChangeListener arrowListener;
    SelectionChangeListener selectionListener;
    AbsoluteLayout itemContainer;
    /**
     * Row the pool was first built around; getViewAt uses whether its page number is even or odd.
     */
    int anchor = 0;
    int selection = 0;
    boolean animating = false;
    boolean blocked;
    private boolean locked = true;

    public NewListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewListView(Context context) {
        super(context);
        init();
    }

    /**
     * Maps an adapter row to a pool child. Child i always holds a row equal to i mod 4, and the
     * first page built sits in children 0 to 3. With anchor 0, row 9 maps to 9 % 8 = 1; with
     * anchor 4, row 4 maps to (4 + 4) % 8 = 0. Returns null before any layout.
     */
    public View getViewAt(int y) {
        int pos = anchor / 4 % 2 == 0 ? y % 8 : (y + 4) % 8;
        return itemContainer == null ? null : itemContainer.getChildAt(pos);
    }

    void init() {
        scale = getResources().getDisplayMetrics().widthPixels > 1500 ? 1.5f : 1.0f;
        itemHeight = (int) (72 * scale);
    }

    void layoutItems(int width, int height) {
        int itemCount = adapter.getCount();
        // With no rows the arrows are cleared and no pool is built, so locked keeps its value
        // (true after resetAdapter).
        if (itemCount == 0) {
            if (arrowListener != null)
                arrowListener.onArrowChange(0);
            return;
        }
        itemContainer = new AbsoluteLayout(getContext());
        // The container is made very tall so that rows placed at any top offset fit inside it.
        addView(itemContainer, width, 2000000);
        // First row of the selected page; for example, selection 6 gives 4, so rows 4 to 11 are
        // built.
        int begin = selection - selection % 4;
        for (int i = 0; i < 8; i++) {
            int index = begin + i;
            View item;
            if (index >= adapter.getCount()) {
                // Slots past the end hold a hidden view of row 0, so the pool always has eight
                // children.
                item = adapter.getView(0, null, this);
                item.setVisibility(View.INVISIBLE);
            } else {
                item = adapter.getView(index, null, this);
            }
            ScreenAdapter.getInstance(getContext()).adaptView(item);
            itemContainer.addView(item, width, height);
            // Each row sits at its absolute list position; the container's translation brings the
            // current page into view.
            setItemTop(item, index * itemHeight);
        }
        notifyArrow();
        {
            // For example, selection 6 with 72 px rows gives -288 px, which brings row 4 to the
            // top.
            int scrollY = itemHeight * -4 * (selection / 4);
            ViewHelper.setTranslationY(itemContainer, scrollY);
        }
        locked = false;
    }

    void setItemTop(View item, int top) {
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) item.getLayoutParams();
        lp.y = top;
        item.setLayoutParams(lp);
    }

    // 完全更新数据
    public void resetAdapter(BaseAdapter value, int width, int height) {
        locked = true;
        adapter = value;
        removeAllViews();
        anchor = 0;
        selection = 0;
        layoutItems((int) (width * scale), (int) (height * scale));
    }

    // 从指定位置开始显示数据
    public void setAdapterAt(BaseAdapter value, int width, int height, int startIndex) {
        // anchor is set to the start row so that getViewAt matches the page built first.
        adapter = value;
        removeAllViews();
        selection = startIndex;
        anchor = selection;
        layoutItems((int) (width * scale), (int) (height * scale));
    }

    // 上下箭头的隐藏
    void notifyArrow() {
        // Bit 1 means an earlier page exists and bit 2 a later one. For example, 10 rows with
        // selection 5 give 1 + 2 = 3.
        if (arrowListener != null) {
            int score = 0;
            if (selection / 4 > 0) {
                score += 1;
            }
            if (((adapter.getCount() - 1) / 4 - selection / 4) > 0) {
                score += 2;
            }
            arrowListener.onArrowChange(score);
        }
    }

    // 下移
    public void selectNext() {
        // The selection stops at the last row or while blocked is set.
        if (selection + 1 == adapter.getCount() || blocked)
            return;
        animating = true;
        View item = getViewAt(selection);
        if (selectionListener != null)
            selectionListener.clearItem(item);
        selection++;
        if (selectionListener != null)
            selectionListener.onSelectionChanged(selection);
        // Entering a new page from above: for example, at selection 8 the container moves to -8 *
        // 72 = -576 px.
        if (selection % 4 == 0) {
            refillBelow();
            ViewPropertyAnimator.animate(itemContainer)
                    .translationY(-selection * itemHeight)
                    .setListener(new MoveDownEndListener(this));

        }
    }

    // 取消高亮
    public void blurSelection() {
        View item = getViewAt(selection);
        if (item != null) {
            if (selectionListener != null)
                selectionListener.clearItem(item);
        }
    }

    // 选中高亮
    public void focusSelection() {
        View item = getViewAt(selection);
        if (selectionListener != null)
            selectionListener.updateItem(item);
    }

    // 上移
    public void selectPrevious() {
        if (selection == 0 || blocked)
            return;
        animating = true;
        View item = getViewAt(selection);
        if (selectionListener != null)
            selectionListener.clearItem(item);
        selection--;
        if (selectionListener != null)
            selectionListener.onSelectionChanged(selection);
        // Entering a page from below lands on its last row, so the page top is selection - 3.
        if (selection % 4 == 3) {
            refillAbove();
            ViewPropertyAnimator.animate(itemContainer)
                    .translationY(-(selection - 3) * itemHeight)
                    .setListener(new MoveUpEndListener(this));
        }
    }

    // 下翻页时将移出显示范围的item填充到下方
    void refillBelow() {
        // The first two pages are already in the pool. After that, rows two pages back (top above
        // (selection - 4) rows) are rebound to selection + i % 4 and moved down eight rows. For
        // example, at selection 8 rows 0 to 3 become rows 8 to 11. The loop stops at the first
        // index equal to the item count.
        notifyArrow();
        // 前8个不需要填充
        if (selection < 8)
            return;
        for (int i = 0; i < itemContainer.getChildCount(); i++) {
            View item = itemContainer.getChildAt(i);
            float top = item.getTop();
            // 判断是否已移出显示范围
            if (top - (selection - 4) * itemHeight < 0) {
                int next = selection + i % 4;
                if (next == adapter.getCount())
                    break;
                adapter.getView(next, item, this);
                item.setVisibility(View.VISIBLE);
                // 将该item移到下方
                setItemTop(item, (int) top + itemHeight * 8);
            }
        }
    }

    public boolean getIsLock() {
        return locked;
    }

    public int getSelection() {
        return selection;
    }

    public View getSelectionView() {
        return getViewAt(selection);
    }

    // 上翻页
    void refillAbove() {
        // Rows more than a page below the new page are rebound and moved up eight rows. For
        // example, at selection 7 the rows with tops past 11 * 72 px, rows 12 to 15, become rows 4
        // to 7.
        for (int i = 0; i < itemContainer.getChildCount(); i++) {
            View item = itemContainer.getChildAt(i);
            float top = item.getTop();
            // 根据当前选中序列判断是否已移出显示范围
            if (top - (selection + 4) * itemHeight > 0) {
                adapter.getView(selection - 3 + i % 4, item, this);
                item.setVisibility(View.VISIBLE);
                setItemTop(item, (int) top - itemHeight * 8);
            }
        }
        notifyArrow();
    }

    public void setArrowChange(ArrowChangeListener listener) {
        arrowListener = listener;
    }

    /**
     * Lets outside code clear the flag that the move methods set.
     */
    public void setIsAnimationing(boolean value) {
        this.animating = value;
    }

    /**
     * Sets the index only; it does not rebuild the pool, move the container or change any
     * highlight.
     */
    public void setSelection(int position) {
        this.selection = position;
    }

    public void setSelectionChange(SelectionChangeListener listener) {
        selectionListener = listener;
    }
}
