package com.app.sub.base;

import com.nineoldandroids.animation.AnimatorListenerAdapter;

/**
 * Animator listener of the subject pages: each page overrides only the callbacks it needs.
 */
public class SubBaseAnimatorListener extends AnimatorListenerAdapter {
}
