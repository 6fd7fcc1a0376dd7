/*
 * Holds the shared state and math for drawing focus highlights over a FocusManagerLayout: the
 * focused item, a list of items fading out, a default drawable and the animation parameters.
 * changeFocus moves the previously focused item into the fade-out list and installs the new one.
 * Each frame, subclasses call prepareFadeIn or prepareFadeOut to turn an animation value into
 * scale (focusY, focusScale), alpha (focusX) and pivot (boundX, boundY) on the FocusItem. They
 * then call applyTransform to push those onto the view and drawFocusItem to paint the drawable in
 * layout coordinates and request the next frame. Changes to the fade-out list go through a lock
 * shared by every instance.
 */
package com.telvino.lib.uisdk.focus.animation;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.telvino.lib.uisdk.b.AbstractAnimation;
import com.telvino.lib.uisdk.b.ImmediateAnimation;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.focus.AnimParams;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusItem;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.focus.Focusable;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.lib.service.Logger;

import java.util.ArrayList;

public abstract class BaseFocusDrawer {
    protected static final boolean DEBUG = false;
    /**
     * Static, so every drawer instance of every subclass synchronizes on the same monitor.
     */
    protected static Object syncLock = new Object();
    protected String tag;
    protected FocusDrawable focusDrawable;
    /**
     * Items fading out: added by changeFocus, removed when their animation finishes or by
     * takeFocusItem.
     */
    protected ArrayList<FocusItem> focusItems;
    protected FocusItem focusedItem;
    protected FocusManagerLayout layout;
    /**
     * When false, the immediate animations below stand in for each item's own animation.
     */
    protected boolean animated;
    protected AnimParams animationSetter;
    /**
     * Drawer-owned animations used in place of an item's animParams while animated is false.
     */
    protected AbstractAnimation focusAnimation;
    protected AbstractAnimation unfocusAnimation;


    /**
     * Unlike the other constructor, it checks no argument for null and leaves focusDrawable null,
     * so drawFocusItem then draws only items that carry their own drawable.
     */
    public BaseFocusDrawer(FocusManagerLayout layout, AnimParams animationSetter) {
        tag = getClass().getSimpleName();
        focusItems = new ArrayList<FocusItem>();
        animated = true;
        focusAnimation = new ImmediateAnimation();
        unfocusAnimation = new ImmediateAnimation();
        paint = new Paint();
        this.animationSetter = animationSetter;
        this.layout = layout;
    }

