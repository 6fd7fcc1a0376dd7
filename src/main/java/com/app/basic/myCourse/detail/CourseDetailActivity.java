/*
 * Builds the course detail screen: inflates the layout through ResManager, gives it a background
 * decoded as RGB_565, binds a CourseDetailViewManager to the focus layout and registers it with
 * the page manager that initPageManager creates. On each resume it asks that page manager to
 * handle account login.
 */
package com.app.basic.myCourse.detail;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.app.basic.R;
import com.app.basic.myCourse.detail.manager.CourseDetailPageManager;
import com.app.basic.myCourse.detail.manager.CourseDetailViewManager;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.lib.baseView.MedusaActivity;
import com.plugin.res.ResManager;

public class CourseDetailActivity extends MedusaActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If inflation yields null, none of the setup below runs and no content view is set.
        View mRootView = ResManager.getInstance().inflate(R.layout.activity_kids_course_detail,null,false);
        if(mRootView != null){
            mRootView.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.learn_task_bg, Bitmap.Config.RGB_565));
            setContentView(mRootView);
            FocusManagerLayout focusManagerLayout = (FocusManagerLayout) findViewById(R.id.kids_course_manager_layout);
            CourseDetailViewManager courseDetailViewManager = new CourseDetailViewManager();
            courseDetailViewManager.bindView(focusManagerLayout);
            pageManager.bindActivity(getSingleActivity());
            pageManager.addViewManager(courseDetailViewManager);
            // Saved state is restored after the view manager is registered and before initViews
            // runs.
            if(savedInstanceState != null){
                pageManager.onRevertBundle(savedInstanceState);
            }
            pageManager.initViews();
        }
    }

    @Override
    public void initPageManager() {
        pageManager = new CourseDetailPageManager();
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        // The type check skips the login call when pageManager holds some other manager type.
        if(pageManager instanceof CourseDetailPageManager){
            ((CourseDetailPageManager) pageManager).handleAccountLogin();
        }
    }
}
