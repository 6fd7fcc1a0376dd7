/*
 * Row holder that supplies no item pool and ignores every lifecycle, listener and scroll call, so
 * none of them reach the wrapped view. setRow is inherited unchanged and still passes rows to the
 * binder, with a null pool.
 */
package com.quadarix.rowreuse.holder;

import com.quadarix.rowreuse.base.RowItemBinder;
import com.quadarix.rowreuse.base.RowItemLifecycle;
import com.quadarix.rowreuse.listener.ContentListener;

public class EmptyRowHolder extends RowViewHolder implements RowItemLifecycle {

    /**
     * Same as the constructor, so the binder's setRecycler is called with null.
     */
    public static EmptyRowHolder wrap(RowItemBinder currentView){
        return new EmptyRowHolder(currentView);
    }

    public EmptyRowHolder(RowItemBinder binder) {
        super(binder, null);
    }


    @Override
    public void onRelease() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void setContentListener(ContentListener listener, int contentMode) {

    }

    @Override
    public void onScrollStateChanged(int scrollState) {

    }
}
