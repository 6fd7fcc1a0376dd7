/*
 * Builds the add-child screen: inflates the layout with the shared background, shows loading, and
 * reads the route's linkValue query parameter to pick a variant for each of two view managers.
 * Both managers are bound to one root layout and registered with the AddBabyPageManager from
 * initPageManager. The page manager is then bound to the activity, restored from a saved bundle
 * when one exists, and finally asked to build its views, in that order.
 */
package com.app.ucenter.baby;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.app.ucenter.R;
import com.app.ucenter.baby.manager.addbabymanager.AddBabyPageManager;
import com.app.ucenter.baby.manager.addbabymanager.AddBabyViewManager;
import com.app.ucenter.baby.manager.addbabymanager.CourseRecommendViewManager;
import com.lib.baseView.LoadingUtil;
import com.lib.baseView.MedusaActivity;
import com.lib.router.AppRouterUtil;
import com.lib.trans.page.bus.BasePage;
import com.plugin.res.ResManager;

/**
 * desc  : 添加孩子页面
 */
public class UserCenterAddBabyActivity extends MedusaActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        View view = ResManager.getInstance().inflate(R.layout.activity_user_center_add_baby, null, false);
        setContentView(view);

        view.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.app_bg, Bitmap.Config.RGB_565));


        LoadingUtil.showLoading(getSingleActivity());

        BasePage addBabyViewManager = null;
        BasePage mCourseRecommendViewManager = null;

        // The route URI is used without a null check, unlike in UserCenterEditCourseActivity.
        Uri uri = AppRouterUtil.getCurrPageRouteUri();
        // getQueryParameter gives null when linkValue is absent; TextUtils.isEmpty below covers
        // both null and "".
        String linkValue = uri.getQueryParameter("linkValue");

        /**在默认宝宝页面拉起的添加孩子页面**/
        if (TextUtils.isEmpty(linkValue) || !linkValue.equals("key_default_baby")) {
            // Any linkValue other than exactly "key_default_baby" lands here, including null, ""
            // and "key_default_baby " with a trailing space.
            addBabyViewManager = new AddBabyViewManager();
        } else {
            addBabyViewManager = new AddBabyViewManager("default");
        }

        // Both view managers bind to the same root layout.
        addBabyViewManager.bindView(findViewById(R.id.user_center_add_baby_root_layout));

        /**在默认宝宝页面拉起的添加孩子页面**/
        if (TextUtils.isEmpty(linkValue) || !linkValue.equals("key_default_baby")) {
            // This repeats the test above, so both managers get the "default" variant together or
            // neither does.
            mCourseRecommendViewManager = new CourseRecommendViewManager();
        } else {
            mCourseRecommendViewManager = new CourseRecommendViewManager("default");
        }

        mCourseRecommendViewManager.bindView(findViewById(R.id.user_center_add_baby_root_layout));

        // Managers must be added before bindActivity and initViews so the page manager sets them
        // up.
        pageManager.addViewManager(addBabyViewManager, mCourseRecommendViewManager);

        pageManager.bindActivity(getSingleActivity());

        // 恢复
        if (bundle != null) {
            // Restoring comes before initViews so the views are built from the restored state.
            pageManager.onRevertBundle(bundle);
        }

        pageManager.initViews();

    }

    @Override
    public void initPageManager() {
        // onCreate calls methods on pageManager, so the field must already hold this instance when
        // onCreate runs.
        pageManager = new AddBabyPageManager();
    }
}
