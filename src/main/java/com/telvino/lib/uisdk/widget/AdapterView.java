/*
 * Defines what the adapter-backed focus lists share. Subclasses supply the adapter, the selected
 * and focused views, and selection changes. This class holds the click and selection listeners and
 * turns a click or a selection change into the matching callback. FocusManagerLayout passes keys
 * in through handleKeyDown and handleKeyUp, whose defaults consume nothing, and reports focus
 * moves through notifyFocusChanged. Subclasses call fireOnSelected whenever their selection
 * changes.
 */
package com.telvino.lib.uisdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Base of the focus lists: a view group whose children come from an Adapter, with item click and
 * selection listeners, and the hooks FocusManagerLayout uses to hand D-pad keys and focus changes
 * to the list.
 */
public abstract class AdapterView<T extends Adapter> extends ViewGroup {

    public static final int INVALID_POSITION = -1;
    /**
     * Row id given to onItemSelected when there is no adapter or when the position is not below
     * the adapter's count.
     */
    public static final long INVALID_ROW_ID = Long.MIN_VALUE;

    private OnItemClickListener onItemClickListener;
    private OnItemSelectedListener onItemSelectedListener;
    /**
     * Mirrors the flag passed to setHasChildOverlappingRendering; the group's custom child drawing
     * order is enabled exactly while this is true.
     */
    private boolean childOverlappingRendering;

    public AdapterView(Context context) {
        super(context);
    }

    public AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract T getAdapter();

    public abstract void setAdapter(T adapter);

    public abstract View getSelectedView();

    public abstract void setSelection(int position);

    /**
     * The item view that holds focus inside the list, or null.
     */
    public abstract View getFocusedView();

    /**
     * Told by FocusManagerLayout that focus entered (true) or left the list, with the key that
     * moved it (0 when no key did).
     */
    public abstract void notifyFocusChanged(boolean hasFocus, int keyCode);

    /**
     * Lets the list move its selection for a key; true when it did.
     */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // The base list never moves a selection, so the key is always left to the caller.
        return false;
    }

    public boolean handleKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public boolean performItemClick(View view, int position, long id) {
        // With no listener, the click is reported as unhandled and no click sound plays.
        if (onItemClickListener == null) {
            return false;
        }
        playSoundEffect(SoundEffectConstants.CLICK);
        onItemClickListener.onItemClick(this, view, position, id);
        return true;
    }

    /**
     * Tells the selection listener about the item now selected, or that nothing is.
     */
    protected void fireOnSelected(View view, int position) {
        if (onItemSelectedListener == null) {
            return;
        }
        // A negative position such as INVALID_POSITION, or a missing view, counts as nothing
        // selected, so the listener gets onNothingSelected instead of an item.
        if (position >= 0 && view != null) {
            T adapter = getAdapter();
            // The id is looked up only for a position inside the adapter; for example, position 5
            // with 5 items yields INVALID_ROW_ID instead of an out-of-range lookup.
            long id = adapter != null && position < adapter.getCount() ? adapter.getItemId(position) : INVALID_ROW_ID;
            onItemSelectedListener.onItemSelected(this, view, position, id);
        } else {
            onItemSelectedListener.onNothingSelected(this);
        }
    }

    public int getCount() {
        T adapter = getAdapter();
        // Without an adapter the list counts as empty.
        return adapter == null ? 0 : adapter.getCount();
    }

    public boolean hasChildOverlappingRendering() {
        return childOverlappingRendering;
    }

    /**
     * With overlapping items, the focused item is drawn last so that its zoom shows on top.
     */
    public void setHasChildOverlappingRendering(boolean hasOverlapping) {
        childOverlappingRendering = hasOverlapping;
        // Turning the flag off also turns the custom drawing order off, so children draw in index
        // order again.
        setChildrenDrawingOrderEnabled(hasOverlapping);
    }

    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(AdapterView<?> parent, View view, int position, long id);

        void onNothingSelected(AdapterView<?> parent);
    }
}
