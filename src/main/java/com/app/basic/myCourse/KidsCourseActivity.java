/*
 * Builds the kids course screen from an inflated layout by attaching a left and a right page to
 * their containers and passing both to a KidsCoursePageManager. The page manager then binds to the
 * activity, restores saved state when the activity is being recreated, and builds its views.
 * initPageManager supplies that manager instance.
 */
package com.app.basic.myCourse;

import android.os.Bundle;
import android.view.ViewGroup;

import com.app.basic.R;
import com.app.basic.myCourse.manager.KidsCourseLeftViewManager;
import com.app.basic.myCourse.manager.KidsCoursePageManager;
import com.app.basic.myCourse.manager.KidsCourseRightViewManager;
import com.lib.baseView.MedusaActivity;
import com.lib.trans.page.bus.BasePage;
import com.plugin.res.ResManager;

public class KidsCourseActivity extends MedusaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup vgApp = (ViewGroup) ResManager.getInstance().inflate(R.layout.activity_kids_course, null, false);
        setContentView(vgApp);

        BasePage leftViewManager = new KidsCourseLeftViewManager();
        leftViewManager.bindView(vgApp.findViewById(R.id.kids_course_left_view));

        BasePage rightViewManager = new KidsCourseRightViewManager();
        rightViewManager.bindView(vgApp.findViewById(R.id.kids_course_right_content_layout));

        // Both pages are bound to their containers before they are registered. Saved state is
        // applied only on recreation, and always before initViews.
        pageManager.addViewManager(leftViewManager, rightViewManager);
        pageManager.bindActivity(getSingleActivity());
        if (savedInstanceState != null) {
            pageManager.onRevertBundle(savedInstanceState);
        }
        pageManager.initViews();
    }

    @Override
    public void initPageManager() {
        pageManager = new KidsCoursePageManager();
    }

}
