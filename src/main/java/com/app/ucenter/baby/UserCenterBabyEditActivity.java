/*
 * Sets up the baby-edit screen: inflates and shows its layout with the shared background, shows
 * loading, and registers a single BabyEditViewManager bound to the page view. The
 * BabyEditPageManager created in initPageManager is then bound to the activity, restored from any
 * saved bundle, and asked to build its views.
 */
package com.app.ucenter.baby;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.app.ucenter.R;
import com.app.ucenter.baby.manager.babyEditManager.BabyEditPageManager;
import com.app.ucenter.baby.manager.babyEditManager.BabyEditViewManager;
import com.lib.baseView.LoadingUtil;
import com.lib.baseView.MedusaActivity;
import com.lib.trans.page.bus.BasePage;
import com.plugin.res.ResManager;

/**
 * desc   : 编辑宝宝页面
 */
public class UserCenterBabyEditActivity extends MedusaActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        View view = ResManager.getInstance().inflate(R.layout.activity_user_center_baby_edit, null, false);
        setContentView(view);

        // RGB_565 uses two bytes per pixel, half of ARGB_8888, with no alpha channel.
        view.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.app_bg, Bitmap.Config.RGB_565));

        // Loading is shown before views are set up.
        LoadingUtil.showLoading(getSingleActivity());

        BasePage babyEditViewManager = new BabyEditViewManager();
        babyEditViewManager.bindView(findViewById(R.id.user_center_baby_edit_manager_page_view));
        // This is the only view manager registered, so the page manager drives just this one.
        pageManager.addViewManager(babyEditViewManager);

        pageManager.bindActivity(getSingleActivity());

        // 恢复
        if (bundle != null) {
            // Restoring comes before initViews so rebuilt views show the saved state.
            pageManager.onRevertBundle(bundle);
        }
        pageManager.initViews();
    }

    @Override
    public void initPageManager() {
        // onCreate uses pageManager directly, so it must already hold this instance.
        pageManager = new BabyEditPageManager();
    }
}