    public BaseFocusDrawer(FocusManagerLayout layout, FocusDrawable focusDrawable, AnimParams animationSetter) {
        tag = getClass().getSimpleName();
        focusItems = new ArrayList<FocusItem>();
        animated = true;
        focusAnimation = new ImmediateAnimation();
        unfocusAnimation = new ImmediateAnimation();
        paint = new Paint();
        this.animationSetter = animationSetter;
        this.layout = layout;
        this.focusDrawable = focusDrawable;

        // The checks run after the fields are assigned; any null argument throws
        // IllegalArgumentException.
        if (this.animationSetter == null) {
            throw new IllegalArgumentException("animationSetter can not be null!!!");
        }
        if (this.layout == null) {
            throw new IllegalArgumentException("FocusManagerLayout can not be null!!!");
        }
        if (this.focusDrawable == null) {
            throw new IllegalArgumentException("FocusDrawable can not be null!!!");
        }
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public void setFocusDrawable(FocusDrawable focusDrawable) {
        this.focusDrawable = focusDrawable;
    }


    public void setAnimationSetter(AnimParams animationSetter) {
        this.animationSetter = animationSetter;
    }


    protected void removeFocusItem(FocusItem focusItem) {
        synchronized (syncLock) {
            focusItems.remove(focusItem);
        }
    }

    protected void addFocusItem(FocusItem focusItem) {
        synchronized (syncLock) {
            focusItems.add(focusItem);
        }
    }

    /**
     * Order matters: the old item is hidden and queued in focusItems before focusedItem is
     * overwritten at the end. Only items whose animation has started are queued or marked
     * finished, and a null argument clears the focused item.
     */
    public void changeFocus(FocusItem focusItem) {

        if (focusedItem != null && focusedItem.animParams.getStarted()) {
            focusedItem.setShown(false);
            addFocusItem(focusedItem);
            focusedItem.animParams.setFinished(true);
        }
        if (focusItem != null && focusItem.animParams.getStarted()) {
            focusItem.animParams.setFinished(true);
        }


        if (focusItem != null && !focusItem.isShown()) {
            focusItem.setShown(true);
        }

        focusedItem = focusItem;
    }

    /**
     * Hands this drawer and the item to the target. For a View, it also clears the will-not-draw
     * flag so the view's onDraw runs, then requests a redraw.
     */
    protected void invalidateItem(FocusItem focusItem) {
        Focusable target = focusItem.target;
        target.postDrawerAndItem(this, focusItem);

        if (target instanceof View) {
            View view = ((View) target);
            if (view.willNotDraw()) {
                view.setWillNotDraw(false);
            }
            view.invalidate();
        }
    }


    /**
     * focusY goes to scaleX and focusScale to scaleY. Non-positive values are skipped, so the -1
     * that the prepare methods write when the configured scale is exactly 1 leaves the view's
     * scale untouched.
     */
    protected void applyTransform(View target, float focusY, float focusScale, float boundX, float boundY) {
        if (focusY > 0) {
            target.setScaleX(focusY);
        }

        if (focusScale > 0) {
            target.setScaleY(focusScale);
        }

        // 10000 marks an unset pivot
        if (boundX != 10000.0f) {
            target.setPivotX(boundX);
        }

        if (boundY != 10000.0f) {
            target.setPivotY(boundY);
        }
    }

    /**
     * Scale and alpha come from animationSetter unless the target supplies FocusParams, which then
     * override them and may swap in their own drawable.
     */
    protected void prepareFadeOut(FocusItem focusItem) {
        float scaleX = animationSetter.getScaleX();
        float scaleY = animationSetter.getScaleY();
        float translateXFrom = animationSetter.getAlphaFrom();
        float translateXTo = animationSetter.getAlphaTo();
        AbstractAnimation unfocusAnimation = this.animated ? focusItem.animParams
                : this.unfocusAnimation;
        FocusParams focusParams = focusItem.target.getFocusParams();
        if (focusParams != null) {
            scaleX = focusParams.getScaleX();
            scaleY = focusParams.getScaleY();
            translateXFrom = focusParams.getTranslateX();
            translateXTo = focusParams.getTranslateY();

            FocusDrawable focusDrawable = focusParams.getFocusDrawable();
            if (focusDrawable != null) {
                focusItem.setDrawable(focusDrawable);
            }
        }


        // Progress is 1 minus the backward value. Example: scaleX 1.2 and a backward value of 0.25
        // give value 0.75 and focusY 1 + 0.2 * 0.75 = 1.15.
        float value = 1 - unfocusAnimation.getBackwardValue();
        if (scaleX == 1.0f && scaleY == 1.0f) {
            focusItem.focusY = -1f;
            focusItem.focusScale = -1f;
        } else {
            focusItem.focusY = 1 + (scaleX - 1) * value;
            focusItem.focusScale = 1 + (scaleY - 1) * value;
        }

        // A negative focusX is left as it is and never interpolated.
        if (focusItem.focusX >= 0) {
            focusItem.focusX = translateXFrom + (translateXTo - translateXFrom) * value;
        }

    }

    /**
     * Uses the same parameter lookup as prepareFadeOut, plus padding that shifts the pivot.
     */
    protected void prepareFadeIn(FocusItem focusItem) {
        float scaleX = animationSetter.getScaleX();
        float scaleY = animationSetter.getScaleY();
        float translateXFrom = animationSetter.getAlphaFrom();
        float translateXTo = animationSetter.getAlphaTo();
        float paddingX = animationSetter.getOffsetX();
        float paddingY = animationSetter.getOffsetY();
        Rect rect = focusItem.target.getItemRect();
        // Recomputed below if FocusParams override scaleY, so only the final scaleY decides
        // whether a pivot is set.
        float scaleOffset = scaleY - 1;
        AbstractAnimation focusAnimation = this.animated ? focusItem.animParams : this
                .focusAnimation;
        FocusParams focusParams = focusItem.target.getFocusParams();
        if (focusParams != null) {
            scaleX = focusParams.getScaleX();
            scaleY = focusParams.getScaleY();
            translateXFrom = focusParams.getTranslateX();
            translateXTo = focusParams.getTranslateY();
            paddingX = focusParams.getPaddingX();
            paddingY = focusParams.getPaddingY();
            scaleOffset = scaleY - 1;

            FocusDrawable focusDrawable = focusParams.getFocusDrawable();
            if (focusDrawable != null) {
                focusItem.setDrawable(focusDrawable);
            }
        }

        // The forward value drives scale and alpha toward their targets.
        float value = focusAnimation.getForwardValue();
        if (scaleX == 1.0f && scaleY == 1.0f) {
            focusItem.focusY = -1f;
            focusItem.focusScale = -1f;
        } else {
            focusItem.focusY = 1 + (scaleX - 1) * value;
            focusItem.focusScale = 1 + (scaleY - 1) * value;
        }


        // Padding is divided by the scale growth before being subtracted from the anchor point.
        // Example: a 200x100 rect, scaleY 1.2 and padding 4 on both axes give offsets of about 20,
        // so the centre anchor yields boundX about 80 and boundY about 30.
        float offsetY = paddingY;
        float offsetX = paddingX;

        if (focusParams == null || focusParams.getMaxDuration() == 10000
                || focusParams.getMinDuration() == 10000) {
            // With scaleY exactly 1, no pivot is written and boundX and boundY keep their previous
            // values.
            if (scaleOffset != 0) {
                offsetY = offsetY / scaleOffset;
                offsetX = offsetX / scaleOffset;
                if (rect != null) {
                    // pivot anchor: 1 center, 2 bottom-left, 3 bottom-right, 4 bottom-center, otherwise center
                    if (focusParams != null) switch (focusParams.getRepeatCount()) {
                        case 1:
                            focusItem.boundY = rect.height() / 2f - offsetY;
                            focusItem.boundX = rect.width() / 2f - offsetX;
                            break;
                        case 2:
                            focusItem.boundY = rect.height() - offsetY;
                            focusItem.boundX = 0 - offsetX;
                            break;
                        case 3:
                            focusItem.boundY = rect.height() - offsetY;
                            focusItem.boundX = rect.width() - offsetX;
                            break;
                        case 4:
                            focusItem.boundY = rect.height() - offsetY;
                            focusItem.boundX = rect.width() / 2f - offsetX;
                            break;

                        default:
                            focusItem.boundY = rect.height() / 2f - offsetY;
                            focusItem.boundX = rect.width() / 2f - offsetX;
                            break;
                    }
                    else {
                        focusItem.boundY = rect.height() / 2f - offsetY;
                        focusItem.boundX = rect.width() / 2f - offsetX;
                    }
                }
            }
        } else {
            // Otherwise the pivot comes straight from getMaxDuration for X and getMinDuration for
            // Y, still shifted by the scaled padding.
            if (scaleOffset != 0) {
                offsetY = offsetY / scaleOffset;
                offsetX = offsetX / scaleOffset;
                if (rect != null) {
                    focusItem.boundY = focusParams.getMinDuration() - offsetY;
                    focusItem.boundX = focusParams.getMaxDuration() - offsetX;
                }
            }

        }


        // Example: an alpha range of 0 to 1 at value 0.4 gives focusX 0.4.
        if (focusItem.focusX >= 0) {
            focusItem.focusX = translateXFrom + (translateXTo - translateXFrom) * value;
        }
    }


    protected Paint paint;
    private RectF itemRectF = new RectF();

    /**
     * Draws without moving the item rect into layout coordinates and without requesting a redraw.
     */
    public void drawItem(Canvas canvas, FocusItem focusItem) {
        drawFocusItem(true, false, canvas, focusItem);
    }

    public void drawItemBackground(Canvas canvas, FocusItem focusItem, int color, int rx, int ry) {
        if (focusItem == null) {
            return;
        }
        // The background fades opposite to the highlight. Example: a color alpha of 200 with
        // focusX 0.25 gives (int)(0.75 * 200) = 150, and a result of 0 skips drawing.
        float alpha = 1f - focusItem.focusX;

        int alpha_value = Color.alpha(color);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        alpha_value = (int) (alpha * alpha_value);

        if (alpha_value == 0) {
            return;
        }

        color = Color.argb(alpha_value, red, green, blue);
        paint.setColor(color);

        toRectF(focusItem.target.getItemRect(), itemRectF);
        // Zero radii draw a plain rectangle; otherwise the corners are rounded.
        if (rx == 0 && ry == 0) {
            canvas.drawRect(itemRectF, paint);
        } else {
            canvas.drawRoundRect(itemRectF, rx, ry, paint);
        }
        if (focusItem.isShown()) {
        }

    }

    public void drawFocusItem(boolean invalidate, boolean selectedViewPostInvalidate, Canvas canvas, FocusItem focusItem) {
        // focusX is the highlight's opacity. At exactly 0 nothing is drawn, but the layout is
        // still invalidated when asked, so the animation keeps getting frames.
        if (focusItem.focusX == 0) {
            if (invalidate) {
                layout.invalidate();
            }
            return;
        }
        float focusY = focusItem.focusY;
        float focusScale = focusItem.focusScale;
        Rect rect = getDrawRect(focusItem, this.layout, focusY, focusScale,
                selectedViewPostInvalidate);

        // The item's own drawable wins, then the drawer default; with neither, nothing is drawn
        // and no redraw is requested.
        FocusDrawable focusDrawable = focusItem.getDrawable();
        if (focusDrawable == null) {
            if (this.focusDrawable == null) {
                return;
            }
            focusDrawable = this.focusDrawable;
        }


        focusDrawable.setBounds(rect);
        // Example: focusX 0.5 sets alpha (int) 127.5 = 127.
        focusDrawable.setAlpha((int) (focusItem.focusX * 255));


        focusDrawable.draw(canvas);
        if (invalidate) {
            // The dirty region is always recomputed in layout coordinates and enlarged by the
            // scale, whatever selectedViewPostInvalidate was for drawing.
            Rect invalidateRect = getDrawRect(focusItem, layout, focusY, focusScale, true);
            if (invalidateRect != null) {
                layout.invalidate(invalidateRect);
            } else {
                layout.invalidate();
            }
        }
    }


    public abstract void drawFadingOut(Canvas canvas);

    public abstract void drawFocused(Canvas canvas);

    /**
     * Returns the target's item rect, optionally moved into layout coordinates and grown by the
     * scale, then grown outward by the padding rect after ScaleUtil scaling. getItemRect must not
     * return null.
     */
    protected Rect getDrawRect(FocusItem focusItem, FocusManagerLayout layout, float focusY, float focusScale, boolean selectedViewPostInvalidate) {
        Rect rect = focusItem.target.getItemRect();
        Rect getPaddingRect = focusItem.target.getPaddingRect();
        // A null getPaddingRect leaves this rect null, and the check below then returns rect
        // unpadded.
        Rect getPaddingRectToCoord = getPaddingRect == null ? null : new Rect(ScaleUtil.scale(getPaddingRect.left), ScaleUtil.scale
                (getPaddingRect.top),
                ScaleUtil.scale(getPaddingRect.right), ScaleUtil.scale(getPaddingRect.bottom));
        if (rect == null) {
            throw new IllegalArgumentException("getItemRect can not return null!!!");
        }
        // If the view has been detached, the offset fails and the error is logged, and the rect
        // stays in the view's own coordinates.
        if (selectedViewPostInvalidate) {
            try {
                layout.offsetDescendantRectToMyCoords((View) focusItem.target, rect);
            } catch (IllegalArgumentException e) {
                Logger.getInstance().log(tag, "the focus view has been detach from FocusManagerLayout, view ="
                        + focusItem.target);
                e.printStackTrace();
            }
            // Grows each side by half the extra size. Example: width 200 and focusY 1.1 give
            // (int)(200 * 0.1 / 2) = 10, so left moves out 10 and right moves out 10; height grows
            // by focusScale the same way.
            if (focusY > 0 && focusScale > 0) {
                int width = rect.right - rect.left;
                int height = rect.bottom - rect.top;
                int offsetY = (int) ((width * (focusY - 1)) / 2);
                int offsetX = (int) ((height * (focusScale - 1)) / 2);
                rect.left = rect.left - offsetY;
                rect.top = rect.top - offsetX;
                rect.right = rect.right + offsetY;
                rect.bottom = rect.bottom + offsetX;
            }
        }
        if (getPaddingRect == null) {
            return rect;
        } else {

            return new Rect(rect.left - getPaddingRectToCoord.left, rect.top - getPaddingRectToCoord
                    .top, rect.right + getPaddingRectToCoord.right, rect.bottom +
                    getPaddingRectToCoord.bottom);
        }
    }

    /**
     * Matches by identity, removes the first matching item from the fade-out list and returns it.
     * Returns null for a null target or when nothing matches.
     */
    public FocusItem takeFocusItem(Focusable target) {
        if (target == null) {
            return null;
        }

        FocusItem iterativeItem;
        for (int i = 0; i < focusItems.size(); i++) {
            iterativeItem = focusItems.get(i);
            if (iterativeItem.target == target) {
                removeFocusItem(iterativeItem);
                return iterativeItem;
            }
        }

        return null;
    }

    /**
     * Copies rect into rectF, or zeroes rectF when rect is null.
     */
    private RectF toRectF(Rect rect, RectF rectF) {
        if (rectF == null) {
            rectF = new RectF();
        } else if (rect == null) {
            rectF.top = rectF.right = rectF.bottom = rectF.left = 0;
        } else {
            rectF.left = rect.left;
            rectF.top = rect.top;
            rectF.right = rect.right;
            rectF.bottom = rect.bottom;
        }
        return rectF;
    }

}
