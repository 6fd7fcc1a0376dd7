/*
 * Builds the subject detail screen the same way as the course detail screen: it inflates the
 * layout, sets an RGB_565 background, binds a SubjectDetailViewManager to the focus layout and
 * registers it with the SubjectDetailPageManager from initPageManager, restoring saved state
 * before views are initialised.
 */
package com.app.basic.myCourse.detail;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.app.basic.R;
import com.app.basic.myCourse.detail.manager.SubjectDetailPageManager;
import com.app.basic.myCourse.detail.manager.SubjectDetailViewManager;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.lib.baseView.MedusaActivity;
import com.plugin.res.ResManager;

public class SubjectDetailActivity extends MedusaActivity {
    /**
     * Page size of 50, the same count the content play list helper asks for per page.
     */
    public static final int PAGE_SIZE = 50;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View mRootView = ResManager.getInstance().inflate(R.layout.activity_kids_subject_detail,null,false);
        mRootView.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.learn_task_bg, Bitmap.Config.RGB_565));
        setContentView(mRootView);
        FocusManagerLayout focusManagerLayout = (FocusManagerLayout) findViewById(R.id.kids_subject_manager_layout);
        SubjectDetailViewManager subjectDetailViewManager = new SubjectDetailViewManager();
        subjectDetailViewManager.bindView(focusManagerLayout);
        pageManager.bindActivity(getSingleActivity());
        pageManager.addViewManager(subjectDetailViewManager);
        // A non-null bundle means the activity is being recreated, and its state goes to the page
        // manager before initViews.
        if(savedInstanceState != null){
            pageManager.onRevertBundle(savedInstanceState);
        }
        pageManager.initViews();
    }

    @Override
    public void initPageManager() {
        pageManager = new SubjectDetailPageManager();
    }
}
