/*
 * Opens the course editing screen by building a CourseRecommendViewManager for the route's "from"
 * query parameter and binding it to the root layout. The EditCoursePageManager from
 * initPageManager is then bound to the activity, restored from any saved bundle, and told to build
 * its views.
 */
package com.app.ucenter.baby;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.app.ucenter.R;
import com.app.ucenter.baby.manager.EditCoursePageManager;
import com.app.ucenter.baby.manager.addbabymanager.CourseRecommendViewManager;
import com.lib.baseView.LoadingUtil;
import com.lib.baseView.MedusaActivity;
import com.lib.router.AppRouterUtil;
import com.lib.trans.page.bus.BasePage;
import com.plugin.res.ResManager;

public class UserCenterEditCourseActivity extends MedusaActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        View view = ResManager.getInstance().inflate(R.layout.activity_user_center_edit_course, null, false);
        setContentView(view);

        view.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.app_bg, Bitmap.Config.RGB_565));

        LoadingUtil.showLoading(getSingleActivity());

        BasePage courseRecommendViewManager = null;

        Uri uri = AppRouterUtil.getCurrPageRouteUri();
        // Stays "" when there is no route URI; getQueryParameter may set it to null when "from" is
        // absent.
        String from = "";
        if (uri != null) {
            from = uri.getQueryParameter("from");
        }

        // The constructor receives "" when there is no route, the parameter value when present (a
        // route with from=home passes "home"), or null when the route lacks "from".
        courseRecommendViewManager = new CourseRecommendViewManager(from);

        courseRecommendViewManager.bindView(findViewById(R.id.view_edit_course_root_layout));

        // The manager is added before bindActivity so the page manager sets it up with the
        // activity.
        pageManager.addViewManager(courseRecommendViewManager);

        pageManager.bindActivity(getSingleActivity());

        if (bundle != null) {
            // Restoring happens before initViews so the view is built from the saved state.
            pageManager.onRevertBundle(bundle);
        }

        pageManager.initViews();

    }

    @Override
    public void initPageManager() {
        // onCreate calls pageManager directly, so it must already hold this instance.
        pageManager = new EditCoursePageManager();
    }
}
