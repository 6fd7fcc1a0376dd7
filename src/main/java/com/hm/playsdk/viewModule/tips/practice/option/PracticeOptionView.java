/*
 * An abstract option card driven by five states: normal, focused, unfocused, correct and wrong.
 * bind stores the question, listener and container, asks the subclass to build its element groups,
 * and adds the focus zoom effects. Focus changes, showCorrect and showWrong each switch state,
 * reset animProgress, set animDuration and invalidate. onDraw draws the current state's group at
 * animProgress and steps one unit per draw until animDuration is reached. At that point the result
 * states notify the listener. bind must run before focus changes, drawing or clicks, because the
 * groups, background, listener and parentView are only set there.
 */
package com.hm.playsdk.viewModule.tips.practice.option;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.telvino.lib.uisdk.a.CubicBezierInterpolator;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.hm.playsdk.model.QuestionDetail;
import com.hm.playsdk.viewModule.tips.practice.PracticeEventListener;
import com.lib.anim.BitmapUtil;
import com.lib.anim.Element;
import com.lib.anim.effect.ScaleEffect;
import com.lib.anim.element.BitmapElement;
import com.lib.anim.element.FrameElement;
import com.lib.anim.element.GroupElement;
import com.lib.anim.element.NinePatchElement;
import com.lib.anim.element.ShapeElement;
import com.lib.anim.interpolator.EaseOutCubicInterpolator;

/**
 * 单个选项卡
 */
public abstract class PracticeOptionView extends FocusView {

    /**
     * 初始化状态
     */
    protected static final int STATE_NORMAL = 0;
    /**
     * 获取焦点状态
     */
    protected static final int STATE_FOCUSED = 1;
    /**
     * 失去焦点状态
     */
    protected static final int STATE_UNFOCUSED = 2;
    /**
     * 答题结果：正确
     */
    protected static final int STATE_RESULT_CORRECT = 3;
    /**
     * 答题结果：错误
     */
    protected static final int STATE_RESULT_WRONG = 4;

    /**
     * 有焦点颜色
     */
    protected final static int COLOR_FOCUSED = 0xff6252cd;
    /**
     * 无焦点颜色：半透明
     */
    protected final static int COLOR_SHADOW = 0x666252cd;
    /**
     * 错误颜色
     */
    protected final static int COLOR_WRONG = 0xffdd4c27;
    /**
     * 答案正确颜色
     */
    protected final static int COLOR_RESULT_FOCUSED = 0xff28a936;

    /**
     * 当前选项的内容
     */
    protected QuestionDetail optionData;
    /**
     * 事件回调监听器
     */
    protected PracticeEventListener optionListener;
    /**
     * 当前选项的位置
     */
    protected int position;
    /**
     * 所在容器
     */
    protected View parentView;

    /**
     * 选项背景
     */
    protected ShapeElement background;
    /**
     * 焦点阴影
     */
    protected NinePatchElement shadow;
    /**
     * 选项图片
     */
    protected Element image;
    /**
     * 选项文字
     */
    protected Element textSprite;
    /**
     * 发音按钮
     */
    protected FrameElement speakSprite;
    /**
     * 结果提示图片
     */
    protected BitmapElement resultSprite;

    /**
     * 当前状态
     */
    protected int state;
    /**
     * 初始状态组合
     */
    protected GroupElement normalGroup;
    /**
     * 获取焦点组合
     */
    protected GroupElement focusGroup;
    /**
     * 失去焦点组合
     */
    protected GroupElement unfocusGroup;
    /**
     * 答案正确组合
     */
    protected GroupElement correctGroup;
    /**
     * 答案错误组合
     */
    protected GroupElement wrongGroup;

    /**
     * 当前动画进度
     */
    private int animProgress = 0;
    /**
     * 当前动画时长
     */
    private int animDuration = -1;

