/*
 * Each thread uses either the navigator installed through setThreadNavigator or one shared
 * default, and getInstance chooses between them on every call. With a focused view, findNextFocus
 * works in stages. It first tries a pending move back to the view that focus left. It then
 * searches inside the nearest parent tagged intercept_find_focus, and then the whole root.
 * Finally, when enabled, a container tagged find_focus_view = 1 may redirect the entry to its
 * selected item. Remembered views are held by weak references, so they do not keep a page alive.
 */
package com.telvino.lib.uisdk.focus;

import android.graphics.Rect;
import android.view.FocusFinder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.telvino.lib.uisdk.R;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.AbsListView;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Finds the next view to focus from a D-pad direction, by the view tree (android FocusFinder) or by
 * distance. A page may install its own subclass for its thread with setThreadNavigator.
 */
public class FocusNavigator {

    /**
     * VIEWTREE delegates to FocusFinder. DISTANCE picks, among candidates lying in the direction,
     * the one whose center is nearest by squared distance.
     */
    public enum FocusSearchType {
        DISTANCE, VIEWTREE
    }

    /**
     * Used when no holder is installed, or when the holder has no value for this thread. Calling
     * reset on it changes the shared state for every such caller.
     */
    private static final FocusNavigator DEFAULT = new FocusNavigator();
    /**
     * Static, so installing a holder affects all threads; a thread whose holder yields null falls
     * back to DEFAULT.
     */
    private static ThreadLocal<FocusNavigator> threadNavigator;

    private FocusSearchType searchType = FocusSearchType.VIEWTREE;
    private boolean preFocusFirst;
    private boolean enabled = true;
    private WeakReference<View> focusedView;
    private WeakReference<View> leftView;
    /**
     * -1 means no pending move. Otherwise it holds the direction set by handleUpKey, which the
     * next search from a focused view consumes.
     */
    private int pendingDirection = -1;

    public static FocusNavigator getInstance() {
        ThreadLocal<FocusNavigator> holder = threadNavigator;
        FocusNavigator navigator = holder != null ? holder.get() : null;
        return navigator != null ? navigator : DEFAULT;
    }

    /**
     * Installs the navigators of a page; null goes back to the default one.
     */
    public static void setThreadNavigator(ThreadLocal<FocusNavigator> holder) {
        threadNavigator = holder;
    }

    /**
     * Clears the remembered views and restores the default search of the current navigator.
     */
    public static void reset() {
        // Acts on whichever navigator getInstance returns now. On a thread without its own
        // navigator, this resets the shared default.
        FocusNavigator navigator = getInstance();
        navigator.searchType = FocusSearchType.VIEWTREE;
        navigator.enabled = true;
        navigator.preFocusFirst = false;
        navigator.release();
    }

    public void setSearchType(FocusSearchType type) {
        searchType = type;
    }

    public FocusSearchType getSearchType() {
        return searchType;
    }

    /**
     * With the distance search, candidates in line with the focused view win over nearer ones.
     */
    public void setPreFocusFirst(boolean first) {
        preFocusFirst = first;
    }

    /**
     * When disabled, the containers' find_focus_view redirects are skipped.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setFocusedView(View view) {
        focusedView = view == null ? null : new WeakReference<>(view);
    }

    public View getFocusedView() {
        return focusedView == null ? null : focusedView.get();
    }

    /**
     * Remembers the view that focus just left, so that an up key can return to it.
     */
    public void onFocusLeave(View view) {
        leftView = view == null ? null : new WeakReference<>(view);
    }

    /**
     * The next upward search goes back to the view that focus left, when that view lies above.
     */
    public void handleUpKey() {
        pendingDirection = View.FOCUS_UP;
    }

    public void cancelPendingMove() {
        pendingDirection = -1;
    }

    public void resetSearch() {
        pendingDirection = -1;
        leftView = null;
    }

    /**
     * Also drops the remembered focused view. Later searches then need a focused view passed in,
     * or they fall back to the rectangle search.
     */
    public void release() {
        resetSearch();
        focusedView = null;
    }

    public View findNextFocus(ViewGroup root, View focused, int direction) {
        if (root == null) {
            return null;
        }
        // A null focused argument falls back to the view remembered through setFocusedView.
        if (focused == null) {
            focused = getFocusedView();
        }
        // When nothing under this root is focused, the search starts from an empty Rect (0,0,0,0)
        // at the root's origin.
        if (focused == null || !isDescendant(root, focused)) {
            return findNextFocus(root, new Rect(), direction);
        }
        // Runs before any search and always clears the pending direction, so a handleUpKey affects
        // only the next search made from a focused view.
        View back = takePendingMove(root, focused, direction);
        if (back != null) {
            return back;
        }
        // A parent tagged intercept_find_focus = 1 is searched first, so focus stays inside it
        // when it can. Only if nothing is found there is the whole root searched.
        ViewGroup searchRoot = findInterceptingParent(root, focused);
        View next = null;
        if (searchRoot != null) {
            next = search(searchRoot, focused, null, direction);
        }
        if (next == null) {
            next = search(root, focused, null, direction);
        }
        // A null search result passes through the redirect step unchanged, because
        // findTaggedParent returns null for a null view.
        return enabled ? findNextFocus(root, focused, next, direction) : next;
    }

