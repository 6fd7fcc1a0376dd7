/*
 * Plays a reward banner at the bottom of the screen as a frame-driven sprite animation.
 * initSprites builds six elements once. showRewardAnimation appends a seventh that shows the star
 * count, sets the frame counter and invalidates; each onDraw then draws every sprite at the
 * current frame, advances the frame and invalidates again until it reaches frameCount, at which
 * point it reports the play as finished to CourseTaskManager. resetAnimation runs on each show, on
 * becoming INVISIBLE and on detach; it drops the star-count sprite and marks the view idle, which
 * keeps the list at six or seven elements.
 */
package com.hm.playsdk.viewModule.tips.reward;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.a.CubicBezierInterpolator;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.hm.playsdk.R;
import com.hm.playsdk.request.CourseTaskManager;
import com.hm.playsdk.viewModule.base.FocusCallback;
import com.hm.playsdk.viewModule.tips.practice.option.FocusView;
import com.lib.anim.BitmapUtil;
import com.lib.anim.Element;
import com.lib.anim.effect.PaintAlphaEffect;
import com.lib.anim.effect.RotateEffect;
import com.lib.anim.effect.ScaleEffect;
import com.lib.anim.effect.TranslateEffect;
import com.lib.anim.element.BitmapElement;
import com.lib.anim.element.NinePatchElement;
import com.lib.anim.interpolator.EaseOutCubicInterpolator;
import com.lib.anim.interpolator.EaseOutElasticInterpolator;
import com.lib.service.Logger;

import java.util.ArrayList;
import java.util.List;

public class RewardView extends FocusView implements FocusCallback {
    private static final String TAG = "RewardView";
    /**
     * Sprites are drawn in list order each frame. Indexes 0 to 5 come from initSprites, and index
     * 6, when present, is the star-count sprite.
     */
    private List<Element> sprites = new ArrayList<>();
    private Interpolator interpolator = new EaseOutElasticInterpolator();
    /**
     * -1 means idle, and onDraw then skips drawing; otherwise this is the frame number passed to
     * each sprite.
     */
    private int frame = -1;
    /**
     * The frame at which the animation is over; onPlayFinished fires when frame reaches this
     * value.
     */
    private int frameCount = 0;

    /**
     * Maps a star count from 1 to 9 to its number drawable; any other count, such as 0 or 10,
     * returns 0.
     */
    public static int getStarsDrawable(int star) {
        int starId;
        switch (star) {
            case 1:
                starId = R.drawable.study_stars_info_number_1;
                break;
            case 2:
                starId = R.drawable.study_stars_info_number_2;
                break;
            case 3:
                starId = R.drawable.study_stars_info_number_3;
                break;
            case 4:
                starId = R.drawable.study_stars_info_number_4;
                break;
            case 5:
                starId = R.drawable.study_stars_info_number_5;
                break;
            case 6:
                starId = R.drawable.study_stars_info_number_6;
                break;
            case 7:
                starId = R.drawable.study_stars_info_number_7;
                break;
            case 8:
                starId = R.drawable.study_stars_info_number_8;
                break;
            case 9:
                starId = R.drawable.study_stars_info_number_9;
                break;
            default:
                starId = 0;
                break;
        }
        return starId;
    }

    public RewardView(Context context) {
        super(context);
        initSprites();
    }

