/*
 * Keeps the activity and the carousel view manager, starts playback by passing the view manager a
 * null model, and on destroy deletes two in-memory storage entries under carousel keys.
 */
package com.app.basic.play.carousel.manager;

import android.app.Activity;

import com.lib.core.CoreInitializer;
import com.lib.trans.page.bus.BasePage;
import com.lib.trans.page.bus.BasePageManager;

public class CarouselPageManager extends BasePageManager {
    private Activity activity;
    private CarouselViewManager carouselViewManager;
    @Override
    public void bindActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void addViewManager(BasePage[] viewManagers) {
        // Only the first view manager is kept, and it must be a CarouselViewManager or the cast
        // fails.
        this.carouselViewManager = (CarouselViewManager) viewManagers[0];
    }

    @Override
    public void initViews() {
        this.carouselViewManager.setData(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CoreInitializer.getStorageManager().deleteMemoryData("carousel_channel_group_data");
        CoreInitializer.getStorageManager().deleteMemoryData("carousel_channel_one_day_data");
    }
}