    /**
     * Searches from a rectangle in the root's coordinates.
     */
    public View findNextFocus(ViewGroup root, Rect rect, int direction) {
        if (root == null) {
            return null;
        }
        View next = search(root, null, rect, direction);
        return enabled ? findNextFocus(root, null, next, direction) : next;
    }

    /**
     * Like findNextFocus; useRedirect false skips the containers' redirects.
     */
    public View findFocusInDirection(ViewGroup root, View focused, int direction, boolean useRedirect) {
        // The flag is restored in finally, so the change lasts only for this call even if the
        // search throws. Passing useRedirect true cannot switch on redirects for a navigator that
        // is disabled.
        boolean old = enabled;
        enabled = useRedirect && old;
        try {
            return findNextFocus(root, focused, direction);
        } finally {
            enabled = old;
        }
    }

    /**
     * Chooses the final target after the search found nextFocus. When focus enters a container
     * tagged find_focus_view = 1 from outside, it goes to the container's selected item.
     */
    protected View findNextFocus(ViewGroup root, View focused, View nextFocus, int direction) {
        // Only the nearest parent holding find_focus_view is considered. If its value is not
        // Integer 1, for example a String "1", no outer container is tried.
        ViewGroup parent = findTaggedParent(root, nextFocus, R.id.find_focus_view);
        // Moves within the same container are left alone, so the redirect applies only when focus
        // enters from outside.
        if (parent == null || !Integer.valueOf(1).equals(parent.getTag(R.id.find_focus_view))
                || (focused != null && isDescendant(parent, focused))) {
            return nextFocus;
        }
        View selected = null;
        // The container's own last-selected view is tried first. Only if there is none are its
        // focusables scanned for one in the selected state.
        if (parent instanceof FocusRecyclerView) {
            selected = ((FocusRecyclerView) parent).getLastSelectedView();
        } else if (parent instanceof AbsListView) {
            selected = ((AbsListView) parent).getLastSelectedView();
        }
        if (selected == null) {
            ArrayList<View> list = new ArrayList<>();
            parent.addFocusables(list, direction);
            for (View view : list) {
                if (view.isSelected()) {
                    selected = view;
                    break;
                }
            }
        }
        // The chosen view must still be focusable and inside the container; otherwise the search
        // result is returned.
        return selected != null && selected.isFocusable() && isDescendant(parent, selected) ? selected : nextFocus;
    }

    /**
     * The nearest parent of view, up to root, that holds a tag under tagId; null if none.
     */
    protected ViewGroup findTaggedParent(ViewGroup root, View view, int tagId) {
        // The start view itself counts, and root is checked before the walk stops, so tags above
        // root are ignored.
        View current = view;
        while (current != null) {
            if (current instanceof ViewGroup && current.getTag(tagId) != null) {
                return (ViewGroup) current;
            }
            if (current == root) {
                return null;
            }
            ViewParent parent = current.getParent();
            current = parent instanceof View ? (View) parent : null;
        }
        return null;
    }

    /**
     * Removes the candidates that are hidden or do not lie in the direction from focused.
     */
    protected void filterFocusables(ViewGroup parent, View focused, int direction, ArrayList<View> list) {
        // Positions are compared in the coordinates of the view tree's root, not of parent. When
        // focused lies outside that tree, only visibility filters the list.
        ViewGroup root = (ViewGroup) parent.getRootView();
        Rect from = focused != null && isDescendant(root, focused) ? rectIn(root, focused) : null;
        Iterator<View> iterator = list.iterator();
        while (iterator.hasNext()) {
            View view = iterator.next();
            // The focused view itself is always kept in the list.
            if (view == focused) {
                continue;
            }
            if (!view.isShown() || (from != null && !inDirection(from, rectIn(root, view), direction))) {
                iterator.remove();
            }
        }
    }

    /**
     * location holds x at index 0 and y at index 1. A view counts if any part of it overlaps the
     * screen size kept in ScaleUtil. For example, x -50 with width 100 still counts, because -50 +
     * 100 > 0.
     */
    protected boolean isOnScreen(int[] location, int width, int height) {
        return width > 0 && height > 0 && location[0] + width > 0 && location[1] + height > 0
                && location[0] < ScaleUtil.screenWidth && location[1] < ScaleUtil.screenHeight;
    }

