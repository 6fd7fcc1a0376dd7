/*
 * Owns the focus drawer of a FocusManagerLayout and decides how focus changes are animated and
 * drawn. The drawMode bit field keeps draw modes in its low nibble, which choose SimpleFocusDrawer
 * or AnimatedFocusDrawer, and animation flags in its high nibble, which choose frame-based or
 * time-based animation for new focus items. updateFocusItem hands targets to the drawer, and
 * drawAll paints the fading-out and focused parts each frame, skipping either for a counted number
 * of frames.
 */
package com.telvino.lib.uisdk.focus;

import android.graphics.Canvas;
import android.view.animation.Interpolator;

import com.telvino.lib.uisdk.b.AbstractAnimation;
import com.telvino.lib.uisdk.b.FrameAnimation;
import com.telvino.lib.uisdk.b.TimeAnimation;
import com.telvino.lib.uisdk.focus.animation.AnimatedFocusDrawer;
import com.telvino.lib.uisdk.focus.animation.BaseFocusDrawer;
import com.telvino.lib.uisdk.focus.animation.SimpleFocusDrawer;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.lib.service.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class FocusDrawManager {

    @Retention(RetentionPolicy.SOURCE)
    public @interface FocusModeType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface DrawModeType {
    }

    public static final boolean DEBUG = false;

    public final String tag = getClass().getSimpleName();
    public static final int MODE_NONE = 0;

    public static final int ITEM_FLAG = 0x01;
    public static final int DRAW_MODE_ITEM = ITEM_FLAG << 0;
    public static final int DRAW_MODE_PARENT = ITEM_FLAG << 1;
    public static final int FLAG_FIXED_DURATION = ITEM_FLAG << 4;
    public static final int FLAG_FIXED_ANIM = ITEM_FLAG << 5;
    public BaseFocusDrawer drawer;
    public AnimParams animParams;
    public FocusDrawable drawable;
    /**
     * Starts as 0x21 (item mode plus the fixed-animation flag), so initDrawer builds a
     * SimpleFocusDrawer and new items get a TimeAnimation.
     */
    private int drawMode = DRAW_MODE_ITEM | FLAG_FIXED_ANIM;
    private int afterFocusFrames = MODE_NONE;
    private int beforeFocusFrames = MODE_NONE;


    private static final int MASK_LOW = 0x0F;
    private static final int MASK_HIGH = 0xF0;
    public FocusManagerLayout layout;

    public FocusDrawManager(FocusManagerLayout layout, AnimParams animParams) {
        this.animParams = animParams;
        this.layout = layout;
        initDrawer();


    }

    public FocusDrawManager(FocusManagerLayout layout, AnimParams animParams, FocusDrawable drawable) {
        this.animParams = animParams;
        this.drawable = drawable;
        this.layout = layout;
        initDrawer();
        if (drawable != null) {
            drawer.setFocusDrawable(drawable);
        }
    }

    private void initDrawer() {
        if ((drawMode & DRAW_MODE_ITEM) != 0) {
            drawer = new SimpleFocusDrawer(layout, animParams);
        } else if ((drawMode & DRAW_MODE_PARENT) != 0) {
            drawer = new AnimatedFocusDrawer(layout, animParams);
        } else {
            drawer = new SimpleFocusDrawer(layout, animParams);
        }
    }

    public void setAfterFocusFrames(int afterFocusFrames) {
        this.afterFocusFrames = afterFocusFrames;
    }

    public void setBeforeFocusFrames(int beforeFocusFrames) {
        this.beforeFocusFrames = beforeFocusFrames;
    }

    /**
     * refreshDrawer runs before the field is updated, so a drawer it creates is built with the
     * previous params and gets the new ones only through setAnimationSetter.
     */
    public void setAnimParams(AnimParams animParams) {
        refreshDrawer();
        this.animParams = animParams;
        drawer.setAnimationSetter(animParams);
    }


    public void setDrawable(FocusDrawable drawable) {
        refreshDrawer();
        this.drawable = drawable;
        drawer.setFocusDrawable(drawable);
    }

    /**
     * Only ORs the mode in, so with the default 0x21, adding DRAW_MODE_PARENT gives 0x23.
     * refreshDrawer still keeps a SimpleFocusDrawer because the item bit is checked first.
     */
    public void addDrawMode(@DrawModeType int mode) {
        if ((drawMode & mode) == 0) {
            drawMode |= mode;
            refreshDrawer();
        }
    }

    /**
     * ORs a flag in without refreshing the drawer, so it only affects animations made by later
     * createFocusAnimator calls.
     */
    public void setDrawModeFlag(@FocusModeType int mode) {
        if ((drawMode & mode) == 0) {
            drawMode |= mode;
        }
    }

    /**
     * Each nibble of mode replaces the matching nibble of drawMode only when it is non-zero. From
     * 0x21, DRAW_MODE_PARENT (0x02) gives 0x22 and switches to AnimatedFocusDrawer, while
     * FLAG_FIXED_DURATION (0x10) gives 0x11 and keeps the drawer.
     */
    public void setDrawMode(@DrawModeType int mode) {
        int partMode = mode & MASK_LOW;
        if (partMode != 0) {
            drawMode &= ~MASK_LOW;
            drawMode |= partMode;
        }

        partMode = mode & MASK_HIGH;
        if (partMode != 0) {
            drawMode &= ~MASK_HIGH;
            drawMode |= partMode;
        }
        refreshDrawer();
    }

    /**
     * Throws IllegalArgumentException when neither draw mode bit is set. The drawable is reapplied
     * on every call, whether or not the drawer was replaced.
     */
    private void refreshDrawer() {
        if ((this.drawMode & DRAW_MODE_ITEM) != 0) {
            if (!(drawer instanceof SimpleFocusDrawer)) {
                drawer = new SimpleFocusDrawer(layout, animParams);
            }

        } else if ((this.drawMode & DRAW_MODE_PARENT) != 0) {
            if (!(drawer instanceof AnimatedFocusDrawer)) {
                drawer = new AnimatedFocusDrawer(layout, animParams);
            }

        } else {
            throw new IllegalArgumentException("can not support Draw Mode, " +
                    "now only support DRAW_MODE_ITEM and" +
                    "DRAW_MODE_PARENT");
        }
        if (this.drawable != null) {
            drawer.setFocusDrawable(drawable);
        }
    }


    /**
     * update focusDrawer to change the animation when changing,
     * the focusable we will get focusParams from it.
     */
    public void updateFocusItem(Focusable focusable) {
        FocusItem item = drawer.takeFocusItem(focusable);
        // With a null focusable no item is built, and whatever takeFocusItem returned, possibly
        // null, goes to changeFocus.
        if (item == null && focusable != null) {
            item = new FocusItem(focusable, createFocusAnimator(focusable));
            item.setShown(true);
        }
        drawer.changeFocus(item);
    }

    private AbstractAnimation createFocusAnimator(Focusable focusable) {
        // -1 marks a value as unset, and any negative value from FocusParams also falls back to
        // AnimParams. For example, the four-argument FocusParams constructor leaves both at -1,
        // giving 12 frames or duration 200 with a default AnimParams.
        int focusDuration = -1;
        int focusFrameDuration = -1;
        Interpolator interpolatorY = null;
        Interpolator interpolatorX = null;
        FocusParams focusParams = focusable.getFocusParams();
        if (focusParams != null) {
            interpolatorY = focusParams.getInterpolatorY();
            interpolatorX = focusParams.getInterpolatorX();
            focusFrameDuration = focusParams.getPrimaryDuration();
            focusDuration = focusParams.getSecondaryDuration();
        }

        // FocusParams sets both interpolators in its initializer, so these fallbacks apply only
        // when null was passed or set there.
        if (interpolatorY == null) {
            interpolatorY = animParams.getAlphaInterpolator();
        }

        if (interpolatorX == null) {
            interpolatorX = animParams.getScaleInterpolator();
        }


        if (focusFrameDuration < 0) {
            focusFrameDuration = animParams.getFrameCount();
        }

        if (focusDuration < 0) {
            focusDuration = animParams.getDuration();
        }


        // FLAG_FIXED_DURATION wins when both flags are set, and with neither set a FrameAnimation
        // is built as well.
        if ((drawMode & FLAG_FIXED_DURATION) != 0) {
            return new FrameAnimation(focusFrameDuration, interpolatorY, interpolatorX);
        } else if ((drawMode & FLAG_FIXED_ANIM) != 0) {
            return new TimeAnimation(focusDuration, interpolatorY, interpolatorX);
        } else {
            return new FrameAnimation(focusFrameDuration, interpolatorY, interpolatorX);
        }

    }


    /**
     * True while either skip counter is still positive.
     */
    private boolean isAnimating() {
        return beforeFocusFrames > 0 || afterFocusFrames > 0;
    }

    /**
     * While a counter is positive, that part is skipped for this frame. A redraw is requested
     * whenever a part was skipped in this frame.
     */
    public void drawAll(Canvas canvas) {
        // Read before the counters are decremented, so the frame that uses up the last skip still
        // requests a redraw. With beforeFocusFrames 2, frames one and two skip drawFadingOut and
        // invalidate, and frame three draws both parts without invalidating.
        boolean animating = isAnimating();
        if (beforeFocusFrames > 0) {
            beforeFocusFrames--;
        } else {
            drawer.drawFadingOut(canvas);
        }

        if (afterFocusFrames > 0) {
            afterFocusFrames--;
        } else {
            drawer.drawFocused(canvas);
        }

        if (animating) {
            layout.invalidate();
        }
    }

    public void drawWithoutAnimation(Canvas canvas) {
        Logger.getInstance().log("FocusDrawManager", "drawWithoutAnimation");
        // Animation is turned off for these two draws and then set back to true, whatever it was
        // before.
        drawer.setAnimated(false);
        drawer.drawFadingOut(canvas);
        drawer.drawFocused(canvas);
        drawer.setAnimated(true);
    }


}