    /**
     * 初始化绘制元素
     */
    protected abstract void initSprite(QuestionDetail.QuestionBody.AnswerItem answerItem);

    /**
     * Each constructor runs initView, so focusability, focus params and the click listener exist
     * before bind.
     */
    public PracticeOptionView(Context context) {
        super(context);
        initView();
    }

    public PracticeOptionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PracticeOptionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public PracticeOptionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * 绑定数据并初始化
     *
     * @param position   所绑定的选项的位置
     * @param parentView 所在容器
     */
    public void bind(int position, QuestionDetail data, PracticeEventListener listener, View parentView) {
        //初始化数据
        this.position = position;
        // The answer is taken as data.body.answers.get(position), so position must be a valid
        // index into that list.
        optionData = data;
        optionListener = listener;
        this.parentView = parentView;
        //创建组合
        initSprite(data.body.answers.get(position));

        //增加动画效果
        //获取焦点：放大
        CubicBezierInterpolator scaleIn = new CubicBezierInterpolator(0.53f, 0.33f, 0.35f, 0.97f);
        //失去焦点：缩小
        CubicBezierInterpolator scaleOut = new CubicBezierInterpolator(0.48f, 0.46f, 0.59f, 1f);
        //添加缩放动画
        focusGroup.addEffect(new ScaleEffect(scaleIn, 0, 250, 1.0F, 1.0F, 1.1f, 1.1f));
        focusGroup.addEffect(new ScaleEffect(null, 250, Integer.MAX_VALUE, 1.1f, 1.1f, 1.1f, 1.1f));
        unfocusGroup.addEffect(new ScaleEffect(scaleOut, 0, 250, 1.1f, 1.1f, 1.0F, 1.0F));
    }

    /**
     * 显示正确结果元素
     */
    public void showCorrect() {
        //获取当前焦点状态，决定图片是否有阴影
        final boolean hasFocused = hasFocus();
        //创建正确图片
        createResultSprite(hasFocused, true);
        //添加背景
        correctGroup.addChild(background);
        // The background is the same instance used by the other groups, so this green also shows
        // if the state later changes back to a focus state, until setFocusedState or
        // setUnfocusedState recolours it.
        background.setColor(COLOR_RESULT_FOCUSED);

        //有焦点状态才有阴影素材
        if (hasFocused) {
            correctGroup.addChild(shadow);
        }
        //图片、文字
        correctGroup.addChild(image);
        if (textSprite != null) {
            correctGroup.addChild(textSprite);
        }
        //叉号/勾号
        correctGroup.addChild(resultSprite);

        //有焦点状态，放大
        if (hasFocused) {
            // A constant 1.1 scale keeps a focused card at its zoomed size, so it does not jump
            // back to 1.0 when switching groups.
            correctGroup.addEffect(new ScaleEffect(null, 0, Integer.MAX_VALUE, 1.1f, 1.1f, 1.1f, 1.1f));
        }

        state = STATE_RESULT_CORRECT;
        animProgress = 0;
        // 500 is passed through BitmapUtil.ceilDiv16, and the result is the step count onDraw
        // counts up to before calling onAnswerSubmitted.
        animDuration = BitmapUtil.ceilDiv16(500);
        invalidate();
    }

    /**
     * 显示错误结果元素
     */
    public void showWrong() {
        //创建错误标志
        createResultSprite(true, false);
        //添加背景
        wrongGroup.addChild(background);
        background.setColor(COLOR_WRONG);

        //带阴影
        wrongGroup.addChild(shadow);
        //图片
        wrongGroup.addChild(image);
        if (textSprite != null) {
            wrongGroup.addChild(textSprite);
        }
        //叉
        wrongGroup.addChild(resultSprite);

        //放大
        wrongGroup.addEffect(new ScaleEffect(null, 0, Integer.MAX_VALUE, 1.1f, 1.1f, 1.1f, 1.1f));
        //移动
        wrongGroup.addEffect(new ShakeAnimator(new EaseOutCubicInterpolator(), 250, 500));

        state = STATE_RESULT_WRONG;
        animProgress = 0;
        animDuration = BitmapUtil.ceilDiv16(750);
        invalidate();
    }

