/*
 * Entry activity of the user center. It inflates the layout through ResManager and sets an RGB_565
 * background. It registers the current activity, binds a UserCenterViewManager to the focus
 * container and hands it to the page manager. It then binds the activity, restores any saved state
 * and initializes the views.
 */
package com.app.ucenter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.app.ucenter.home.manager.UserCenterPageManager;
import com.app.ucenter.home.manager.UserCenterViewManager;
import com.lib.baseView.ActivityHelper;
import com.lib.baseView.MedusaActivity;
import com.lib.trans.page.bus.BasePage;
import com.plugin.res.ResManager;

public class UserCenterActivity extends MedusaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = ResManager.getInstance().inflate(R.layout.activity_user_center, null, false);
        setContentView(view);

        Drawable drawable = ResManager.getInstance().getDrawable(R.drawable.app_bg, Bitmap.Config.RGB_565);
        view.setBackgroundDrawable(drawable);

        ActivityHelper.setCurrentActivity(getSingleActivity());

        BasePage viewManager = new UserCenterViewManager();
        viewManager.bindView(findViewById(R.id.user_center_focus_manager));
        // The view manager is added before bindActivity and initViews so those calls include it.
        pageManager.addViewManager(viewManager);

        pageManager.bindActivity(getSingleActivity());

        if(savedInstanceState != null){
            // Saved state is restored before initViews so the views are built from the restored
            // state.
            pageManager.onRevertBundle(savedInstanceState);
        }

        pageManager.initViews();
    }

    @Override
    public void initPageManager() {
        pageManager = new UserCenterPageManager();
    }
}