    public RewardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initSprites();
    }

    public RewardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSprites();
    }

    public RewardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initSprites();
    }

    public void showRewardAnimation(int star) {
        Logger.getInstance().info(TAG, "showRewardAnimation");
        // Resetting first removes any star-count sprite left from an earlier show, so the new one
        // lands at index 6 rather than 7.
        resetAnimation();
        // The number starts at 600 and, like the left info sprite, fades in while shrinking from
        // double size over 700, so it settles at 1300.
        Element sprite = new BitmapElement(600, Integer.MAX_VALUE,
                ScaleUtil.scale(1035), ScaleUtil.scale(260), getStarsDrawable(star));
        sprite.addEffect(new PaintAlphaEffect(interpolator, 600, 700, 0.0F, 1.0F));
        sprite.addEffect(new ScaleEffect(interpolator, 600, 700, 2.0F, 2.0F, 1.0F, 1.0F));
        sprites.add(sprite);
        startAnimation();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Only INVISIBLE resets the animation; GONE and VISIBLE leave the frame counter as it is.
        if (View.INVISIBLE == visibility) {
            resetAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        resetAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The frame is incremented after drawing, so the first pass draws frame 0. Invalidating
        // only while frame < frameCount ends the redraw loop, and the equality test makes
        // onPlayFinished fire once, because every later redraw finds frame already past
        // frameCount.
        if (frame >= 0) {
            for (Element sprite : sprites) {
                sprite.draw(canvas, null, frame);
            }

            ++frame;
            if (frame < frameCount) {
                invalidate();
            } else if (frame == frameCount) {
                CourseTaskManager.getInstance().onPlayFinished(false);
            }
        }
    }

    private void initSprites() {
        // Besides the shared elastic interpolator, cbi is an ease-out Bézier curve and cbi2 is the
        // standard ease curve.
        EaseOutCubicInterpolator eci = new EaseOutCubicInterpolator();
        CubicBezierInterpolator cbi = new CubicBezierInterpolator(0, 0, 0.58f, 1);
        CubicBezierInterpolator cbi2 = new CubicBezierInterpolator(0.25f, 0.1f, 0.25f, 1);
        // The mask spans the full scaled 1920 by 500 view and is centred at 960, 250, so it covers
        // the whole banner. It fades in over the first 250.
        Element sprite = new NinePatchElement(0, Integer.MAX_VALUE, ScaleUtil.scale(960), ScaleUtil.scale(250), R.drawable.video_end_bg_mask, ScaleUtil.scale(1920), ScaleUtil.scale(500));
        sprite.addEffect(new PaintAlphaEffect(cbi, 0, 250, 0.0F, 1.0F));

        sprites.add(sprite);

        //stars
        sprite = new BitmapElement(200, Integer.MAX_VALUE,
                ScaleUtil.scale(960), ScaleUtil.scale(236), R.drawable.video_end_reward_stars);
        sprite.addEffect(new PaintAlphaEffect(eci, 200, 350, 0.0F, 1.0F));
        sprite.addEffect(new ScaleEffect(eci, 200, 350, 0.5F, 0.5F, 1.0F, 1.0F));
        sprite.addEffect(new TranslateEffect(eci, 200, 350, 0, 120, 0, 0));
        sprites.add(sprite);

        //txt
        sprite = new BitmapElement(100, Integer.MAX_VALUE,
                ScaleUtil.scale(960), ScaleUtil.scale(168), R.drawable.video_end_reward_txt);
        sprite.addEffect(new PaintAlphaEffect(interpolator, 100, 500, 0.0F, 1.0F));
        sprite.addEffect(new ScaleEffect(interpolator, 100, 500, 1.0F, 0.0F, 1.0F, 1.0F));
        sprite.addEffect(new TranslateEffect(interpolator, 100, 500, 0, 80, 0, 0));
        sprites.add(sprite);

        //background
        sprite = new BitmapElement(0, Integer.MAX_VALUE,
                ScaleUtil.scale(960), ScaleUtil.scale(260), R.drawable.video_end_reward_bg);
        sprite.addEffect(new PaintAlphaEffect(interpolator, 0, 500, 0.0F, 1.0F));
        sprite.addEffect(new ScaleEffect(interpolator, 0, 500, 0.0F, 0.0F, 1.0F, 1.0F));
        sprites.add(sprite);

        // The two info sprites flank the number: one at 889 to its left and one at 1113 to its
        // right, with the star count at 1035. The right one enters last, at 1000, while rotating
        // from -365 to 0.
        sprite = new BitmapElement(200, Integer.MAX_VALUE,
                ScaleUtil.scale(889), ScaleUtil.scale(260), R.drawable.study_stars_info_1);
        sprite.addEffect(new PaintAlphaEffect(interpolator, 200, 700, 0.0F, 1.0F));
        sprite.addEffect(new ScaleEffect(interpolator, 200, 700, 2.0F, 2.0F, 1.0F, 1.0F));
        sprites.add(sprite);

        sprite = new BitmapElement(1000, Integer.MAX_VALUE,
                ScaleUtil.scale(1113), ScaleUtil.scale(260), R.drawable.study_stars_info_3);
        sprite.addEffect(new PaintAlphaEffect(interpolator, 1000, 700, 0.0F, 1.0F));
        sprite.addEffect(new ScaleEffect(interpolator, 1000, 700, 3.0F, 3.0F, 1.0F, 1.0F));
        sprite.addEffect(new RotateEffect(cbi2, 1000, 600, -365.0F, 0.0F));
        sprites.add(sprite);

        // The 1920 by 500 banner is pinned to the bottom of a RelativeLayout parent, which matches
        // the 960 centre used by the sprites.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ScaleUtil.scale(1920), ScaleUtil.scale(500));
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        setLayoutParams(lp);
    }

    private void startAnimation() {
        frame = 0;
        // 1000 + 700 is where the last effects end, since the right info sprite starts at 1000 and
        // runs for 700. ceilDiv16 turns that time into the frame count.
        frameCount = BitmapUtil.ceilDiv16(1000 + 700);

        invalidate();
    }

    private void resetAnimation() {
        // Exactly seven sprites means the star-count sprite from showRewardAnimation is present;
        // the six built in initSprites are never removed.
        if (7 == sprites.size()) {
            sprites.remove(6);
        }

        frame = -1;
        frameCount = -1;
    }

    @Override
    public View getDefaultFocueView() {
        // No child of this view takes focus.
        return null;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onShow() {
        // onShow and onHide drive visibility, and onHide resets the animation through
        // setVisibility.
        setVisibility(View.VISIBLE);
    }

    @Override
    public void onHide() {
        setVisibility(View.INVISIBLE);
    }
}