    private View takePendingMove(ViewGroup root, View focused, int direction) {
        View back = leftView == null ? null : leftView.get();
        // Only a pending direction equal to this key's direction counts. For example, handleUpKey
        // followed by a down key clears the pending move without using it.
        boolean pending = pendingDirection == direction;
        pendingDirection = -1;
        // The remembered view must still be shown, focusable, under root and different from the
        // current focus.
        if (!pending || back == null || back == focused || !back.isShown() || !back.isFocusable()
                || !isDescendant(root, back)) {
            return null;
        }
        // The remembered view must also lie in the direction from the current focus, so it is
        // skipped if layout has moved it elsewhere.
        return inDirection(rectIn(root, focused), rectIn(root, back), direction) ? back : null;
    }

    private ViewGroup findInterceptingParent(ViewGroup root, View focused) {
        ViewParent parent = focused.getParent();
        // Stops below root, so root never counts as an intercepting parent. Only ancestors are
        // checked, never the focused view's own tag.
        while (parent instanceof ViewGroup && parent != root) {
            ViewGroup group = (ViewGroup) parent;
            if (Integer.valueOf(1).equals(group.getTag(R.id.intercept_find_focus))) {
                return group;
            }
            parent = group.getParent();
        }
        return null;
    }

    private View search(ViewGroup root, View focused, Rect rect, int direction) {
        if (searchType == FocusSearchType.VIEWTREE) {
            if (focused != null) {
                return FocusFinder.getInstance().findNextFocus(root, focused, direction);
            }
            return FocusFinder.getInstance().findNextFocusFromRect(root, rect, direction);
        }
        // With no focused view, the given rect, in root coordinates, is the starting point.
        Rect from = focused != null ? rectIn(root, focused) : rect;
        ArrayList<View> candidates = new ArrayList<>();
        root.addFocusables(candidates, direction);
        View best = null;
        long bestDistance = Long.MAX_VALUE;
        boolean bestInLine = false;
        for (View view : candidates) {
            if (view == focused || !view.isShown()) {
                continue;
            }
            Rect to = rectIn(root, view);
            if (!inDirection(from, to, direction)) {
                continue;
            }
            // Alignment with the source matters only when preFocusFirst is set; otherwise every
            // candidate counts as not in line.
            boolean inLine = preFocusFirst && inLine(from, to, direction);
            long dx = to.centerX() - from.centerX();
            long dy = to.centerY() - from.centerY();
            // Squared distance is enough because only the order matters, and long keeps large
            // offsets from overflowing. For example, centers 30 px right and 40 px down give 2500.
            long distance = dx * dx + dy * dy;
            // An in-line candidate beats any candidate that is not in line, whatever their
            // distances. Between candidates of the same kind the nearer wins, and on a tie the
            // first one found stays.
            if ((inLine && !bestInLine) || (inLine == bestInLine && distance < bestDistance)) {
                best = view;
                bestDistance = distance;
                bestInLine = inLine;
            }
        }
        return best;
    }

    private static boolean inDirection(Rect from, Rect to, int direction) {
        switch (direction) {
            case View.FOCUS_LEFT:
                // The target's center must lie left of the source's center, and its right edge at
                // most 1 px past that center. For example, with a source centerX of 100, a view
                // spanning 60..101 qualifies and one spanning 60..102 does not.
                return to.centerX() < from.centerX() && to.right <= from.centerX() + 1;
            case View.FOCUS_RIGHT:
                return to.centerX() > from.centerX() && to.left >= from.centerX() - 1;
            case View.FOCUS_UP:
                return to.centerY() < from.centerY() && to.bottom <= from.centerY() + 1;
            case View.FOCUS_DOWN:
                return to.centerY() > from.centerY() && to.top >= from.centerY() - 1;
            default:
                // Other direction values, such as FOCUS_FORWARD, let every candidate through.
                return true;
        }
    }

    private static boolean inLine(Rect from, Rect to, int direction) {
        if (direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT) {
            // Tests overlap on the cross axis: horizontal moves need vertical overlap, and
            // vertical moves need horizontal overlap. Edges that only touch do not count.
            return to.bottom > from.top && to.top < from.bottom;
        }
        return to.right > from.left && to.left < from.right;
    }


    private static Rect rectIn(ViewGroup root, View view) {
        Rect rect = new Rect();
        // getDrawingRect includes the view's scroll offset, and offsetDescendantRectToMyCoords
        // maps it into root's space, so rects of different views can be compared directly.
        view.getDrawingRect(rect);
        if (view != root) {
            root.offsetDescendantRectToMyCoords(view, rect);
        }
        return rect;
    }

    /**
     * Walks parents all the way up. A view counts as its own descendant, and a detached view is
     * under no root.
     */
    private static boolean isDescendant(ViewGroup root, View view) {
        View current = view;
        while (current != null) {
            if (current == root) {
                return true;
            }
            ViewParent parent = current.getParent();
            current = parent instanceof View ? (View) parent : null;
        }
        return false;
    }
}
