/*
 * Sets up the rank subject page: it inflates the multi-row layout into the page's focus layout,
 * binds a MultilineViewManager to it and feeds it the subject data when views are initialised.
 * Saving, restoring and destroying are forwarded to that manager, and destroy also releases the
 * shared info singleton.
 */
package com.app.sub.rank.manager;

import android.app.Activity;
import android.view.View;

import com.app.sub.R;
import com.app.sub.base.BaseSubPageManager;
import com.lib.trans.page.bus.BasePage;
import com.plugin.res.ResManager;

public class RankSubjectPageManager extends BaseSubPageManager {
    private MultilineViewManager viewManager;
    private View rootview;

    @Override
    public void addViewManager(BasePage[] basePages) {
        // The inflated root is passed to bindView, which casts it to FocusManagerLayout.
        rootview = ResManager.getInstance().inflate(R.layout.multiline_subject_view, focusManagerLayout, true);
        viewManager = new MultilineViewManager();
        viewManager.bindView(rootview);
    }

    @Override
    public void bindActivity(Activity activity) {
        super.bindActivity(activity);
    }

    @Override
    public void initViews() {
        super.initViews();
        // addViewManager must have run first, because viewManager is created there.
        if (null != subjectInfo) {
            viewManager.setData(subjectInfo);
        }
    }

    @Override
    public void onSaveBundle(Object data) {
        super.onSaveBundle(data);
        if (viewManager != null) {
            viewManager.onSaveBundle(data);
        }
    }

    @Override
    public void onRevertBundle(Object data) {
        super.onRevertBundle(data);
        if (viewManager != null) {
            viewManager.onRevertBundle(data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (viewManager != null) {
            viewManager.onDestroy();
        }
        activity = null;
        RankInfoManager.release();
    }
}
