/*
 * Plays a frame-by-frame result animation over a quiz, built from lib.anim Elements drawn in
 * onDraw and followed by a timed "continue" button. showCorrect or showWrong first calls reset,
 * fills the element list with bitmap elements and their effects, sets totalFrames and adds the
 * button group, which starts a 3-2-1 label countdown. start then makes the view visible, takes
 * focus and begins drawing from frame 0. Each onDraw draws every element at the current frame and
 * invalidates again until totalFrames is reached. Either the end of the countdown chain or a click
 * reports onResultAnimationEnd to the listener, and reset cancels the chain and empties the list.
 */
package com.hm.playsdk.viewModule.tips.practice;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;

import com.telvino.lib.uisdk.a.CubicBezierInterpolator;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.hm.playsdk.R;
import com.hm.playsdk.util.InterlocutionUtil;
import com.hm.playsdk.viewModule.tips.practice.option.FocusView;
import com.hm.playsdk.viewModule.tips.reward.RewardView;
import com.lib.anim.Element;
import com.lib.anim.BitmapUtil;
import com.lib.anim.effect.PaintAlphaEffect;
import com.lib.anim.effect.RotateEffect;
import com.lib.anim.effect.ScaleEffect;
import com.lib.anim.effect.TranslateEffect;
import com.lib.anim.element.BitmapElement;
import com.lib.anim.element.GroupElement;
import com.lib.anim.element.NinePatchElement;
import com.lib.anim.element.ShapeElement;
import com.lib.anim.element.TextElement;
import com.lib.anim.interpolator.EaseOutCubicInterpolator;
import com.lib.anim.interpolator.EaseOutElasticInterpolator;

import java.util.ArrayList;
import java.util.List;

public class PracticeResultView extends FocusView{

    /**
     * Drawn in list order every frame, so later entries paint over earlier ones; the continue
     * button group is added last and so sits on top.
     */
    private List<Element> elements = new ArrayList<>();

    private PracticeEventListener animationListener;

    /**
     * -1 means idle and onDraw draws nothing; start sets it to 0 and each onDraw moves it on by
     * one.
     */
    private int frame = -1;

    /**
     * Once frame reaches this value, onDraw stops requesting further redraws.
     */
    private int totalFrames = 0;

    private Handler handler = new Handler();

    /**
     * Label inside the continue button; the countdown runnables rewrite its text, and reset nulls
     * it.
     */
    private TextElement continueText;

    /**
     * First link of a three-step chain. showContinueButton posts this after 1 s; it shows 2s and
     * posts countdown1Task 1 s later, which shows 1s and posts hideTask 2 s after that. The result
     * is dismissed about 4 s after the button appears. postInvalidate is needed because onDraw
     * only schedules its own redraws until totalFrames.
     */
    private Runnable countdown2Task = new Runnable(){
        public void run() {
            continueText.setText("继续学习 (2s)");
            postInvalidate();
            handler.postDelayed(countdown1Task, 1000);
        }
    };

    private Runnable countdown1Task = new Runnable(){
        public void run() {
            continueText.setText("继续学习 (1s)");
            postInvalidate();
            handler.postDelayed(hideTask, 2000);
        }
    };

    /**
     * Hiding with INVISIBLE also runs reset through the overridden setVisibility, and then the
     * listener is told the result is over.
     */
    private Runnable hideTask = new Runnable(){
        public void run() {
            setVisibility(INVISIBLE);
            animationListener.onResultAnimationEnd();
        }
    };

    public PracticeResultView(Context context) {
        super(context);
    }

    /**
     * The constructors that take attributes call initView to make the view focusable and
     * clickable.
     */
    public PracticeResultView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PracticeResultView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public PracticeResultView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Needed before a result plays out, because both hideTask and the click handler report to this
     * listener.
     */
    public void setAnimationListener(PracticeEventListener listener){
        this.animationListener = listener;
    }

