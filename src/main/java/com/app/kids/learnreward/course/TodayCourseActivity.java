/*
 * Builds the today's-course screen: it inflates the layout, wraps the focus-managed container in a
 * TodayCourseViewManager, and hands that to the page manager, whose initViews then fetches the
 * data.
 */
package com.app.kids.learnreward.course;

import android.os.Bundle;
import android.view.View;

import com.app.kids.R;
import com.app.kids.learnreward.course.manager.TodayCoursePageManager;
import com.app.kids.learnreward.course.manager.TodayCourseViewManager;
import com.lib.baseView.MedusaActivity;
import com.plugin.res.ResManager;

public class TodayCourseActivity extends MedusaActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = ResManager.getInstance().inflate(R.layout.activity_today_course, null, false);
        setContentView(view);

        TodayCourseViewManager managerLayout = new TodayCourseViewManager();
        managerLayout.bindView(findViewById(R.id.course_manager_layout));
        // Relies on pageManager already existing, which initPageManager creates; the view manager
        // must be added before initViews so the fetched record has a view to fill.
        pageManager.bindActivity(getSingleActivity());
        pageManager.addViewManager(managerLayout);

        pageManager.initViews();
    }

    @Override
    public void initPageManager() {
        pageManager = new TodayCoursePageManager();
    }
}
