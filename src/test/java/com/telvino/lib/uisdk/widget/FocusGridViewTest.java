/*
 * Builds a three-column FocusGridView of forty fixed-size text items inside a FocusManagerLayout
 * and steers it with D-pad keys sent to that layout. It then checks that the layout's focused
 * view, the grid's selected position and the grid's visible area all agree on where the selection
 * ended.
 */
package com.telvino.lib.uisdk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FocusGridViewTest {

    /**
     * Forty items make fourteen rows, each 80 pixels high with 10 pixels of spacing, which is far
     * taller than the 400-pixel grid, so moving down must scroll.
     */
    static class Items extends BaseAdapter {
        public int getCount() {
            return 40;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            FocusTextView view = convertView != null ? (FocusTextView) convertView : new FocusTextView(parent.getContext());
            view.setFocusable(true);
            view.setText("item" + position);
            // AbsListView is not imported, so it resolves to this package's own class; its
            // LayoutParams fix every cell at 200 x 80.
            view.setLayoutParams(new AbsListView.LayoutParams(200, 80));
            return view;
        }
    }

    static void press(FocusManagerLayout layout, int keyCode) {
        layout.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        layout.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // After each press, 600 ms of looper time lets the work the press posted run before the
        // next key arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void dpadMovesTheSelectionThroughTheGridAndKeepsItInView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FocusGridView grid = new FocusGridView(activity);
        grid.setNumColumns(3);
        grid.setColumnWidth(200);
        grid.setVerticalSpacing(10);
        grid.setAdapter(new Items());
        FocusManagerLayout layout = new FocusManagerLayout(activity);
        // A width of 600 holds exactly three 200-pixel columns.
        layout.addView(grid, new FrameLayout.LayoutParams(600, 400));
        activity.setContentView(layout);
        shadowOf(Looper.getMainLooper()).idle();

        // Starting from item0, six downs reach row six (item18) and one right reaches item19. Row
        // six starts at 6 x 90 = 540 pixels, below the 400-pixel grid, so the last check needs a
        // scroll.
        for (int i = 0; i < 6; i++) {
            press(layout, KeyEvent.KEYCODE_DPAD_DOWN);
        }
        press(layout, KeyEvent.KEYCODE_DPAD_RIGHT);

        View focused = layout.getFocusedView();
        assertEquals("item19", ((FocusTextView) focused).getText().toString());
        assertEquals(19, grid.getSelectedItemPosition());
        assertTrue(focused.getTop() >= 0 && focused.getBottom() <= grid.getHeight());
    }
}
