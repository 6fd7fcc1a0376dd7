/*
 * Builds a FocusRowRecycleView of identical rows inside a FocusManagerLayout. It checks that DPAD
 * keys move focus down the rows and scroll them, that ItemViewPool reuses row and item views, and
 * that a null adapter or a row bound to null is emptied. laidOutList wires together the activity,
 * list, pool and adapter. The pool's factory methods raise rowsCreated and itemsCreated, which the
 * first test uses as its bound on reuse. JUnit creates a new test instance for each method, so
 * both counts start at zero in each test.
 */
package com.quadarix.rowreuse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quadarix.rowreuse.adapter.RowRecycleAdapter;
import com.quadarix.rowreuse.base.IRowItemView;
import com.quadarix.rowreuse.baseview.FocusRowRecycleView;
import com.quadarix.rowreuse.baseview.RowItemView;
import com.quadarix.rowreuse.baseview.RowView;
import com.quadarix.rowreuse.data.ItemData;
import com.quadarix.rowreuse.data.RowData;
import com.quadarix.rowreuse.holder.RowViewHolder;
import com.quadarix.rowreuse.recycler.ItemViewPool;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FocusRowRecycleViewTest {
    /**
     * Raised once for each createHolder call, that is for each row view the pool builds.
     */
    private int rowsCreated;
    /**
     * Raised once for each item view the pool builds.
     */
    private int itemsCreated;

    /**
     * Each item is a 200 × 150 rectangle that starts at its left edge.
     */
    static class Item implements ItemData {
        final int left;

        Item(int left) {
            this.left = left;
        }

        public String getTag() {
            return "poster";
        }

        public Rect getBounds() {
            return new Rect(left, 0, left + 200, 150);
        }
    }

    static class Row implements RowData {
        final List<Item> items = new ArrayList<>();

        Row() {
            for (int i = 0; i < 4; i++) {
                // Four items start 220 px apart, at 0, 220, 440 and 660, leaving 20 px gaps; the
                // last one ends at 860, inside the 1000 px list.
                items.add(new Item(i * 220));
            }
        }

        public List<? extends ItemData> getItems() {
            return items;
        }

        public int getRowType() {
            return 1;
        }

        /**
         * The focus index is ignored; these tests do not read which item a row last focused.
         */
        public void setFocusIndex(int index) {
        }
    }

    /** A list of rowCount rows in a focus layout, laid out; counts the rows and items that its pool creates. */
    private FocusRowRecycleView laidOutList(int rowCount) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FocusRowRecycleView list = new FocusRowRecycleView(activity);
        ItemViewPool<Row, Item> pool = new ItemViewPool<Row, Item>() {
            protected RowViewHolder<Row, Item> createHolder(ViewGroup parent, int viewType) {
                rowsCreated++;
                RowView<Row, Item> rowView = new RowView<>(parent.getContext());
                // Each row is 200 px high, so the 600 px list shows three rows at once.
                rowView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
                return new RowViewHolder<>(rowView, this);
            }

            protected IRowItemView<Item> createItemView(ViewGroup parent, Item data) {
                itemsCreated++;
                RowItemView<Item> view = new RowItemView<>(parent.getContext());
                // Items must be focusable for the DPAD keys to move focus onto them.
                view.setFocusable(true);
                return view;
            }
        };
        List<Row> rows = new ArrayList<>();
        for (int i = 0; i < rowCount; i++) {
            rows.add(new Row());
        }
        list.setAdapter(new RowRecycleAdapter<Row, Item>(rows, null, pool));
        FocusManagerLayout layout = new FocusManagerLayout(activity);
        // The list gets a fixed 1000 × 600 px size inside the focus layout.
        layout.addView(list, new FrameLayout.LayoutParams(1000, 600));
        activity.setContentView(layout);
        // Idling runs the pending layout passes, so the rows exist when the list is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    @Test
    public void rowsScrollWithTheFocusAndReuseTheirViews() {
        FocusRowRecycleView list = laidOutList(30);
        FocusManagerLayout layout = (FocusManagerLayout) list.getParent();

        for (int i = 0; i < 20; i++) {
            // Keys go to the focus layout as a down and up pair, one press per round.
            layout.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
            layout.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
            // 600 ms between presses lets any scroll that a press starts settle before the next
            // one.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }

        // The focused view's parent is the row view that holds it.
        View row = (View) layout.getFocusedView().getParent();
        // Focus starts on row 0, so twenty DOWN presses must leave it on row 20 of the 30.
        assertEquals(20, list.getChildPosition(row));
        // The focused row must lie wholly inside the list's 600 px height.
        assertTrue(row.getTop() >= 0 && row.getBottom() <= 600);
        // Without reuse, 21 rows would be built on the way down. Fewer than 10 row views and fewer
        // than 40 items, which is ten rows' worth of four, show that views were recycled.
        assertTrue("rows are reused, " + rowsCreated + " created", rowsCreated < 10);
        assertTrue("items are reused, " + itemsCreated + " created", itemsCreated < 40);
    }

    @Test
    public void aNullAdapterClearsTheList() {
        FocusRowRecycleView list = laidOutList(5);
        list.setAdapter(null);
        shadowOf(Looper.getMainLooper()).idle();
        // With no adapter, the list must remove every row view.
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void aRowBoundToNoDataIsEmptied() {
        FocusRowRecycleView list = laidOutList(5);
        // The unchecked cast takes the holder of the first laid-out row.
        RowViewHolder<Row, Item> holder = (RowViewHolder<Row, Item>) list.getChildViewHolder(list.getChildAt(0));
        // Binding the row to null must remove every item view from the row view.
        holder.setRow(null);
        assertEquals(0, ((ViewGroup) holder.itemView).getChildCount());
    }
}
