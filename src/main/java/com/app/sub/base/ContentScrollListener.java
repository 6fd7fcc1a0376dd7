/*
 * Single callback fired as the content view moves between list rows.
 */
package com.app.sub.base;

/**
 * Told when the rank subject's content view moves from one list row to another.
 */
public interface ContentScrollListener {
    void onContentScroll(int state, int direction, int time);
}
