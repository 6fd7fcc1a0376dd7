/*
 * Lifecycle callbacks for a row view: start, resume, pause, stop and release, plus listener and
 * scroll updates.
 */
package com.quadarix.rowreuse.base;

import com.quadarix.rowreuse.listener.ContentListener;

public interface RowItemLifecycle {

    void onStart();


    void onResume();

    void onPause();

    void onStop();

    void onRelease();


    void setContentListener(ContentListener listener, int position);
    void onScrollStateChanged(int newState);
}