    /**
     * 创建答题结果元素
     *
     * @param isFocused 是否有焦点
     * @param isCorrect 是否正确
     */
    protected abstract void createResultSprite(boolean isFocused, boolean isCorrect);

    /**
     * 设置发声按钮可见
     */
    public void setSpeakViewVisible(boolean visible) {
        // speakSprite is null before bind, so the call does nothing then and no redraw is
        // requested.
        if (speakSprite != null) {
            speakSprite.setVisible(visible);
            invalidate();
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, @Nullable Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // The focused and unfocused groups then replay their zoom from step 0, because both
        // setters reset animProgress.
        if (gainFocus) {
            //获取焦点
            //设置有焦点状态
            setFocusedState();
        } else {
            setUnfocusedState();
        }

    }

    /**
     * 设置获取焦点元素
     */
    private void setFocusedState() {
        //背景为有焦点颜色
        background.setColor(COLOR_FOCUSED);
        state = STATE_FOCUSED;
        animProgress = 0;
        animDuration = BitmapUtil.ceilDiv16(500);
        invalidate();
    }

    /**
     * 设置失去焦点元素
     */
    private void setUnfocusedState() {
        //背景为半透明色
        background.setColor(COLOR_SHADOW);
        state = STATE_UNFOCUSED;
        animProgress = 0;
        animDuration = BitmapUtil.ceilDiv16(500);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // FocusView's onDraw paints the focus here first when it is set to draw below content. The
        // group is drawn on top of it.
        super.onDraw(canvas);
        // Any exception during a frame, such as a result group that was never built or a null
        // listener, is only printed. That frame then stops without further steps.
        try {
            switch (state) {
                case STATE_NORMAL:
                    normalGroup.draw(canvas, null, animProgress);
                    break;
                case STATE_FOCUSED:
                    focusGroup.draw(canvas, null, animProgress);
                    break;
                case STATE_UNFOCUSED:
                    unfocusGroup.draw(canvas, null, animProgress);
                    break;
                case STATE_RESULT_CORRECT:
                    correctGroup.draw(canvas, null, animProgress);
                    break;
                case STATE_RESULT_WRONG:
                    wrongGroup.draw(canvas, null, animProgress);
                    break;
                default:
                    break;
            }
            // With the default animDuration of -1, normal state draws once: 0 < -1 and 0 == -1 are
            // both false, so nothing advances and no callback fires. With duration n, n+1 frames
            // are drawn with progress 0 to n. parentView must be non-null here.
            if (animProgress < animDuration) {
                animProgress++;
                invalidate();
                parentView.invalidate();
            }
            //动画结束回调
            if (animProgress == animDuration) {
                switch (state) {
                    case STATE_RESULT_CORRECT:
                        //答案正确，回调
                        optionListener.onAnswerSubmitted();
                        break;
                    case STATE_RESULT_WRONG:
                        // The wrong state reports onCorrectShown, while the correct state above
                        // reports onAnswerSubmitted.
                        optionListener.onCorrectShown();
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化View
     */
    private void initView() {
        //允许焦点
        setFocusable(true);
        setFocusableInTouchMode(true);
        //焦点效果
        setFocusParams(new FocusParams(1.0F, 1.0F, 1.0F, 1.0F));
        // The focus drawable wraps a transparent colour, and the focus params scale by 1.0. The
        // card draws its own focus look through its groups.
        FocusDrawable drawable = new FocusDrawable(new ColorDrawable(Color.TRANSPARENT));
        focusParams.setFocusDrawable(drawable);
        //绑定监听器
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //回调
                optionListener.onOptionChosen(position);
            }
        });
    }
}
