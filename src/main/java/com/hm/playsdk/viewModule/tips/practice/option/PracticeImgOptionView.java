/*
 * An option card whose answer is an image, with its size set from the scaled 492 by 292 constants.
 * initSprite builds the shared elements: a rounded background, a nine-patch shadow, the decoded
 * answer image and a four-frame speak button. It places those same instances into the normal,
 * focus and unfocus groups, and only the focus group gets the shadow. The base class calls
 * createResultSprite from showCorrect and showWrong to get an empty result group and the tick or
 * cross bitmap with its effects. The base class then fills that group itself.
 */
package com.hm.playsdk.viewModule.tips.practice.option;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.hm.playsdk.R;
import com.hm.playsdk.model.QuestionDetail;
import com.lib.anim.BitmapUtil;
import com.lib.anim.effect.PaintAlphaEffect;
import com.lib.anim.effect.ScaleEffect;
import com.lib.anim.element.BitmapElement;
import com.lib.anim.element.FrameElement;
import com.lib.anim.element.GroupElement;
import com.lib.anim.element.NinePatchElement;
import com.lib.anim.element.RoundedBitmapElement;
import com.lib.anim.element.ShapeElement;
import com.lib.anim.interpolator.EaseOutElasticInterpolator;

/**
 * 带图片的选项卡
 */
public class PracticeImgOptionView extends PracticeOptionView {
    public PracticeImgOptionView(Context context) {
        super(context);
    }

    public PracticeImgOptionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PracticeImgOptionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PracticeImgOptionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measurement from super is discarded at once, so the dimensions come only from the
        // two scaled constants, whatever specs the parent passed.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //填充大小
        int width = MeasureSpec.makeMeasureSpec(ScaleUtil.scale(492), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(ScaleUtil.scale(292), MeasureSpec.EXACTLY);
        setMeasuredDimension(width, height);
    }

    /**
     * 初始化绘制元素
     */
    @Override
    protected void initSprite(QuestionDetail.QuestionBody.AnswerItem answerItem) {
        // RoundRectShape takes eight values, an x and y radius for each of the four corners. All
        // eight are 36 scaled, and with null inset arguments the shape is solid.
        float r = ScaleUtil.scale(36.0F);
        float[] radiusArr = new float[]{r, r, r, r, r, r, r, r};

        //准备背景
        RoundRectShape background = new RoundRectShape(radiusArr, null, null);
        // The field is qualified with this because the local RoundRectShape has the same name. The
        // shape is 492 by 292, the same as the card.
        this.background = new ShapeElement(0, Integer.MAX_VALUE, 0, 0, background, ScaleUtil.scale(492), ScaleUtil.scale(292));
        this.background.setColor(COLOR_SHADOW);
        // The shadow is 552 by 364, which is 60 wider and 72 taller than the card, and it is drawn
        // 18 lower.
        shadow = new NinePatchElement(0, Integer.MAX_VALUE, 0, ScaleUtil.scale(18), R.drawable.study_qa_item_focused_shadow,
                ScaleUtil.scale(552), ScaleUtil.scale(364));

        //准备图片
        image = new RoundedBitmapElement(0, Integer.MAX_VALUE, 0, 0, getResources(), BitmapUtil.decodeSampledBitmap(optionData.getImagePath(answerItem.imgUrl),
                ScaleUtil.scale(460), ScaleUtil.scale(260), Bitmap.Config.RGB_565), ScaleUtil.scale(20.0F), ScaleUtil.scale(460), ScaleUtil.scale(260));
        //准备发音按钮
        int[] speakFrameResId = {R.drawable.study_qa_option_speak_1, R.drawable.study_qa_option_speak_2,
                R.drawable.study_qa_option_speak_3, R.drawable.study_qa_option_speak_4};
        // Four frames, 90 by 75, at 201 and 109. Adding half the size gives 246 and 146.5, close
        // to the group coordinates 246 and 146, which are half of 492 and 292.
        speakSprite = new FrameElement(0, Integer.MAX_VALUE, ScaleUtil.scale(201), ScaleUtil.scale(109),
                speakFrameResId, ScaleUtil.scale(90), ScaleUtil.scale(75), this);

        //包装为整体
        normalGroup = new GroupElement(0, Integer.MAX_VALUE, ScaleUtil.scale(246), ScaleUtil.scale(146),0,0);
        normalGroup.addChild(this.background);
        normalGroup.addChild(image);
        normalGroup.addChild(speakSprite);

        focusGroup = new GroupElement(0, Integer.MAX_VALUE, ScaleUtil.scale(246), ScaleUtil.scale(146),0,0);
        focusGroup.addChild(this.background);
        focusGroup.addChild(shadow);
        focusGroup.addChild(image);
        focusGroup.addChild(speakSprite);

        unfocusGroup = new GroupElement(0, Integer.MAX_VALUE, ScaleUtil.scale(246), ScaleUtil.scale(146),0,0);
        unfocusGroup.addChild(this.background);
        unfocusGroup.addChild(image);
        unfocusGroup.addChild(speakSprite);
    }

    /**
     * 创建答题结果元素
     *
     * @param isFocused 是否有焦点
     * @param isCorrect 是否正确
     */
    @Override
    protected void createResultSprite(boolean isFocused, boolean isCorrect) {
        // The wrong case always uses this highlighted cross, whatever isFocused is. Only the
        // correct case picks between highlighted and plain.
        int resultSpriteResId = R.drawable.study_qa_tips_wrong_highlighted;
        //正确、错误分别创建不同容器包装
        if (isCorrect) {
            // A new group is built on each call, replacing any earlier correct or wrong group. The
            // base class adds the children afterwards.
            correctGroup = new GroupElement(0, Integer.MAX_VALUE, ScaleUtil.scale(246), ScaleUtil.scale(146),0,0);
            resultSpriteResId = isFocused ? R.drawable.study_qa_tips_correct_highlighted : R.drawable.study_qa_tips_correct;
        } else {
            wrongGroup = new GroupElement(0, Integer.MAX_VALUE, ScaleUtil.scale(246), ScaleUtil.scale(146),0,0);
        }
        //创建叉/勾图片
        resultSprite = new BitmapElement(0, Integer.MAX_VALUE, 0, ScaleUtil.scale(-170), resultSpriteResId);
        // Over 0 to 500 the mark fades in with an elastic ease while a second effect scales it in.
        // From 500 on, a constant 1.0 scale holds it steady.
        resultSprite.addEffect(new PaintAlphaEffect(new EaseOutElasticInterpolator(),
                0, 500, 0.0F, 1.0F));
        resultSprite.addEffect(new ScaleEffect(new EaseOutElasticInterpolator(),
                0, 500, 1.0F, 0.0F, 1.0F, 1.0F, 0.0F, ScaleUtil.scale(37)));
        resultSprite.addEffect(new ScaleEffect(null,
                500, Integer.MAX_VALUE, 1.0F, 1.0F, 1.0F, 1.0F));
    }

}
