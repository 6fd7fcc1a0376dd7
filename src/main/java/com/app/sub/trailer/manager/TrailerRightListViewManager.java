/*
 * Manages the right-hand list: once the view is bound and a subject with items is set, it scrolls
 * to selectedIndex and focuses that row.
 */
package com.app.sub.trailer.manager;

import android.view.View;

import com.app.sub.base.BaseListViewManager;
import com.app.sub.content.SubjectHelper;
import com.telvino.lib.uisdk.util.ScaleUtil;

public class TrailerRightListViewManager extends BaseListViewManager {


    @Override
    public void bindView(View view) {
        super.bindView(view);
        isBound = true;
        listView.setDividerHeight(ScaleUtil.scale(18));
    }

    @Override
    public <T> void setData(T object) {
        super.setData(object);
        // Runs on a fresh load, or on a restored load only after bindView has set isBound.
        if(SubjectHelper.hasSubjectItems(subject) && ((restoredFromBundle && isBound) || !restoredFromBundle)) {
            // Posted to the list's message queue, so selection and focus happen after the current
            // pass and the list can return a selected child.
            listView.post(new Runnable() {

                @Override
                public void run() {
                    listView.setSelectionFromTop(selectedIndex);
                    focusManager.setFocusedView(listView.getSelectedView(), 0);
                }
            });
        }
    }

    @Override
    public <T> void onSaveBundle(T object) {
        super.onSaveBundle(object);
    }

    @Override
    public <T> void onRevertBundle(T object) {
        super.onRevertBundle(object);
    }

    /**
     * The page manager uses this to route key events to this list.
     */
    public boolean hasFocus() {
        return listView.hasFocus();
    }
}
