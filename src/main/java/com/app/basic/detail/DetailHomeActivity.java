/*
 * Detail page screen: inflates its layout through ResManager, binds three view managers to it, and
 * registers them with the page manager created in initPageManager. The main view manager receives
 * the info and minor managers, so those two are built and bound first. A fresh launch initializes
 * the views, while a recreated activity restores state from the saved bundle instead.
 */
package com.app.basic.detail;

import android.os.Bundle;
import android.view.ViewGroup;

import com.app.basic.R;
import com.app.basic.detail.manager.DetailHomePageManager;
import com.app.basic.detail.manager.DetailInfoViewManager;
import com.app.basic.detail.manager.DetailMainViewManager;
import com.app.basic.detail.manager.DetailMinorViewManager;
import com.lib.baseView.MedusaActivity;
import com.plugin.res.ResManager;

/**
 * 详情页
 */

public class DetailHomeActivity extends MedusaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewGroup mainView = (ViewGroup) ResManager.getInstance().inflate(R.layout.activity_detail, null, false);
        setContentView(mainView);

        DetailInfoViewManager infoViewManager = new DetailInfoViewManager();
        infoViewManager.bindView(mainView);

        DetailMinorViewManager minorViewManager = new DetailMinorViewManager();
        minorViewManager.bindView(mainView);

        // Built after the other two are bound, so it is handed managers whose views already exist.
        DetailMainViewManager mainViewManager = new DetailMainViewManager(infoViewManager, minorViewManager);
        mainViewManager.bindView(mainView);
        pageManager.addViewManager(infoViewManager, mainViewManager, minorViewManager);
        pageManager.bindActivity(getSingleActivity());
        if (savedInstanceState == null) {
            pageManager.initViews();
        } else {
            pageManager.onRevertBundle(savedInstanceState);
        }
    }

    /**
     * onCreate uses pageManager right after super.onCreate, so this field must already be assigned
     * by then.
     */
    @Override
    public void initPageManager() {
        pageManager = new DetailHomePageManager();
    }

}
