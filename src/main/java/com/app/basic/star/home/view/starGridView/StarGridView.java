/*
 * Adds two behaviours to the focus grid's key handling. After a DPAD_DOWN that the grid consumed
 * while the selection is in the first row, it smooth-scrolls so the selected item's top settles
 * getPreviewTopLength() below the grid's top. Edge ignoring is turned off only for a consumed
 * DPAD_UP at the top edge.
 */
package com.app.basic.star.home.view.starGridView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.telvino.lib.uisdk.widget.FocusGridView;

public class StarGridView extends FocusGridView {
    public StarGridView(Context context) {
        super(context);
    }

    public StarGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StarGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = super.onKeyDown(keyCode, event);
        //按下键后选中项位于前排时，滚动列表使选中项停在预留的顶部距离处
        if (result && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            // Covers positions from the header count to getNumColumns inclusive; for example, with
            // no headers and 4 columns, positions 0 to 4.
            if (getSelectedItemPosition() >= getHeaderViewsCount() && getSelectedItemPosition() <= getNumColumns()) {
                // The distance is measured now, but the scroll is posted, so it runs after the
                // grid has finished handling this key.
                final int top = getSelectedView().getTop() - getPreviewTopLength();
                post(new Runnable() {
                    @Override
                    public void run() {
                        smoothScrollByDistance(top, 300);
                    }
                });
            }
        }
        // Every other key, including keys the grid did not consume, sets edge ignoring back to
        // true.
        if (result && keyCode == KeyEvent.KEYCODE_DPAD_UP && isAtTopEdge()) {
            setIgnoreEdge(false);
        } else {
            setIgnoreEdge(true);
        }
        return result;
    }
}
