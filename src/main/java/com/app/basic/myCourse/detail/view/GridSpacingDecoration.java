/*
 * Sets the gaps around grid cells from their adapter position. Each cell gets the full spacing
 * above it except in the first row, and a small fixed bottom margin in the last row. The
 * horizontal spacing is spread so that every column takes an equal share of the inner gaps. The
 * row and column checks all assume that positions fill the rows left to right, spanCount per row.
 */
package com.app.basic.myCourse.detail.view;

import android.graphics.Rect;
import android.view.View;

import com.telvino.lib.uisdk.widget.FocusRecyclerView;

public class GridSpacingDecoration extends FocusRecyclerView.ItemDecoration {
    // 定义常量，用于处理无限跨度情况
    private static final int UNLIMITED_SPAN = Integer.MAX_VALUE;

    // 网格视图的间距
    private int spacing;
    // 网格视图的跨度
    private int spanCount;

    // 构造函数，接收间距和跨度计数作为参数
    public GridSpacingDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }
    @Override
    public void getItemOffsets(Rect outRect, View view, FocusRecyclerView parent, FocusRecyclerView.State state) {
        // Top spacing defaults to the full gap, so each row is separated from the row above it.
        outRect.top = spacing;
        int position = parent.getChildPosition(view);
        // The state item count covers the whole adapter, so the "last row" check works on every
        // item, not only on what is on screen.
        int itemCount = state.getItemCount();

        // 设置首行的顶部间距为0
        if (isFirstRow(position)) {
            outRect.top = 0;
        }

        // 设置末行的底部间距
        if (isLastRow(position, itemCount)) {
            // This is a raw 5 pixels, not scaled like the spacing passed in.
            outRect.bottom = 5;
        }

        // A span of UNLIMITED_SPAN leaves the left and right offsets untouched.
        if (spanCount == UNLIMITED_SPAN) {
        } else {
            // 设置左右间距
            float spacingPerItem = (spanCount - 1) * spacing * 1.0f / spanCount;
            // With spacing 30 and span 3, spacingPerItem is 20. Column 0 gets 0 left and 20 right,
            // column 1 gets 10 and 10, column 2 gets 20 and 0, so each inner gap is 30.
            outRect.left = (int) (position % spanCount * (spacing - spacingPerItem));
            outRect.right = (int) (spacingPerItem - position % spanCount * (spacing - spacingPerItem));
        }
    }

    // 判断是否为首行
    boolean isFirstRow(int pos) {
        return pos < spanCount;
    }

    // 判断是否为末行
    boolean isLastRow(int pos, int count) {
        // Flags the last spanCount positions. With 10 items and span 3, positions 7, 8 and 9 are
        // all flagged.
        return count - pos <= spanCount;
    }

    // 判断是否为首列
    boolean isFirstColumn(int pos) {
        return (pos % spanCount == 0);
    }

    // 判断是否为第二列
    boolean isSecondColumn(int pos) {
        return isFirstColumn(pos - 1);
    }

    // 判断是否为末列
    boolean isLastColumn(int pos) {
        return isFirstColumn(pos + 1);
    }

    // 判断是否为倒数第二列
    boolean isSecondToLastColumn(int pos) {
        return isLastColumn(pos + 1);
    }
}
