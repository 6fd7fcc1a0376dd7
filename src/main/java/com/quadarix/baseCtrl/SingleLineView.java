/*
 * Shows every item of a ListAdapter in one row or one column, per params.horizontal, with a focus
 * frame moved by the D-pad. relayout builds each adapter view once, measures it unconstrained,
 * stacks it in contentLayout with params.spacing gaps, and records its rectangle in rects and its
 * view in viewCache under its index. Keys along the axis go to focusItem, which either slides
 * focusFrame inside the visible area or calls scrollToItem to shift contentLayout by scrollOffset.
 * Enter or center reports the focused view on key-up. params must be set before a non-empty
 * adapter is laid out.
 */
package com.quadarix.baseCtrl;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.quadarix.widget.ItemClickListener2;
import com.quadarix.widget.TagListParams;
import com.quadarix.widget.ViewCache;

import java.util.HashMap;
import java.util.Map;

public class SingleLineView extends AbsoluteLayout {

    /**
     * Item index to Rect in content coordinates, before scrollOffset is subtracted.
     */
    private Map rects;
    private TagListParams params;

    private View focusedView;
    /**
     * -1 while no item is focused.
     */
    private int focusIndex;

    private ContentLayout contentLayout;
    /**
     * Overlay placed in viewport coordinates; it stays invisible until setFocuseView gives it
     * content.
     */
    private LinearLayout focusFrame;

    private DataSetObserver observer;

    private ListAdapter adapter;
    private ViewCache viewCache;

    /**
     * Viewport size from the last layout pass whose bounds changed.
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * Running totals while items are added. Along the axis each item adds its size plus spacing,
     * so the total includes one trailing gap.
     */
    private int contentWidth;
    private int contentHeight;
    /**
     * How far contentLayout is shifted back along the axis; 0 puts the first item at the viewport
     * edge.
     */
    private int scrollOffset;

    private ItemClickListener2 itemClickListener;

    public SingleLineView(Context context) {
        super(context);

        init();
    }

