/*
 * Advances the focus highlight's animations once per draw pass: drawFocused handles the currently
 * focused item and drawFadingOut walks the items still fading out. For each item that has not
 * finished, the base prepareFadeIn or prepareFadeOut computes scale, pivot and alpha,
 * applyTransform writes them onto the target view, and invalidateItem hands the drawer to the
 * target and requests a redraw. Both methods read fields that changeFocus writes. drawFadingOut
 * holds the shared syncLock for its whole walk, because changeFocus and takeFocusItem also change
 * the fading-out list.
 */
package com.telvino.lib.uisdk.focus.animation;

import android.graphics.Canvas;
import android.view.View;

import com.telvino.lib.uisdk.b.AbstractAnimation;
import com.telvino.lib.uisdk.focus.AnimParams;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusDrawer;
import com.telvino.lib.uisdk.focus.FocusItem;
import com.telvino.lib.uisdk.focus.Focusable;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.lib.service.Logger;

import java.util.ArrayList;

/**
 * Does not draw on the layout canvas: it hands the drawer and item to each target through
 * postDrawerAndItem and invalidates the target view.
 */
public class SimpleFocusDrawer extends BaseFocusDrawer {

    public SimpleFocusDrawer(FocusManagerLayout layout, AnimParams animationSetter) {
        super(layout, animationSetter);
    }

    public SimpleFocusDrawer(FocusManagerLayout layout, FocusDrawable focusDrawable, AnimParams animationSetter) {
        super(layout, focusDrawable, animationSetter);
    }

    @Override
    public void drawFocused(Canvas canvas) {
        FocusItem focusItem = focusedItem;
        if (focusItem == null) {
            Logger.getInstance().log(tag, "FocusItem is null, check your code!!!");
            return;
        }


        Focusable target = focusItem.target;
        AbstractAnimation focusAnimation = focusItem.animParams;
        // On an item's first frame its animation is started. With animation off, the item's
        // animation gets onReverseChanged(true) and the shared immediate animation stands in for
        // it, supplying this frame's values.
        if (!focusAnimation.getStarted()) {
            focusAnimation.start();
            if (!animated) {
                focusAnimation.onReverseChanged(true);
                focusAnimation = this.focusAnimation;
                focusAnimation.start();
            }
        }
        if (!focusAnimation.getFinished()) {
            prepareFadeIn(focusItem);
            // A target that implements FocusDrawer gets the current position and duration each
            // frame, so it can run its own fade-in effect alongside the highlight.
            if (target != null && target instanceof FocusDrawer) {
                FocusDrawer focusDrawer = (FocusDrawer) target;
                focusDrawer.onDrawFadeInAnimation(focusAnimation.getPosition(),
                        focusAnimation.getDuration());
            }


            // The cast requires the target to be a View. Any other Focusable throws
            // ClassCastException here.
            applyTransform((View) target, focusItem.focusY, focusItem.focusScale, focusItem.boundX, focusItem.boundY);
            invalidateItem(focusItem);
        } else {
            // While the item scrolls, it is invalidated on every frame even after its animation
            // has finished.
            if (focusItem.isScrolling()) {
                invalidateItem(focusItem);
            } else {
                // A settled, non-scrolling item is only re-posted, without invalidating, so no
                // more frames are requested.
                target.postDrawerAndItem(this, focusItem);
            }
        }

        // With animation off, both animations are finished after this frame, so the next frame
        // takes the settled branch.
        if (!animated) {
            focusAnimation.finish();
            this.focusAnimation.finish();
        }
    }

    @Override
    public void drawFadingOut(Canvas canvas) {

        synchronized (syncLock) {
            // Finished items are gathered here and removed only after the loop, so removing during
            // the index walk cannot skip the next item.
            ArrayList<FocusItem> reviseService = new ArrayList<FocusItem>();
            for (int i = 0; i < focusItems.size(); i++) {
                FocusItem tempFocusItem = focusItems.get(i);
                Focusable target = tempFocusItem.target;
                AbstractAnimation unfocusAnimation = tempFocusItem.animParams;

                if (!unfocusAnimation.getStarted()) {
                    unfocusAnimation.start();
                    if (!animated) {
                        // This mirrors the fade-in case, with false passed for the outgoing
                        // direction.
                        unfocusAnimation.onReverseChanged(false);
                        unfocusAnimation = this.unfocusAnimation;
                        unfocusAnimation.start();
                    }
                }

                if (!unfocusAnimation.getFinished()) {
                    prepareFadeOut(tempFocusItem);
                    if (target != null && target instanceof FocusDrawer) {
                        FocusDrawer focusDrawer = (FocusDrawer) target;
                        focusDrawer.onDrawFadeOutAnimation(unfocusAnimation.getPosition(),
                                unfocusAnimation.getDuration());
                    }
                    applyTransform((View) target, tempFocusItem.focusY, tempFocusItem.focusScale, tempFocusItem.boundX, tempFocusItem.boundY);
                    invalidateItem(tempFocusItem);
                } else {
                    // A finished fade-out clears the target's drawer and item, so it stops drawing
                    // the highlight before the item is removed.
                    target.postDrawerAndItem(null, null);
                    reviseService.add(tempFocusItem);
                }

                if (!animated) {
                    unfocusAnimation.finish();
                    this.unfocusAnimation.finish();
                }
            }

            // removeFocusItem locks syncLock again. This is allowed because Java monitors are
            // reentrant for the thread that already holds them.
            for (int i = 0; i < reviseService.size(); i++) {
                removeFocusItem(reviseService.get(i));
            }

        }
    }
}
