package com.hm.playsdk.viewModule.list.carousel.view;

import com.nineoldandroids.animation.AnimatorListenerAdapter;

/**
 * Listener of the slide of the carousel lists; a slide overrides only its start and end.
 */
public abstract class SlideAnimatorListener extends AnimatorListenerAdapter {
}
