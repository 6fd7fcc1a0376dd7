/*
 * Groups items into rows of spanCount spans for a vertical grid by overriding the linear manager's
 * three line hooks. lineEnd packs items while they fit, lineStart replays that packing from
 * position 0, and crossSlot turns spans into equal pixel widths.
 */
package com.telvino.lib.uisdk.widget;

import android.content.Context;

/**
 * Lays the items out in lines of spanCount spans; SpanSizeLookup tells how many spans an item
 * takes. An item that does not fit in the rest of a line starts the next line.
 */
public class FocusGridLayoutManager extends LinearLayoutManager {

    private int spanCount;
    private SpanSizeLookup spanSizeLookup = new SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            return 1;
        }
    };

    public FocusGridLayoutManager(Context context, int spanCount) {
        super(context, VERTICAL, false);
        // At least one span, so crossSlot never divides by zero.
        this.spanCount = Math.max(1, spanCount);
    }

    public void setSpanSizeLookup(SpanSizeLookup lookup) {
        spanSizeLookup = lookup;
        requestLayout();
    }

    public int getSpanCount() {
        return spanCount;
    }

    private int spanSize(int position) {
        // Clamped to 1..spanCount, so every item fits into an empty line.
        return Math.min(spanCount, Math.max(1, spanSizeLookup.getSpanSize(position)));
    }

    @Override
    int lineEnd(int start) {
        int count = getItemCount();
        int used = 0;
        int p = start;
        // For example, spanCount 3 with sizes 1, 2, 2 from position 0: used goes to 1, then 3,
        // then 5 would overflow, so the line is [0, 2).
        while (p < count && used + spanSize(p) <= spanCount) {
            used += spanSize(p);
            p++;
        }
        return Math.max(p, start + 1);
    }

    @Override
    int lineStart(int position) {
        int start = 0;
        while (true) {
            int end = lineEnd(start);
            if (position < end) {
                return start;
            }
            start = end;
        }
    }

    @Override
    int[] crossSlot(int position, int lineStart, int crossSpace) {
        int span = 0;
        for (int p = lineStart; p < position; p++) {
            span += spanSize(p);
        }
        // For example, 900 px and 3 spans give 300 px each; a 2-span item after one span gets
        // {300, 600}.
        int spanWidth = crossSpace / spanCount;
        return new int[]{span * spanWidth, spanWidth * spanSize(position)};
    }

    /**
     * Tells how many spans the item at a position takes.
     */
    public abstract static class SpanSizeLookup {
        public abstract int getSpanSize(int position);
    }
}
