/*
 * Converts between D-pad key codes and focus directions, and walks the view tree to find the
 * page's FocusManagerLayout above a view or the focused view below it. KeyLock blocks a
 * container's focus while it is rebuilt. Every KeyLock shares one static weak map that holds each
 * locked container's earlier descendant focusability. Because of this, lock and unlock may come
 * from different KeyLock objects made for the same container. A container that is collected drops
 * out of the map.
 */
package com.telvino.lib.uisdk.util;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.telvino.lib.uisdk.widget.FocusManagerLayout;

import java.util.WeakHashMap;

/**
 * Key code / focus direction conversion and lookups along the focus chain.
 */
public final class KeyUtils {

    private KeyUtils() {
    }

    /**
     * Maps a D-pad key code to View.FOCUS_UP/DOWN/LEFT/RIGHT; -1 (View.NO_ID) for other keys.
     */
    public static int keyCodeToDirection(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                return View.FOCUS_UP;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return View.FOCUS_DOWN;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return View.FOCUS_LEFT;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return View.FOCUS_RIGHT;
            default:
                // View.NO_ID is -1, the value isFocusKey tests against, so every key other than
                // the four directions, ENTER included, is not a focus key.
                return View.NO_ID;
        }
    }

    /**
     * Maps a focus direction back to its D-pad key code; 0 (KEYCODE_UNKNOWN) for other values.
     */
    public static int directionToKeyCode(int direction) {
        switch (direction) {
            case View.FOCUS_UP:
                return KeyEvent.KEYCODE_DPAD_UP;
            case View.FOCUS_DOWN:
                return KeyEvent.KEYCODE_DPAD_DOWN;
            case View.FOCUS_LEFT:
                return KeyEvent.KEYCODE_DPAD_LEFT;
            case View.FOCUS_RIGHT:
                return KeyEvent.KEYCODE_DPAD_RIGHT;
            default:
                return KeyEvent.KEYCODE_UNKNOWN;
        }
    }

    /**
     * True for the four D-pad direction keys, the keys that move focus.
     */
    public static boolean isFocusKey(KeyEvent event) {
        return keyCodeToDirection(event.getKeyCode()) != View.NO_ID;
    }

    /**
     * The nearest FocusManagerLayout that is the view itself or one of its parents, or null.
     */
    public static FocusManagerLayout findFocusManagerLayout(View view) {
        // The view itself counts, so a FocusManagerLayout gets itself back; for a null view the
        // loop never starts and the result is null.
        if (view instanceof FocusManagerLayout) {
            return (FocusManagerLayout) view;
        }
        ViewParent parent = view == null ? null : view.getParent();
        while (parent != null && !(parent instanceof FocusManagerLayout)) {
            parent = parent.getParent();
        }
        return (FocusManagerLayout) parent;
    }

    /**
     * The focused view at the end of the focus chain under the given view, or null.
     */
    public static View findFocusedView(View view) {
        return view == null ? null : view.findFocus();
    }

    /**
     * Locked containers mapped to the descendant focusability they had before the lock; the weak
     * keys keep no container alive.
     */
    private static final WeakHashMap<ViewGroup, Integer> LOCKED = new WeakHashMap<>();

    public static KeyLock from(ViewGroup group) {
        return new KeyLock(group);
    }

    /**
     * Blocks focus and keys of a container while its content is rebuilt.
     */
    public static final class KeyLock {
        private final ViewGroup group;

        KeyLock(ViewGroup group) {
            this.group = group;
        }

        /** Focus cannot enter the container's children until unlock. */
        public void lock() {
            // A second lock of a container that is already locked is ignored, so the saved value
            // stays the one from before the first lock and a single unlock restores it.
            if (!LOCKED.containsKey(group)) {
                LOCKED.put(group, group.getDescendantFocusability());
                group.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            }
        }

        public void unlock() {
            // For a container that was never locked, remove returns null and its focusability is
            // left as it is.
            Integer old = LOCKED.remove(group);
            if (old != null) {
                group.setDescendantFocusability(old);
            }
        }

        /** Blocks focus requests of the page's focus layout. */
        public void setKeyBlocked(boolean blocked) {
            // The search starts at the container itself and goes up through its parents; with no
            // FocusManagerLayout above it, nothing is blocked.
            FocusManagerLayout layout = findFocusManagerLayout(group);
            if (layout != null) {
                layout.setFocusBlocked(blocked);
            }
        }
    }
}