    /**
     * Layers six bitmap elements. Three result images at the centre column open at 0 and 100, then
     * three star graphics open at 200, 600 and 1000; the middle star uses the drawable RewardView
     * returns for starCount. The first argument of each element matches the start of its own
     * effects.
     */
    public void showCorrect(int starCount){
        reset();

        EaseOutCubicInterpolator easeOutInterpolator = new EaseOutCubicInterpolator();
        EaseOutElasticInterpolator elasticInterpolator = new EaseOutElasticInterpolator();
        CubicBezierInterpolator cubicInterpolator = new CubicBezierInterpolator(0.25f, 0.1f, 0.25f, 1.0f);

        Element element = new BitmapElement(100, Integer.MAX_VALUE, ScaleUtil.scale(960), ScaleUtil.scale(310), R.drawable.study_qa_result_correct_img_3);
        element.addEffect(new PaintAlphaEffect(easeOutInterpolator, 100, 350, 0, 1));
        element.addEffect(new ScaleEffect(easeOutInterpolator, 100, 350, 0.5f, 0.5f, 1, 1));
        element.addEffect(new TranslateEffect(easeOutInterpolator, 100, 350, 0, 120, 0, 0));
        elements.add(element);

        element = new BitmapElement(0, Integer.MAX_VALUE, ScaleUtil.scale(960), ScaleUtil.scale(530), R.drawable.study_qa_result_correct_img_2);
        element.addEffect(new PaintAlphaEffect(elasticInterpolator, 0, 500, 0, 1));
        element.addEffect(new ScaleEffect(elasticInterpolator, 0, 500, 0.5f, 0.5f, 1, 1));
        elements.add(element);

        element = new BitmapElement(0, Integer.MAX_VALUE, ScaleUtil.scale(960), ScaleUtil.scale(310), R.drawable.study_qa_result_correct_img_1);
        element.addEffect(new PaintAlphaEffect(elasticInterpolator, 0, 500, 0, 1));
        element.addEffect(new ScaleEffect(elasticInterpolator, 0, 500, 0.5f, 0.5f, 1, 1));
        element.addEffect(new TranslateEffect(elasticInterpolator, 0, 500, 0, 50, 0, 0));
        elements.add(element);

        element = new BitmapElement(200, Integer.MAX_VALUE, ScaleUtil.scale(889), ScaleUtil.scale(608), R.drawable.study_stars_info_1);
        element.addEffect(new PaintAlphaEffect(elasticInterpolator, 200, 700, 0, 1));
        element.addEffect(new ScaleEffect(elasticInterpolator, 200, 700, 2, 2, 1, 1));
        elements.add(element);

        element = new BitmapElement(600, Integer.MAX_VALUE, ScaleUtil.scale(1035), ScaleUtil.scale(608), RewardView.getStarsDrawable(starCount));
        element.addEffect(new PaintAlphaEffect(elasticInterpolator, 600, 700, 0, 1));
        element.addEffect(new ScaleEffect(elasticInterpolator, 600, 700, 2, 2, 1, 1));
        elements.add(element);

        element = new BitmapElement(1000, Integer.MAX_VALUE, ScaleUtil.scale(1113), ScaleUtil.scale(608), R.drawable.study_stars_info_3);
        element.addEffect(new PaintAlphaEffect(elasticInterpolator, 1000, 700, 0, 1));
        element.addEffect(new ScaleEffect(elasticInterpolator, 1000, 700, 3, 3, 1, 1));
        element.addEffect(new RotateEffect(cubicInterpolator, 1000, 600, -365, 0));
        elements.add(element);

        // 1700 covers the last effects: the scale and alpha that start at 1000 and run for 700 end
        // at 1700, and ceilDiv16 turns that into the frame limit.
        totalFrames = BitmapUtil.ceilDiv16(100+1600);
        // The button group is added after the bitmaps so it draws above them, and its countdown is
        // posted before the frame loop starts.
        showContinueButton();
        start();
    }

    /**
     * Uses the same positions and effects as the first three correct-result elements, but with the
     * error images and no star elements.
     */
    public void showWrong(){
        reset();

        EaseOutCubicInterpolator easeOutInterpolator = new EaseOutCubicInterpolator();
        EaseOutElasticInterpolator elasticInterpolator = new EaseOutElasticInterpolator();

        Element element = new BitmapElement(100, Integer.MAX_VALUE, ScaleUtil.scale(960), ScaleUtil.scale(310), R.drawable.study_qa_result_error_img_3);
        element.addEffect(new PaintAlphaEffect(easeOutInterpolator, 100, 350, 0, 1));
        element.addEffect(new ScaleEffect(easeOutInterpolator, 100, 350, 0.5f, 0.5f, 1, 1));
        element.addEffect(new TranslateEffect(easeOutInterpolator, 100, 350, 0, 120, 0, 0));
        elements.add(element);

        element = new BitmapElement(0, Integer.MAX_VALUE, ScaleUtil.scale(960), ScaleUtil.scale(530), R.drawable.study_qa_result_error_img_2);
        element.addEffect(new PaintAlphaEffect(elasticInterpolator, 0, 500, 0, 1));
        element.addEffect(new ScaleEffect(elasticInterpolator, 0, 500, 0.5f, 0.5f, 1, 1));
        elements.add(element);

        element = new BitmapElement(0, Integer.MAX_VALUE, ScaleUtil.scale(960), ScaleUtil.scale(310), R.drawable.study_qa_result_error_img_1);
        element.addEffect(new PaintAlphaEffect(elasticInterpolator, 0, 500, 0, 1));
        element.addEffect(new ScaleEffect(elasticInterpolator, 0, 500, 0.5f, 0.5f, 1, 1));
        element.addEffect(new TranslateEffect(elasticInterpolator, 0, 500, 0, 50, 0, 0));
        elements.add(element);

        // 500 is where the elastic effects that start at 0 end; the ease-out effects end earlier,
        // at 100 + 350 = 450.
        totalFrames = BitmapUtil.ceilDiv16(500);
        showContinueButton();
        start();
    }

