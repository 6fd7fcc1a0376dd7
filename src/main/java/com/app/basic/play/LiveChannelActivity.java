/*
 * Builds the live channel screen. It inflates one layout, binds a channel view manager and a
 * single-program view manager to the same root view, and hands both to a LiveChannelPageManager.
 * The page manager gets the activity and views before initViews, and initData with the route URI
 * comes last. That final call casts pageManager, so initPageManager must keep creating a
 * LiveChannelPageManager.
 */
package com.app.basic.play;

import android.os.Bundle;
import android.view.View;

import com.app.basic.R;
import com.app.basic.play.liveChannel.LiveChannelPageManager;
import com.app.basic.play.liveChannel.LiveChannelSingleProgramViewManager;
import com.app.basic.play.liveChannel.LiveChannelViewManager;
import com.plugin.res.ResManager;

public class LiveChannelActivity extends BasePlayActivity {

    @Override
    public void initPageManager() {
        pageManager = new LiveChannelPageManager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View rootView = ResManager.getInstance().inflate(R.layout.activity_live_channel, null, false);
        setContentView(rootView);

        LiveChannelViewManager viewManager = new LiveChannelViewManager();
        viewManager.bindView(rootView);

        LiveChannelSingleProgramViewManager singleProgramViewManager = new LiveChannelSingleProgramViewManager();
        singleProgramViewManager.bindView(rootView);

        pageManager.bindActivity(getSingleActivity());
        pageManager.addViewManager(viewManager, singleProgramViewManager);
        pageManager.initViews();
        ((LiveChannelPageManager) pageManager).initData(getRouterUri());
    }
}
