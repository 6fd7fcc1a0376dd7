/*
 * Listens to an animation on the ad page and removes the page once the animation finishes. Start
 * and repeat events are ignored, so the page stays until the animation ends.
 */
package com.tencent.adcore.view;

import android.view.animation.Animation;

/**
 * 广告页动画结束时移除页面。
 */
class AnimationEndListener implements Animation.AnimationListener {
    final AdCorePageView page;

   AnimationEndListener(AdCorePageView browser) {
        this.page = browser;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.page.removePage();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