    public SingleLineView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        init();
    }

    public SingleLineView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);

        init();
    }

    public SingleLineView(Context context, TagListParams params) {
        this(context);

        setParams(params);
    }

    /**
     * Example, horizontal with spacing 10: widths 100 then 120 give rects 0..100 and 110..230 and
     * leave contentWidth at 240. The cross-axis size is overwritten by each item, so it ends as
     * the last item's size.
     */
    private RelativeLayout.LayoutParams createItemParams(int index, int width, int height) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        if (this.params.horizontal) {
            this.contentHeight = height;
            params.setMargins(contentWidth, 0, 0, 0);
            rects.put(index, new Rect(contentWidth, 0, contentWidth + width, height));
            contentWidth = contentWidth + width + this.params.spacing;
        }
        else {
            this.contentWidth = width;
            params.setMargins(0, contentHeight, 0, 0);
            rects.put(index, new Rect(0, contentHeight, width, contentHeight + height));
            contentHeight = contentHeight + height + this.params.spacing;
        }

        return params;
    }

    private void addItems() {
        // UNSPECIFIED lets each view report its natural size, which then fixes its slot.
        int measureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0, length = adapter.getCount(); i < length; ++i) {
            // A null convertView means every item gets a fresh view, cached under the same index
            // used in rects.
            View view = adapter.getView(i, null, contentLayout);
            view.measure(measureSpec, measureSpec);
            viewCache.put(i, view);

            contentLayout.addView(view, createItemParams(i, view.getMeasuredWidth(), view.getMeasuredHeight()));
        }
    }

    private void focusItem(int oldIndex, int newIndex) {
        // Both indices must be present in rects, so they must lie within the adapter count.
        Rect from = (Rect) rects.get(oldIndex);
        Rect to = (Rect) rects.get(newIndex);

        focusIndex = newIndex;

        View view = (View) viewCache.get(focusIndex);
        // contentLayout is told about the new child while focusedView still holds the previous
        // one.
        contentLayout.requestChildFocus(view, focusedView);

        this.focusedView = view;

        if (params.horizontal) {
            // Example: viewWidth 300, scrollOffset 0, target 220..320: the right edge 320 exceeds
            // 300, so the list scrolls. A target at 110..230 fits, so only the frame moves.
            int focusX = to.left - scrollOffset;
            int focusRight = to.right - scrollOffset;

            if (focusX >= 0 && focusRight <= viewWidth) {
                focusFrame.setLayoutParams(new AbsoluteLayout.LayoutParams(to.width(), to.height(), focusX, to.top));
                // The frame is laid out at its final spot and animated from the old rectangle's
                // offset back to zero, so it appears to glide.
                animateOffset(focusFrame, params.focusDuration, from.left - to.left, from.top - to.top);
            }
            else {
                scrollToItem(from, to);
            }

        }
        else {
            int focusY = to.top - scrollOffset;
            int focusBottom = to.bottom - scrollOffset;

            if (focusY >= 0 && focusBottom <= viewHeight) {
                focusFrame.setLayoutParams(new AbsoluteLayout.LayoutParams(to.width(), to.height(), to.left, focusY));
                animateOffset(focusFrame, params.focusDuration, from.left - to.left, from.top - to.top);
            }
            else {
                scrollToItem(from, to);
            }
        }
    }

    /**
     * Moving forward puts the target's leading edge at the viewport start, without scrolling past
     * the content end. Moving back puts its trailing edge at the viewport end, or returns to 0 if
     * it fits. Example: contentWidth 480, viewWidth 300, target left 220: 220 + 300 > 480, so
     * scrollOffset becomes 180 and the target shows at 40.
     */
    private void scrollToItem(Rect from, Rect to) {
        int oldOffset = scrollOffset;

        if (params.horizontal) {
            if (from.left < to.left) {
                if (to.left + viewWidth > contentWidth) {
                    scrollOffset = contentWidth - viewWidth;
                } else {
                    scrollOffset = to.left;
                }
            } else {
                if (to.right < viewWidth) {
                    scrollOffset = 0;
                } else {
                    scrollOffset = to.right - viewWidth;
                }
            }

            // Content and frame jump to their final positions first. Both animations then start
            // from the old on-screen positions: the content from scrollOffset - oldOffset, the
            // frame from its old on-screen x relative to its new one.
            contentLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth, contentHeight, -scrollOffset, 0));
            focusFrame.setLayoutParams(new AbsoluteLayout.LayoutParams(to.width(), to.height(), to.left - scrollOffset, to.top));

            animateOffset(contentLayout, params.scrollDuration, scrollOffset - oldOffset, 0);
            animateOffset(focusFrame, params.scrollDuration, from.left - oldOffset - (to.left - scrollOffset), from.top - to.top);
        } else {
            if (from.top < to.top) {
                if (to.top + viewHeight > contentHeight) {
                    scrollOffset = contentHeight - viewHeight;
                } else {
                    scrollOffset = to.top;
                }
            } else {
                if (to.bottom < viewHeight) {
                    scrollOffset = 0;
                } else {
                    scrollOffset = to.bottom - viewHeight;
                }
            }

            contentLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth, contentHeight, 0, -scrollOffset));
            focusFrame.setLayoutParams(new AbsoluteLayout.LayoutParams(to.width(), to.height(), to.left, to.top - scrollOffset));

            animateOffset(contentLayout, params.scrollDuration, 0, scrollOffset - oldOffset);
            animateOffset(focusFrame, params.scrollDuration, from.left - to.left, from.top - oldOffset - (to.top - scrollOffset));
        }
    }

    private void animateOffset(View view, int duration, int fromX, int fromY) {
        // No fillAfter is needed because the view's layout already holds the destination.
        TranslateAnimation animation = new TranslateAnimation(fromX, 0, fromY, 0);
        animation.setDuration(duration);
        animation.setInterpolator(new LinearInterpolator());

        view.startAnimation(animation);
    }

    // Only ACTION_DOWN moves the focus; other actions are consumed without moving
    private boolean moveNext(int action) {
        boolean consumed = true;
        if (action == KeyEvent.ACTION_DOWN) {
            consumed = false;
            if (adapter != null && adapter.getCount() != 0) {
                int nextIndex = focusIndex + 1;
                // At the last item a key-down stays unconsumed, so the parent can handle it and
                // focus may leave the list.
                if (nextIndex < adapter.getCount()) {
                    focusItem(focusIndex, nextIndex);
                    consumed = true;
                }
            }
        }

        return consumed;
    }

    private boolean movePrevious(int action) {
        boolean consumed = true;
        if (action == KeyEvent.ACTION_DOWN) {
            consumed = false;
            if (adapter != null && adapter.getCount() != 0) {
                int prevIndex = focusIndex - 1;
                // At index 0 a key-down stays unconsumed, mirroring moveNext.
                if (prevIndex >= 0) {
                    focusItem(focusIndex, prevIndex);
                    consumed = true;
                }
            }
        }

        return consumed;
    }

    private void init() {
        setFocusable(true);
        setFocusableInTouchMode(true);

        // Runs before any child exists; it only resets fields, and focusedView is still null here.
        resetFocus();

        final Context context = getContext();

        contentLayout = new ContentLayout(context);
        addView(contentLayout);

        focusFrame = new LinearLayout(context);
        // Hidden until setFocuseView supplies content.
        focusFrame.setVisibility(INVISIBLE);
        addView(focusFrame);

        observer = new SingleLineObserver(this);
        rects = new HashMap();
        viewCache = new ViewCache();
    }

    private void clearItems() {
        contentLayout.removeAllViews();
        viewCache.clear();
        rects.clear();
    }

    /**
     * Only keys along the list's axis move focus; in a horizontal list, up and down return false
     * and pass to the parent.
     */
    private boolean isFocusKey(int keyCode) {
        boolean focusKey = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_DOWN:
        case KeyEvent.KEYCODE_DPAD_UP:
            if (!params.horizontal)
                focusKey = true;
            break;
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            if (params.horizontal)
                focusKey = true;
            break;
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
            focusKey = true;
            break;
        }
        return focusKey;
    }

    final void relayout() {
        // resetFocus zeroes contentWidth and contentHeight so createItemParams accumulates from
        // the start, and clearItems drops the old views, rects and cache.
        resetFocus();
        clearItems();

        if (adapter == null || adapter.getCount() == 0) {
            // With a null or empty adapter the frame shrinks to nothing and focusIndex stays -1.
            focusFrame.setLayoutParams(new AbsoluteLayout.LayoutParams(0, 0, 0, 0));
        } else {
            addItems();

            Rect rect = (Rect) rects.get(0);
            focusFrame.setLayoutParams(new AbsoluteLayout.LayoutParams(rect.width(), rect.height(), rect.left, rect.top));

            focusIndex = 0;

            focusedView = (View) viewCache.get(focusIndex);
            // The first item takes real focus only if this view already holds focus.
            if (hasFocus()) {
                focusedView.requestFocus();
            }
        }

        // The content goes back to the origin, matching the scrollOffset of 0 set by resetFocus.
        contentLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth, contentHeight, 0, 0));

        requestLayout();
    }

    private void onConfirm(int action) {
        // Clicks fire only on key-up, and the key-down is consumed without action, so one press
        // gives one click.
        if (KeyEvent.ACTION_UP == action) {
            if (focusedView != null) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(focusedView);
                }
            }
        }
    }

    private void resetFocus() {
        if (focusedView != null) {
            focusedView.clearFocus();
        }

        focusedView = null;
        focusIndex = -1;

        scrollOffset = 0;

        contentWidth = 0;
        contentHeight = 0;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The focused item sees every key first; if it consumes the key, no list navigation
        // happens.
        if (focusedView != null && focusedView.dispatchKeyEvent(event)) {
            return true;
        }

        boolean consumed = false;
        int keyCode = event.getKeyCode();
        if (isFocusKey(keyCode)) {
            int action = event.getAction();
            if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode || KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
                consumed = moveNext(action);
            } else if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode || KeyEvent.KEYCODE_DPAD_UP == keyCode) {
                consumed = movePrevious(action);
            } else if (KeyEvent.KEYCODE_DPAD_CENTER == keyCode || KeyEvent.KEYCODE_ENTER == keyCode) {
                onConfirm(action);
                // Confirm keys are consumed on both key-down and key-up.
                consumed = true;
            }
        }

        return consumed;
    }

    @Override
    public View focusSearch(int direction) {
        return super.focusSearch(direction);
    }

    @Override
    public View focusSearch(View focused, int direction) {
        return super.focusSearch(focused, direction);
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only a change of bounds rebuilds the list, because relayout recreates every item view.
        if (changed) {
            this.viewWidth = r - l;
            this.viewHeight = b - t;

            relayout();
        }

        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);

        // A -1 in either params dimension keeps the size measured by super.
        if (params != null && -1 != params.width && -1 != params.height) {
            setMeasuredDimension(params.width, params.height);
        }
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return super.requestFocus(direction, previouslyFocusedRect);
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            // Passing the current adapter again returns early, with no re-registration and no
            // relayout.
            if (this.adapter.equals(adapter)) {
                return;
            }

            // The observer is removed from the old adapter so its changes no longer reach this
            // view.
            this.adapter.unregisterDataSetObserver(observer);
        }

        this.adapter = adapter;

        if (this.adapter != null) {
            this.adapter.registerDataSetObserver(observer);
        }

        // Also runs for a null adapter, which leaves an empty list.
        relayout();
    }

    public void setFocuseView(View view) {
        // Any earlier frame content is replaced.
        focusFrame.removeAllViews();
        focusFrame.addView(view, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        focusFrame.setVisibility(VISIBLE);
    }

    public void setOnItemViewClickListener(ItemClickListener2 listener) {
        itemClickListener = listener;
    }

    public void setParams(TagListParams params) {
        this.params = params;
        // Rebuilds immediately, so direction and spacing changes apply to the current adapter.
        relayout();
    }
}
