/*
 * Builds the basic settings screen of the user center. It inflates the root layout and shows a
 * loading indicator. It then binds four page objects (basic settings, parent lock, about us,
 * system update) to their views and passes them to the page manager, which decides which one is
 * visible. Saved state is replayed before initViews, so the manager can restore itself before it
 * chooses a page.
 */
package com.app.ucenter.basicFunctionSet;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.app.ucenter.R;
import com.app.ucenter.basicFunctionSet.manager.UserCenterBasicFunctionSetPageManager;
import com.app.ucenter.basicFunctionSet.manager.UserCenterBasicFunctionSetViewManager;
import com.app.ucenter.manager.ContactUsViewManager;
import com.app.ucenter.manager.UpgradeViewManager;
import com.lib.baseView.LoadingUtil;
import com.lib.baseView.MedusaActivity;
import com.lib.baseView.parentLock.manager.ParentLockViewManager;
import com.lib.trans.page.bus.BasePage;
import com.plugin.res.ResManager;

public class UserCenterBasicFunctionSetActivity extends MedusaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final View rootView = ResManager.getInstance().inflate(R.layout.activity_basic_function_set, null, false);
        setContentView(rootView);
        rootView.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.app_bg, Bitmap.Config.RGB_565));
        // The loading indicator stays up until the page manager's initViews hides it.
        LoadingUtil.showLoading(getSingleActivity());

        //1.基本设置页面
        BasePage basicViewManager = new UserCenterBasicFunctionSetViewManager();
        basicViewManager.bindView(rootView.findViewById(R.id.user_center_basic_function_set_focus_manager_layout));
        //2.孩子锁页面
        BasePage parentLockViewManager = new ParentLockViewManager();
        // The remaining three page layouts are inflated with attachToRoot true, so they are added
        // inside the root view alongside the basic settings layout.
        View parentLockView = ResManager.getInstance().inflate(R.layout.view_parent_lock_manager_view, (ViewGroup) rootView, true);
        parentLockViewManager.bindView(parentLockView);
        //3.关于我们页面
        BasePage contactUsViewManager = new ContactUsViewManager();
        contactUsViewManager.bindView(ResManager.getInstance().inflate(R.layout.view_ucenter_about_us, (ViewGroup) rootView, true));
        //4.系统更新页面
        BasePage upgradeViewManager = new UpgradeViewManager();
        upgradeViewManager.bindView(ResManager.getInstance().inflate(R.layout.setting_system_update_layout, (ViewGroup) rootView, true));

        // Argument order is a contract: index 0 is basic, 1 is parent lock, 2 is about us and 3 is
        // upgrade. The page manager casts by index, so any other order fails there.
        pageManager.addViewManager(basicViewManager, parentLockViewManager, contactUsViewManager, upgradeViewManager);
        pageManager.bindActivity(getSingleActivity());
        if (savedInstanceState != null) {
            pageManager.onRevertBundle(savedInstanceState);
        }
        pageManager.initViews();
    }

    @Override
    public void initPageManager() {
        // Supplies the page manager that onCreate then feeds with pages, the activity and saved
        // state.
        pageManager = new UserCenterBasicFunctionSetPageManager();
    }

}
