/*
 * Builds the learn-task screen: inflates the layout, sets the focus layout's background, binds a
 * new LearnTaskViewManager to that layout and passes it with the activity to the page manager,
 * which loads the data in initViews.
 */
package com.app.kids.learnreward.home;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.app.kids.R;
import com.app.kids.learnreward.home.manager.LearnTaskPageManager;
import com.app.kids.learnreward.home.manager.LearnTaskViewManager;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.lib.baseView.MedusaActivity;
import com.plugin.res.ResManager;

public class LearnTaskDetailActivity extends MedusaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //布局
        View recommendView = ResManager.getInstance().inflate(R.layout.activity_learn_reward_home, null, false);
        setContentView(recommendView);
        //页面管理
        FocusManagerLayout managerLayout = (FocusManagerLayout) findViewById(R.id.learn_task_manager_layout_view);
        managerLayout.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.learn_task_bg, Bitmap.Config.RGB_565));

        LearnTaskViewManager viewManager = new LearnTaskViewManager();
        viewManager.bindView(managerLayout);
        pageManager.bindActivity(getSingleActivity());
        pageManager.addViewManager(viewManager);
        // Saved state is passed on after the view manager is added, because it is only forwarded
        // to a view manager already held, and before initViews, so the restore flag is set before
        // data arrives.
        if (savedInstanceState != null) {
            pageManager.onRevertBundle(savedInstanceState);
        }
        pageManager.initViews();
    }


    @Override
    public void initPageManager() {
        pageManager = new LearnTaskPageManager();
    }
}
