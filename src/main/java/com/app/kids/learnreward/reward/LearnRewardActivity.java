/*
 * Hosts the learn-reward screen. It inflates the layout, binds a LearnRewardViewManager to the
 * root view and hands that manager to a LearnRewardPageManager, whose initViews loads the data.
 */
package com.app.kids.learnreward.reward;

import android.os.Bundle;

import com.app.kids.R;
import com.app.kids.learnreward.reward.manager.LearnRewardPageManager;
import com.app.kids.learnreward.reward.manager.LearnRewardViewManager;
import com.lib.baseView.MedusaActivity;
import com.plugin.res.ResManager;

public class LearnRewardActivity extends MedusaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResManager.getInstance().inflate(R.layout.activity_learn_reward, null, false));

        LearnRewardViewManager learnRewardViewManager = new LearnRewardViewManager();
        learnRewardViewManager.bindView(findViewById(R.id.learn_reward_manager_layout_view));

        pageManager.bindActivity(getSingleActivity());
        pageManager.addViewManager(learnRewardViewManager);

        // Saved state goes to the view manager before initViews. When the data arrives, setData
        // then restores the saved scroll and focus instead of starting at the first chapter.
        if (savedInstanceState != null) {
            learnRewardViewManager.onRevertBundle(savedInstanceState);
        }

        pageManager.initViews();
    }

    @Override
    public void initPageManager() {
        pageManager = new LearnRewardPageManager();
    }
}
