/*
 * Sets up the baby management screen: inflates its layout with the shared background, shows
 * loading, and registers one BabyViewManager bound to the root layout. The BabyPageManager from
 * initPageManager is then bound to the activity, restored from any saved bundle, and told to build
 * its views.
 */
package com.app.ucenter.baby;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.app.ucenter.R;
import com.app.ucenter.baby.manager.BabyPageManager;
import com.app.ucenter.baby.manager.BabyViewManager;
import com.lib.baseView.LoadingUtil;
import com.lib.baseView.MedusaActivity;
import com.lib.trans.page.bus.BasePage;
import com.plugin.res.ResManager;

/**
 * desc  : 宝宝管理页
 */
public class UserCenterBabyManagerActivity extends MedusaActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        View view = ResManager.getInstance().inflate(R.layout.activity_user_center_baby_manager, null, false);
        setContentView(view);

        view.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.app_bg, Bitmap.Config.RGB_565));

        // Loading is shown before the page manager builds the views.
        LoadingUtil.showLoading(getSingleActivity());

        BasePage babyViewManager = new BabyViewManager();
        babyViewManager.bindView(findViewById(R.id.user_center_baby_manager_root_layout));
        // Registering comes before bindActivity, following the same order the other baby screens
        // use.
        pageManager.addViewManager(babyViewManager);
        pageManager.bindActivity(getSingleActivity());

        // Saved state is restored before initViews so views reflect it.
        if (bundle != null) {
            pageManager.onRevertBundle(bundle);
        }

        pageManager.initViews();

    }

    @Override
    public void initPageManager() {
        // onCreate uses pageManager without a null check, so this instance has to be in place
        // first.
        pageManager = new BabyPageManager();
    }
}