    /**
     * With frame and totalFrames both at -1, any onDraw before the next show draws nothing.
     */
    public void reset(){
        elements.clear();
        continueText = null;
        frame = -1;
        totalFrames = -1;
        handler.removeCallbacks(countdown2Task);
        handler.removeCallbacks(countdown1Task);
        handler.removeCallbacks(hideTask);
    }

    /**
     * Going INVISIBLE resets the view, which cancels the countdown chain and empties the elements;
     * hideTask depends on this.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if(View.INVISIBLE == visibility){
            reset();
        }
    }

    /**
     * Detaching cancels all pending runnables so none of them fires after the view has left the
     * window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        reset();
    }

    /**
     * The animation drives itself: invalidate inside onDraw asks for the next frame, so frames
     * advance with the draw rate rather than with a timer.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(frame >= 0){
            for(Element element : elements){
                element.draw(canvas, null, frame);
            }
            this.frame++;
            if(frame < totalFrames){
                this.invalidate();
            }
        }
    }

    /**
     * Goes through the overridden setVisibility with VISIBLE, which does not reset, then gives
     * this view focus so a click can skip the countdown.
     */
    private void start(){
        setVisibility(VISIBLE);

        FocusManagerLayout layout = findFocusManagerLayout(this);
        if(layout != null){
            layout.setFocusedView(this, View.FOCUS_RIGHT);
        }

        this.frame = 0;
        invalidate();
    }

    private void showContinueButton(){
        // The group's first scale effect grows it from 1 to 1.1 over 0 to 200, and the linear one
        // holds it at 1.1 from then on.
        CubicBezierInterpolator cubicInterpolator = new CubicBezierInterpolator(0.53f, 0.33f, 0.35f, 0.97f);

        GroupElement group = new GroupElement(0, Integer.MAX_VALUE, ScaleUtil.scale(960), ScaleUtil.scale(817), 0, 0);
        group.addEffect(new ScaleEffect(cubicInterpolator, 0, 200, 1, 1, 1.1f, 1.1f));
        group.addEffect(new ScaleEffect(new LinearInterpolator(), 200, Integer.MAX_VALUE, 1.1f, 1.1f, 1.1f, 1.1f));

        // All eight corner values are equal, so the shape is a pill: a radius of 63 is half the
        // height of 126.
        float r = ScaleUtil.scale(63f);
        float[] outerRadii = new float[]{r, r, r, r, r, r, r, r};
        RoundRectShape rectShape = new RoundRectShape(outerRadii, null, null);
        ShapeElement element = new ShapeElement(0, 3000, 0, 0, rectShape, ScaleUtil.scale(420), ScaleUtil.scale(126));
        element.setColor(0xFF6252CD);
        group.addChild(element);

        continueText = new TextElement(0, 3000, 0, 0, "继续学习 (3s)");
        // Colour, shadow, alignment and size are set before computeBaseline so the baseline is
        // measured with the final paint.
        Paint paint = continueText.preparePaint((Paint) null);
        paint.setColor(0xFFFFFFFF);
        paint.setShadowLayer(ScaleUtil.scale(4f), 0, ScaleUtil.scale(4f), 0x33000000);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(ScaleUtil.scale(42f));
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        continueText.computeBaseline();
        group.addChild(continueText);

        // Shadow nine-patch under the button, offset down by 18 scaled units.
        group.addChild(new NinePatchElement(0, 3000, 0, ScaleUtil.scale(18), R.drawable.def_list_focused_shadow, ScaleUtil.scale(480), ScaleUtil.scale(198)));

        elements.add(group);

        // Starts the 3-2-1 chain; the label already reads 3s.
        handler.postDelayed(countdown2Task, 1000);

        InterlocutionUtil.sendPageView("result_page");
    }

    /**
     * The focus drawable is a ColorDrawable with colour 0, which is fully transparent, so the view
     * can hold focus without a visible highlight. A click cancels the whole countdown chain and
     * ends the result early.
     */
    private void initView(){
        setFocusable(true);
        setFocusableInTouchMode(true);
        setFocusParams(new FocusParams(1f, 1f, 1f, 1f));
        focusParams.setFocusDrawable(new FocusDrawable(new ColorDrawable(0)));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the click is ignored and the countdown keeps running.
                if (animationListener != null) {
                    handler.removeCallbacks(countdown2Task);
                    handler.removeCallbacks(countdown1Task);
                    handler.removeCallbacks(hideTask);
                    animationListener.onResultAnimationEnd();
                }
            }
        });
    }

    /**
     * Walks up the parent chain and returns the first FocusManagerLayout, counting v itself. It
     * returns null once a parent is null or is not a View.
     */
    private FocusManagerLayout findFocusManagerLayout(View v){
        if(v != null && v instanceof FocusManagerLayout){
            return (FocusManagerLayout)v;
        }else{
            ViewParent viewParent = v.getParent();
            if(viewParent != null && viewParent instanceof View){
                return findFocusManagerLayout((View)viewParent);
            }
        }
        return null;
    }

}
