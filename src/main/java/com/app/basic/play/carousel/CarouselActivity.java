/*
 * Builds the carousel playback screen. It inflates the layout, wraps its focus layout in a
 * CarouselViewManager and hands that to the page manager, which starts playback through initViews;
 * destroying the page also destroys the page manager.
 */
package com.app.basic.play.carousel;

import android.os.Bundle;

import com.app.basic.R;
import com.app.basic.play.BasePlayActivity;
import com.app.basic.play.carousel.manager.CarouselPageManager;
import com.app.basic.play.carousel.manager.CarouselViewManager;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.lib.trans.page.bus.BasePage;
import com.plugin.res.ResManager;

public class CarouselActivity extends BasePlayActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置视图
        setContentView(ResManager.getInstance().inflate(R.layout.activity_carousel_channel, null, false));
        //添加video视图
        FocusManagerLayout viewManagerRootLayout = (FocusManagerLayout) findViewById(R.id.activity_carousel_focus_manager_layout_view);
        BasePage carouselPlayer= new CarouselViewManager();
        // The view manager must be bound before initViews, because initViews leads to setData,
        // which uses the player view found during binding.
        carouselPlayer.bindView(viewManagerRootLayout);
        //绑定
        pageManager.bindActivity(getSingleActivity());
        pageManager.addViewManager(carouselPlayer);
        pageManager.initViews();
    }

    @Override
    public void initPageManager() {
        // Supplies the CarouselPageManager that onCreate then binds and fills.
        pageManager = new CarouselPageManager();
    }

    @Override
    protected void onDestroyPage() {
        super.onDestroyPage();
        if (pageManager != null){
            pageManager.onDestroy();
        }
    }
}
