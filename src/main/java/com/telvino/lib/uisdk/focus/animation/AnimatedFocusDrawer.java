/*
 * Draws the focus highlight for the focused item and for items that are fading out, moving each
 * item's animation forward one frame per call. drawFocused and drawFadingOut receive the layout's
 * canvas. Each starts an item's animation on its first frame. While the animation runs, it asks
 * prepareFadeIn or prepareFadeOut for scale, alpha and pivot, applies them to the target view and
 * draws the drawable. When animation is turned off, the drawer's own animations stand in for the
 * item's, so the frame reaches the end state at once. The fade-out list is guarded by the static
 * syncLock that the base class's list methods also take.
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

public class AnimatedFocusDrawer extends BaseFocusDrawer {

    public AnimatedFocusDrawer(FocusManagerLayout layout, AnimParams animationSetter) {
        super(layout, animationSetter);
    }

    public AnimatedFocusDrawer(FocusManagerLayout layout, FocusDrawable focusDrawable, AnimParams animationSetter) {
        super(layout, focusDrawable, animationSetter);
    }

    @Override
    public void drawFocused(Canvas canvas) {
        // Works on a local copy of focusedItem for the rest of this frame; a null item is logged
        // and nothing is drawn.
        FocusItem focusItem = focusedItem;

        if (focusItem == null) {
            Logger.getInstance().log(tag, "FocusItem is null, check your code!!!");
            return;
        }

        AbstractAnimation focusAnimation = focusItem.animParams;
        Focusable target = focusItem.target;

        // On the first frame the item's animation is started. With animation off, the item's
        // animation is reversed and the drawer's own focusAnimation is started and used instead,
        // which is the same one prepareFadeIn picks when animated is false.
        if (!focusAnimation.getStarted()) {
            focusAnimation.start();
            if (!animated) {
                focusAnimation.onReverseChanged(true);
                focusAnimation = this.focusAnimation;
                focusAnimation.start();
            }
        } else if (!animated) {
            focusAnimation.finish();
            focusAnimation = this.focusAnimation;
            focusAnimation.finish();
        }

        // While running, each frame recomputes the transform and draws with invalidation, which
        // schedules the next frame.
        if (!focusAnimation.getFinished()) {
            if (target != null && target instanceof FocusDrawer) {
                FocusDrawer focusDrawer = (FocusDrawer) target;
                focusDrawer.onDrawFadeInAnimation(focusAnimation.getPosition(),
                        focusAnimation.getDuration());
            }

            prepareFadeIn(focusItem);
            applyTransform((View) target, focusItem.focusY, focusItem.focusScale, focusItem.boundX, focusItem.boundY);
            drawFocusItem(true, true, canvas, focusItem);

        } else {
            // Once finished, invalidation continues only while the item scrolls; otherwise a last
            // draw without invalidation ends the redraw loop.
            if (focusItem.isScrolling()) {
                drawFocusItem(true, true, canvas, focusItem);
            } else {
                drawFocusItem(false, true, canvas, focusItem);
            }
        }
    }

    @Override
    public void drawFadingOut(Canvas canvas) {
        synchronized (syncLock) {
            // Finished items are gathered here and removed after the loop, so the index walk over
            // focusItems is not disturbed.
            ArrayList<FocusItem> reviseService = new ArrayList<FocusItem>();
            for (int i = 0; i < focusItems.size(); i++) {
                FocusItem tempFocusItem = focusItems.get(i);
                Focusable target = tempFocusItem.target;
                AbstractAnimation unfocusAnimation = tempFocusItem.animParams;

                if (!unfocusAnimation.getStarted()) {
                    unfocusAnimation.start();
                    if (!animated) {
                        unfocusAnimation.onReverseChanged(false);
                        unfocusAnimation = this.unfocusAnimation;
                        unfocusAnimation.start();
                    }
                } else if (!animated) {
                    unfocusAnimation.finish();
                    unfocusAnimation = this.unfocusAnimation;
                    unfocusAnimation.finish();
                }

                // Running fade-outs are drawn with invalidation to keep frames coming; finished
                // ones are queued for removal.
                if (!unfocusAnimation.getFinished()) {
                    if (target != null && target instanceof FocusDrawer) {
                        FocusDrawer focusDrawer = (FocusDrawer) target;
                        focusDrawer.onDrawFadeOutAnimation(unfocusAnimation.getPosition(),
                                unfocusAnimation.getDuration());
                    }

                    prepareFadeOut(tempFocusItem);
                    prepareFadeOut(tempFocusItem);
                    applyTransform((View) target, tempFocusItem.focusY, tempFocusItem.focusScale, tempFocusItem.boundX, tempFocusItem.boundY);
                    drawFocusItem(true, true, canvas, tempFocusItem);
                } else {
                    reviseService.add(tempFocusItem);
                }
            }

            // removeFocusItem takes syncLock again, which works because Java monitors are
            // reentrant.
            for (int i = 0; i < reviseService.size(); i++) {
                removeFocusItem(reviseService.get(i));
            }

        }
    }
}
